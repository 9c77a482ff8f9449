package hms;

/**
 * How a baseflow flow value is given: as a flow or as a ratio. A {@link TriState} whose YES is
 * RATIO, NO is FLOW and UNSET is UNDEFINED, so it compares with either set of constants.
 */
public class FlowMode extends TriState {

	public static final FlowMode FLOW = new FlowMode(NO.value);
	public static final FlowMode RATIO = new FlowMode(YES.value);
	public static final FlowMode UNDEFINED = new FlowMode(UNSET.value);

	private FlowMode(int ordinal) {
		super(ordinal);
	}

	public boolean is(FlowMode mode) {
		return hasSameValue(mode);
	}

	@Override
	public String toString() {
		if (hasSameValue(FLOW))
			return "Flow";
		if (hasSameValue(RATIO))
			return "Ratio";
		return "Undefined";
	}
}
