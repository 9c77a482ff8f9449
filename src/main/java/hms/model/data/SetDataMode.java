/*
 * Offers four modes for setting data values as shared constants with ordinals. Equality and hash
 * codes depend only on the ordinal, and toString gives display text.
 */
package hms.model.data;

/**
 * Modes for setting data values.
 *
 */
public class  SetDataMode {

	//Next ordinal for constructor
	private static int nextOrdinal = 0;
	/**
	 * Ordinals follow declaration order: undefined = 0, zero = 1, last = 2, averageLastNext = 3.
	 */
	public static final SetDataMode undefined = new SetDataMode(nextOrdinal++);
	public static final SetDataMode zero = new SetDataMode(nextOrdinal++);
	public static final SetDataMode last = new SetDataMode(nextOrdinal++);
	public static final SetDataMode averageLastNext = new SetDataMode(nextOrdinal++);

	
	private int ordinal = -1;
	
	
	public SetDataMode(int value) {
		ordinal = value;
	}


	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		} else {
			try {
				SetDataMode status = (SetDataMode) object;
				if( ordinal != status.ordinal){
				return false;
				} 
				else{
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
        // Checks averageLastNext, then last, then zero. Everything else, including undefined,
        // becomes "Undefined".
        if (averageLastNext.equals(this)) {
            text = new String("Set data to average last next");
        }
        else if( last.equals(this)){
            text = new String("Set data to last");
        }
        else if( zero.equals(this)){
            text = new String("Set data to zero");
        }
        else {
            text = new String("Undefined");			
        }
        return text;
    }

}
