// Stand-in for hec.surface.MeshBathymetry (outside library, not served): the elevation-volume and elevation-area tables of a 2-D mesh's cells and faces.
package hec.surface;

public class MeshBathymetry {
    private int[][] cellVolumeElevationInfo;
    private double[][] cellVolumeElevationValues;
    private int[][] faceAreaElevationInfo;
    private double[][] faceAreaElevationValues;
    private int originalUnitSystem;
    private String name;

    public MeshBathymetry() {
    }

    public MeshBathymetry(MeshBathymetry src) {
        cellVolumeElevationInfo = src.cellVolumeElevationInfo == null ? null : deep(src.cellVolumeElevationInfo);
        cellVolumeElevationValues = src.cellVolumeElevationValues == null ? null : deep(src.cellVolumeElevationValues);
        faceAreaElevationInfo = src.faceAreaElevationInfo == null ? null : deep(src.faceAreaElevationInfo);
        faceAreaElevationValues = src.faceAreaElevationValues == null ? null : deep(src.faceAreaElevationValues);
        originalUnitSystem = src.originalUnitSystem;
        name = src.name;
    }

    public int[][] getCellVolumeElevationInfo() {
        return cellVolumeElevationInfo;
    }

    public void setCellVolumeElevationInfo(int[][] v) {
        cellVolumeElevationInfo = v;
    }

    public double[][] getCellVolumeElevationValues() {
        return cellVolumeElevationValues;
    }

    public void setCellVolumeElevationValues(double[][] v) {
        cellVolumeElevationValues = v;
    }

    public int[][] getFaceAreaElevationInfo() {
        return faceAreaElevationInfo;
    }

    public void setFaceAreaElevationInfo(int[][] v) {
        faceAreaElevationInfo = v;
    }

    public double[][] getFaceAreaElevationValues() {
        return faceAreaElevationValues;
    }

    public void setFaceAreaElevationValues(double[][] v) {
        faceAreaElevationValues = v;
    }

    public void setOriginalUnitSystem(int v) {
        originalUnitSystem = v;
    }

    public void setName(String v) {
        name = v;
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
