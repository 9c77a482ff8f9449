package hms.model.data;

/**
 * GageReference tests getDataType against 0, 1 and 2 to choose which lookup applies.
 */
public interface Measurable
{
	/**
	 * Returns the type of the entity.
	 */
	int getDataType();

	default int getCategory() {
		return getDataType();
	}

	default int getRank() {
		return getDataType();
	}

}
