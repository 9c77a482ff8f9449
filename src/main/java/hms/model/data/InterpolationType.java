/*
 * Holds a fixed set of interpolation choices as shared constants, each tagged with an ordinal.
 * Equality and hash codes depend only on that ordinal. toString turns a constant into display
 * text, and fromName maps that text back to a constant. Because the constructor is public, a new
 * instance built with an existing ordinal equals the matching constant.
 */
package hms.model.data;

/**
 * Interpolation methods for time series data.
 *
 */
public class  InterpolationType {

	//Next ordinal for constructor
	private static int nextOrdinal = 0;
	/**
	 * Ordinals follow declaration order, from linear = 0 through unspecified = 6. Reordering these
	 * lines changes every equals and hashCode result.
	 */
	public static final InterpolationType linear = new InterpolationType(nextOrdinal++);
	public static final InterpolationType spline = new InterpolationType(nextOrdinal++);
	public static final InterpolationType akima = new InterpolationType(nextOrdinal++);
	public static final InterpolationType dividedDifference = new InterpolationType(nextOrdinal++);
	public static final InterpolationType loess = new InterpolationType(nextOrdinal++);
	public static final InterpolationType neville = new InterpolationType(nextOrdinal++);
	public static final InterpolationType unspecified = new InterpolationType(nextOrdinal++);

	private int ordinal = -1;
	
	
	public InterpolationType(int ordinal) {
		this.ordinal = ordinal;
	}


	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		} else {
			try {
				// An argument of another class throws ClassCastException here. The catch then
				// falls back to identity comparison, which is false for any other object.
				InterpolationType status = (InterpolationType) object;
				if (ordinal != status.ordinal) {
					return false;
				} else {
					return true;
				}
			} catch (ClassCastException e) {
				return super.equals(object);
			}
		}
	}

	@Override
	public int hashCode() {
		return ordinal;
	}

    /** 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
    	String text = null;
        // Any ordinal that none of the six named checks matches, including unspecified, falls
        // through to "Unspecified".
        if (linear.equals(this)) {
            text = new String("Linear Interpolation");
        } else if (spline.equals(this)) {
        	text = new String("Spline Interpolation");
        } else if (akima.equals(this)) {
        	text = new String("Akima Spline Interpolation");
        } else if (dividedDifference.equals(this)) {
        	text = new String("Divided Difference Interpolation");
        } else if (loess.equals(this)) {
        	text = new String("Loess Interpolation");
        } else if (neville.equals(this)) {
        	text = new String("Neville Interpolation");        
        } else {
            text = new String("Unspecified");        
        }
        return text;
    }

	/**
	 * Compares case-insensitively against the toString text, so "spline interpolation" returns
	 * spline. "Unspecified" and any unknown text return linear, and a null name throws
	 * NullPointerException.
	 */
	public static InterpolationType fromName(String typeName) {
		if (typeName.compareToIgnoreCase(linear.toString()) == 0) {
			return linear;
		} else if (typeName.compareToIgnoreCase(spline.toString()) == 0) {
			return spline;
		} else if (typeName.compareToIgnoreCase(akima.toString()) == 0) {
			return akima;
		} else if (typeName.compareToIgnoreCase(dividedDifference.toString()) == 0) {
			return dividedDifference;
		} else if (typeName.compareToIgnoreCase(loess.toString()) == 0) {
			return loess;
		} else if (typeName.compareToIgnoreCase(neville.toString()) == 0) {
			return neville;
		} else {
			// Unknown names default to linear
			return linear;
		}
	}

}
