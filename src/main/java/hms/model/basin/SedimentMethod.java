package hms.model.basin;

/**
 * The methods by which a source element supplies its sediment load.
 */
public enum SedimentMethod {
	
	/**
	 * UNSPECIFIED marks the absence of a method; validation reports it as an error.
	 */
	ANNUAL_LOAD, GAGE_SEDIMENT, ZERO, UNSPECIFIED;
}
