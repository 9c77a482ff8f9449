// Stand-in for hec.hecmath.HecMathException (outside library, not served): the error of a time-series math operation.
package hec.hecmath;

public class HecMathException extends Exception {

    private static final long serialVersionUID = 1L;

    public HecMathException(String message) {
        super(message);
    }
}
