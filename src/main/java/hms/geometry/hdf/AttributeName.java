/*
 * Maps each attribute the HDF code handles to its name in the file, a datatype code and a byte
 * width, read through three getters. The enum has no public modifier, so only classes in
 * hms.geometry.hdf can use it.
 */
package hms.geometry.hdf;

/**
 * RAS attribute names enumeration.
 */
enum AttributeName {
    /**
     * NAME, TWO_D_AREA_NAME and TYPE share code 3 and width 32; only LENGTH uses 1 and 4.
     */
    NAME("Name", 3, 32),
	TWO_D_AREA_NAME("SA-2D", 3, 32),
	TYPE("Type", 3, 32),
	LENGTH("Length", 1, 4);

    /**
     * HDF attribute name.
     */
    private String _datasetName;

    /**
     * HDF attribute type.
     */
    private int _datatype;

    /**
     * HDF attribute number format.
     */
    private int _typeNumberBytes;

	private AttributeName(String datasetName, int datatype, int typeNumberBytes) {
        _datasetName = datasetName;
        _datatype = datatype;
        _typeNumberBytes = typeNumberBytes;
    }

    public String getDatasetName() {
        return _datasetName;
    }

	public int getDatatype() {
		return _datatype;
	}

	public int getNumberBytes() {
		return _typeNumberBytes;
	}
}
