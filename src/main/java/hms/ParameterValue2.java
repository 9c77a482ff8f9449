package hms;

/**
 * A parameter value used by the result panels to format numbers: set a value, then read
 * toString.
 */
public class ParameterValue2 extends ParameterValue {

	public ParameterValue2() {
		super();
	}
}
