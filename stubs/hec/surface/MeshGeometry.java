// Stand-in for hec.surface.MeshGeometry (outside library, not served): the cells, faces and face points of a 2-D mesh (areas, coordinates, connectivity).
package hec.surface;

public class MeshGeometry {
    private double[] cellAreas;
    private double[][] cellCoordinates;
    private int[][] cellFaceOrientationInfo;
    private int[][] cellFaceOrientationValues;
    private int[][] cellNodeIndices;
    private double[] cellTravelLength;
    private int[][] faceNodeIndices;
    private double[][] faceNormalVector;
    private double[] faceVectorLength;
    private int[][] nodeCellInfo;
    private int[] nodeCellValues;
    private double[][] nodeCoordinates;
    private int[][] nodeFaceOrientationInfo;
    private int[][] nodeFaceOrientationValues;
    private int maxNumberNodesPerCell;
    private int numberInternalCells;
    private int originalUnitSystem;
    private String name;

    public MeshGeometry() {
    }

    public MeshGeometry(MeshGeometry src) {
        cellAreas = src.cellAreas == null ? null : src.cellAreas.clone();
        cellCoordinates = src.cellCoordinates == null ? null : deep(src.cellCoordinates);
        cellFaceOrientationInfo = src.cellFaceOrientationInfo == null ? null : deep(src.cellFaceOrientationInfo);
        cellFaceOrientationValues = src.cellFaceOrientationValues == null ? null : deep(src.cellFaceOrientationValues);
        cellNodeIndices = src.cellNodeIndices == null ? null : deep(src.cellNodeIndices);
        cellTravelLength = src.cellTravelLength == null ? null : src.cellTravelLength.clone();
        faceNodeIndices = src.faceNodeIndices == null ? null : deep(src.faceNodeIndices);
        faceNormalVector = src.faceNormalVector == null ? null : deep(src.faceNormalVector);
        faceVectorLength = src.faceVectorLength == null ? null : src.faceVectorLength.clone();
        nodeCellInfo = src.nodeCellInfo == null ? null : deep(src.nodeCellInfo);
        nodeCellValues = src.nodeCellValues == null ? null : src.nodeCellValues.clone();
        nodeCoordinates = src.nodeCoordinates == null ? null : deep(src.nodeCoordinates);
        nodeFaceOrientationInfo = src.nodeFaceOrientationInfo == null ? null : deep(src.nodeFaceOrientationInfo);
        nodeFaceOrientationValues = src.nodeFaceOrientationValues == null ? null : deep(src.nodeFaceOrientationValues);
        maxNumberNodesPerCell = src.maxNumberNodesPerCell;
        numberInternalCells = src.numberInternalCells;
        originalUnitSystem = src.originalUnitSystem;
        name = src.name;
    }

    public double[] getCellAreas() {
        return cellAreas;
    }

    public void setCellAreas(double[] v) {
        cellAreas = v;
    }

    public double[][] getCellCoordinates() {
        return cellCoordinates;
    }

    public void setCellCoordinates(double[][] v) {
        cellCoordinates = v;
    }

    public int[][] getCellFaceOrientationInfo() {
        return cellFaceOrientationInfo;
    }

    public void setCellFaceOrientationInfo(int[][] v) {
        cellFaceOrientationInfo = v;
    }

    public int[][] getCellFaceOrientationValues() {
        return cellFaceOrientationValues;
    }

    public void setCellFaceOrientationValues(int[][] v) {
        cellFaceOrientationValues = v;
    }

    public int[][] getCellNodeIndices() {
        return cellNodeIndices;
    }

    public void setCellNodeIndices(int[][] v) {
        cellNodeIndices = v;
    }

    public double[] getCellTravelLength() {
        return cellTravelLength;
    }

    public void setCellTravelLength(double[] v) {
        cellTravelLength = v;
    }

    public int[][] getFaceNodeIndices() {
        return faceNodeIndices;
    }

    public void setFaceNodeIndices(int[][] v) {
        faceNodeIndices = v;
    }

    public double[][] getFaceNormalVector() {
        return faceNormalVector;
    }

    public void setFaceNormalVector(double[][] v) {
        faceNormalVector = v;
    }

    public double[] getFaceVectorLength() {
        return faceVectorLength;
    }

    public void setFaceVectorLength(double[] v) {
        faceVectorLength = v;
    }

    public int[][] getNodeCellInfo() {
        return nodeCellInfo;
    }

    public void setNodeCellInfo(int[][] v) {
        nodeCellInfo = v;
    }

    public int[] getNodeCellValues() {
        return nodeCellValues;
    }

    public void setNodeCellValues(int[] v) {
        nodeCellValues = v;
    }

    public double[][] getNodeCoordinates() {
        return nodeCoordinates;
    }

    public void setNodeCoordinates(double[][] v) {
        nodeCoordinates = v;
    }

    public int[][] getNodeFaceOrientationInfo() {
        return nodeFaceOrientationInfo;
    }

    public void setNodeFaceOrientationInfo(int[][] v) {
        nodeFaceOrientationInfo = v;
    }

    public int[][] getNodeFaceOrientationValues() {
        return nodeFaceOrientationValues;
    }

    public void setNodeFaceOrientationValues(int[][] v) {
        nodeFaceOrientationValues = v;
    }

    public void setMaxNumberNodesPerCell(int v) {
        maxNumberNodesPerCell = v;
    }

    public void setNumberInternalCells(int v) {
        numberInternalCells = v;
    }

    public void setOriginalUnitSystem(int v) {
        originalUnitSystem = v;
    }

    public void setName(String v) {
        name = v;
    }

    /** The number of faces (rows of face point indices). */
    public int getNumberFaces() {
        return faceNodeIndices == null ? 0 : faceNodeIndices.length;
    }

    private static int[][] deep(int[][] a) {
        int[][] r = new int[a.length][];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i] == null ? null : a[i].clone();
        }
        return r;
    }

    private static double[][] deep(double[][] a) {
        double[][] r = new double[a.length][];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i] == null ? null : a[i].clone();
        }
        return r;
    }
}
