/*
 * Lists the SCS storm types: four named types, plus UNDEFINED_SCS_STORM for the unknown case.
 * toString returns the text given to each constant.
 */
package hms.model.met.gridded;

/**
 * Enumeration of SCS Storm Types.
 */
public enum ScsStormType {

	SCS_TYPE_I("Type I"),
	SCS_TYPE_IA("Type Ia"),
	SCS_TYPE_II("Type II"),
	SCS_TYPE_III("Type III"),
	
	UNDEFINED_SCS_STORM("Unknown");

	private ScsStormType(String internalName) {

		_internalName = internalName;

	}


	@Override
	public String toString() {
		
		return _internalName;
		
	}	
	
	/**
	 * @label Storm Type
	 */
	private String _internalName;
}
