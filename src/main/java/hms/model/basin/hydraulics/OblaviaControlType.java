/*
 * A fixed set of control-type constants, each holding an index and a display label, that can be
 * looked up by label. Equality and hashing use the index alone, and values() lists every constant
 * except UNKNOWN.
 */
package hms.model.basin.hydraulics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * OblaviaControlType
 */
@SuppressWarnings("static-access")
public class OblaviaControlType {
	/**
	 * Must stay above the constants: static fields initialize in textual order, and each
	 * constructor adds itself to this set.
	 */
	private static Set<OblaviaControlType> INSTANCES = new HashSet<>();

	private int index;

	private String label;

	public static final OblaviaControlType UNKNOWN = new OblaviaControlType(-1, "Unknown");
	public static final OblaviaControlType AUTOMATIC = new OblaviaControlType(0, "Automatic");
	public static final OblaviaControlType INLET_CONTROL = new OblaviaControlType(1, "Inlet Control");
	public static final OblaviaControlType OUTLET_CONTROL = new OblaviaControlType(2, "Outlet Control");

	private OblaviaControlType(int id, String label) {
		this.index = id;
		this.label = label;
		INSTANCES.add(this);
	}
	@Override
	public boolean equals (Object obj) {
		if (obj == null) return false;
		try {
			// Any other type throws here and falls back to Object.equals, which is identity, so
			// the result is false.
			OblaviaControlType obj2 = (OblaviaControlType) obj;
			/* Equality test involves only the index, not the label string. */
			if (this.index != obj2.index) return false;
		}
		catch (ClassCastException ex) {
			/* obj is not a OblaviaControlType. */
			return super.equals (obj);
		}
		return true;
	}

	@Override
	public int hashCode() {
		return this.index;
	}

	public int getIndex() {
		return this.index;
	}
	@Override
	public String toString() {
		return this.label;
	}

	/**
	 * Matching ignores case, so "inlet control" gives INLET_CONTROL. No match gives UNKNOWN, and a
	 * null label throws NullPointerException.
	 */
	public static OblaviaControlType fromLabel(String l) {
		for (OblaviaControlType sm : INSTANCES) {
			if (l.equalsIgnoreCase(sm.label))
				return sm;
		}
		return OblaviaControlType.UNKNOWN;
	}

	public static List<OblaviaControlType> values() {
		return List.of(OblaviaControlType.AUTOMATIC, OblaviaControlType.INLET_CONTROL, OblaviaControlType.OUTLET_CONTROL);
	}

	public static List<OblaviaControlType> getAll() {
		return values();
	}

}
