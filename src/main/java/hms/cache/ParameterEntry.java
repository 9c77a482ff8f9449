package hms.cache;

import hec.heclib.util.HecDouble;

public class ParameterEntry {
	private String name = "";
	private String units = "";
	/**
	 * Created once and updated in place by setValue; getValue returns this same instance, so a
	 * caller holding it sees later changes.
	 */
	private HecDouble value = new HecDouble();
	private String comment = "";
	
	/**
	 * Create a default instance of a ParameterEntry
	 */
	public ParameterEntry() {}

	/**
	 * @return
	 * 	the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name 
	 * 	the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 
	 * 	the units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @param units 
	 * 	the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * @return 
	 * 	the value
	 */
	public HecDouble getValue() {
		return value;
	}

	/**
	 * @param value 
	 * 	the value to set (as a string)
	 */
	public void setValue(String value) {
		// The string goes into the existing HecDouble instead of replacing the object.
		this.value.set(value);
	}

	/**
	 * @return 
	 * 	the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment 
	 * 	the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
}
