package DbMAP.spatial_objects.exception;

/**
 *
 * Class <code>unsupportedEntityTypeException</code>
 * is thrown if we are trying to read an unsupported type from binary data.
 *
 */

public class unsupportedEntityTypeException
    extends Exception
{

    /**
     * The numeric type code is put into the message so the failing value shows in logs.
     */
    public unsupportedEntityTypeException(int theType) {
        super("Unsupported entity type: "+theType);
    }

}
