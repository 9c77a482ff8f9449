/*
 * Names the mesh datasets of the HDF geometry, each with a datatype code and a byte width for its
 * elements. The constants group by prefix into cells, face points, faces and polylines, and
 * several come as an Info and a Values pair. Unlike the other name enums in this package, it is
 * public.
 */
package hms.geometry.hdf;

/**
 * Geometry dataset names enumeration.
 */
public enum MeshDatasetType {
	CELLS_CENTER_COORDINATE("Cells Center Coordinate", 1, 8),
	CELLS_FACE_ORIENTATION_INFO("Cells Face and Orientation Info", 0, 4),
	CELLS_FACE_ORIENTATION_VALUES("Cells Face and Orientation Values", 0, 4),
	/**
	 * CELLS_NODE_INDEXES, FACES_NODE_INDEXES and every NODES_ constant carry FacePoint or
	 * FacePoints in their dataset names, so the constant names differ from the strings.
	 */
	CELLS_NODE_INDEXES("Cells FacePoint Indexes", 0, 4),
	CELLS_SURFACE_AREA("Cells Surface Area", 1, 4),
	CELLS_VOLUME_ELEVATION_INFO("Cells Volume Elevation Info", 0, 4),
	CELLS_VOLUME_ELEVATION_VALUES("Cells Volume Elevation Values", 1, 4),
	NODES_CELL_INFO("FacePoints Cell Info", 0, 4),
	NODES_CELL_INDEX_VALUES("FacePoints Cell Index Values", 0, 4),
	NODES_COORDINATE("FacePoints Coordinate", 1, 8),
	NODES_FACE_ORIENTATION_INFO("FacePoints Face and Orientation Info", 0, 4),
	NODES_FACE_ORIENTATION_VALUES("FacePoints Face and Orientation Values", 0, 4),
	FACES_AREA_ELEVATION_INFO("Faces Area Elevation Info", 0, 4),
	FACES_AREA_ELEVATION_VALUES("Faces Area Elevation Values", 1, 4),
	FACES_NODE_INDEXES("Faces FacePoint Indexes", 0, 4),
	FACES_NORMAL_VECTOR_LENGTH("Faces NormalUnitVector and Length", 1, 4),
	/**
	 * Only the two coordinate datasets, POLYLINE_POINTS and CELLS_TRAVEL_LENGTH use 8 bytes; every
	 * other entry uses 4.
	 */
	CELLS_TRAVEL_LENGTH("Cells Travel Length", 1, 8),
	POLYLINE_INFO("Polyline Info", 0, 4),
	POLYLINE_PARTS("Polyline Parts", 0, 4),
	POLYLINE_POINTS("Polyline Points", 1, 8);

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

	private MeshDatasetType(String datasetName, int datatype, int typeNumberBytes) {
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
