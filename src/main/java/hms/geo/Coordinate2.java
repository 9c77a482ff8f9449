/*
 * Holds a mutable x/y pair with an optional fixed label. Equality uses the axes and the label,
 * while the hash uses the axes only. The setters change the axes in place, so a coordinate stored
 * as a hash key must not be moved while stored. fromArrays builds unlabeled coordinates from rows
 * of numbers.
 */
package hms.geo;

import hms.Strings;

import java.util.ArrayList;
import java.util.List;

public class Coordinate2 {

    private double x;
    private double y;
    /**
     * Fixed at construction and compared by equals but left out of hashCode, so coordinates that
     * are equal still hash alike.
     */
    private final String label;
    
    public Coordinate2(double x, double y, String label) {
	this.x = x;
	this.y = y;
        this.label = label;
    }
    
    public Coordinate2(double x, double y) {
	this(x, y, null);
    }

    public Coordinate2() {
	// Both axes start at -Float.MAX_VALUE widened to double, not at zero.
	this(-Float.MAX_VALUE, -Float.MAX_VALUE, null);
    }

    @Override
    public String toString() {
	// The axes are written back to back with no separator; for example, x=1.5 and y=2 give
	// "X=1.5Y=2.0".
	StringBuilder b = new StringBuilder();
	b.append("X=");
	b.append(Double.toString(getX()));
	b.append("Y=");
	b.append(Double.toString(getY()));
	return b.toString();
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null) {
	    return false;
	}
	try {
	    Coordinate2 other = (Coordinate2) obj;
	    // Axes compare with ==, so 0.0 equals -0.0, and an axis holding NaN never matches, not
	    // even itself.
	    if (this.getX() != other.getX() || this.getY() != other.getY()) {
		return false;
	    } else if (this.getLabel() == null && other.getLabel() == null) {
		return true;
	    } else {
		return Strings.equal(this.getLabel(), other.getLabel());
	    }
	} catch (ClassCastException e) {
	    // Reached when obj is not a Coordinate2, so the result falls back to Object identity.
	    return super.equals(obj);
	}
    }

    /**
     * Uses the axes only. Adding 0.0 turns -0.0 into 0.0, as == treats them as equal.
     */
    @Override
    public int hashCode() {
	return 31 * Double.valueOf(getX() + 0.0).hashCode() + Double.valueOf(getY() + 0.0).hashCode();
    }

    public double getX() {
	return x;
    }

    public void setX(double x) {
	this.x = x;
    }

    public double getY() {
	return y;
    }

    public void setY(double y) {
	this.y = y;
    }

    public void setLocation(double x, double y) {
	setX(x);
	setY(y);
    }

    private String getLabel() {
        return label;
    }
    
    /**
     * Reads only the first two entries of each row as x and y, and keeps the rows in order. A row
     * with fewer than two entries throws.
     */
    public static List<Coordinate2> fromArrays(double[][] input) {
	List<Coordinate2> list = new ArrayList<>(input.length);
	for (int i = 0; i < input.length; i++) {
	    list.add(new Coordinate2(input[i][0], input[i][1]));
	}
	return list;
    }
}
