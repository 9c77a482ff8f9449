package hms.model.basin;

/**
 * The methods by which a source element supplies its flow.
 */
public enum FlowMethod {

	/**
	 * UNSPECIFIED marks the absence of a method; validation reports it as an error.
	 */
	CONSTANT_FLOW, GAGE_FLOW, ZERO_FLOW, UNSPECIFIED;

}
