/*
 * Lists the parameters of a boundary record with their HDF names, datatype codes and byte widths.
 * The fourteen constants follow the fields of BoundaryRecord one for one, in the same order from
 * NAME to CELL_COUNT. The enum is package-private, so only this package sees it.
 */
package hms.geometry.hdf;

/**
 * Geometry parameter names enumeration.
 */
enum GeometryParameter {
	NAME("Name", 3, 32),
	MANNINGS_N("Mann", 1, 4),
	/**
	 * This is the only 2-byte entry, and it lines up with the short field multipleFaceManningsN of
	 * BoundaryRecord; CELL_COUNT, also code 0, lines up with its int field.
	 */
	MULTIPLE_FACE_MANNINGS_N("Multiple Face Mann n", 0, 2),
	CELL_VOLUME_TOLERANCE("Cell Vol Tol", 1, 4),
	CELL_MIN_AREA_FRACTION("Cell Min Area Fraction", 1, 4),
	FACE_PROFILE_TOLERANCE("Face Profile Tol", 1, 4),
	FACE_AREA_TOLERANCE("Face Area Tol", 1, 4),
	FACE_CONVEYANCE_RATIO("Face Conv Ratio", 1, 4),
	LAMINAR_DEPTH("Laminar Depth", 1, 4),
	SPACING_DX("Spacing dx", 1, 4),
	SPACING_DY("Spacing dy", 1, 4),
	SHIFT_DX("Shift dx", 1, 4),
	SHIFT_DY("Shift dy", 1, 4),
	CELL_COUNT("Cell Count", 0, 4);

    /**
     * HDF attribute name.
     */
    private String _datasetName;

    /**
     * HDF dataset type.
     */
    private int _datatype;

    /**
     * HDF attribute number format.
     */
    private int _typeNumberBytes;

	private GeometryParameter(String datasetName, int datatype, int typeNumberBytes) {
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
