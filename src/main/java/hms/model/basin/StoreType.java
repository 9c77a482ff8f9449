/*
 * Defines a fixed set of storage kinds as shared constants, each taking the next ordinal in
 * declaration order, so NONE is 0 and GROUNDWATER is 4. Equality and hash code depend only on the
 * ordinal, so a separately built StoreType with ordinal 2 equals SURFACE.
 */
package hms.model.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StoreType {
	private static Logger logger = Logger.getLogger(StoreType.class.getName());
	private static int nextOrdinal = 0;

	public final static StoreType NONE = new StoreType(nextOrdinal++);
	public final static StoreType CANOPY = new StoreType(nextOrdinal++);
	public final static StoreType SURFACE = new StoreType(nextOrdinal++);
	public final static StoreType SOIL = new StoreType(nextOrdinal++);
	public final static StoreType GROUNDWATER = new StoreType(nextOrdinal++);

	protected int ordinal;

	public StoreType(int ordinal) {
		this.ordinal = ordinal;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		try {
			// A non-StoreType argument throws ClassCastException here; it is logged and the result
			// falls back to identity equality, which is false.
			StoreType comparer = (StoreType) obj;
			if(ordinal != comparer.ordinal){
				return false;
			}
			return true;
		} catch(ClassCastException ex){
			logger.log(Level.WARNING, ex, ex::getMessage);
			return super.equals(obj);
		}
	}

	@Override
	public int hashCode() {
		return ordinal;
	}

	@Override
	public String toString() {
		String str;
		if (CANOPY.equals(this)) {
			str = new String("Canopy Store");
		} else if (GROUNDWATER.equals(this)) {
			str = new String("Groundwater Store");
		} else if (SOIL.equals(this)) {
			str = new String("Soil Store");
		} else if (SURFACE.equals(this)) {
			str = new String("Surface Store");
		} else {
			// NONE, and any ordinal not matched above, prints as Undefined.
			str = new String("Undefined");
		}
		return str;
	}
}
