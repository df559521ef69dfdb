/*
 * Builds text from written values in call order: ints as &value and doubles as #value, joined by
 * |, so writeInt(3) then writeDouble(1.5) gives &3|#1.5.
 */
package DbMAP.spatial_objects.writers;

public class SoStringWriter
    implements soDataWriter
{
    String resultString="";
    /**
     * Stays true until the first write, so no separator comes before the first value.
     */
    boolean emptyString=true;
    public SoStringWriter() {
    }

    public void writeDouble(double theValue) {
        if (!emptyString) resultString+="|";
        resultString+="#"+theValue;
        emptyString=false;
    }

    public void writeInt(int theValue) {
        if (!emptyString) resultString+="|";
        resultString+="&"+theValue;
        emptyString=false;
    }

    public String getString() {
        return resultString;
    }
}
