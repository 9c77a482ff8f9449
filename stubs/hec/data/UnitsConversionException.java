// Stand-in for hec.data.UnitsConversionException (outside library, not served): thrown when values cannot be converted between two units.
package hec.data;

public class UnitsConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnitsConversionException(String message) {
        super(message);
    }
}
