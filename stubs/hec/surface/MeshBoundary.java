// Stand-in for hec.surface.MeshBoundary (outside library, not served): a boundary-condition line of a 2-D mesh and its settings.
package hec.surface;

public class MeshBoundary {
    private MeshBoundaryType boundaryType = MeshBoundaryType.NONE;
    private String flowAreaName = "";
    private String bcLineName = "";
    private String flowGageName = "";
    private String stageGageName = "";
    private String ratingCurveName = "";
    private double slope;
    private double ratioOfSubbasinBaseflow;
    private boolean useInitialStage;
    private double[] faceFractions = new double[0];
    private int[] faceIndexes = new int[0];
    private int[] nodeIndexes = new int[0];
    private double[] ratingCurveStage = new double[0];
    private double[] ratingCurveFlow = new double[0];

    public MeshBoundary() {
    }

    public MeshBoundary(MeshBoundary src) {
        boundaryType = src.boundaryType;
        flowAreaName = src.flowAreaName;
        bcLineName = src.bcLineName;
        flowGageName = src.flowGageName;
        stageGageName = src.stageGageName;
        ratingCurveName = src.ratingCurveName;
        slope = src.slope;
        ratioOfSubbasinBaseflow = src.ratioOfSubbasinBaseflow;
        useInitialStage = src.useInitialStage;
        faceFractions = src.faceFractions.clone();
        faceIndexes = src.faceIndexes.clone();
        nodeIndexes = src.nodeIndexes.clone();
        ratingCurveStage = src.ratingCurveStage.clone();
        ratingCurveFlow = src.ratingCurveFlow.clone();
    }

    public MeshBoundaryType getBoundaryType() {
        return boundaryType;
    }

    public void setBoundaryType(MeshBoundaryType type) {
        boundaryType = type;
    }

    public String getFlowAreaName() {
        return flowAreaName;
    }

    public void setFlowAreaName(String name) {
        flowAreaName = name;
    }

    public String getBCLineName() {
        return bcLineName;
    }

    public void setBCLineName(String name) {
        bcLineName = name;
    }

    public String getFlowGageName() {
        return flowGageName;
    }

    public void setFlowGageName(String name) {
        flowGageName = name;
    }

    public String getStageGageName() {
        return stageGageName;
    }

    public void setStageGageName(String name) {
        stageGageName = name;
    }

    public String getRatingCurveName() {
        return ratingCurveName;
    }

    public void setRatingCurveName(String name) {
        ratingCurveName = name;
    }

    /** Normal-depth friction slope, or the energy slope used to distribute flow. */
    public double getSlope() {
        return slope;
    }

    public void setSlope(double slope) {
        this.slope = slope;
    }

    public double getRatioOfSubbasinBaseflow() {
        return ratioOfSubbasinBaseflow;
    }

    public void setRatioOfSubbasinBaseflow(double ratio) {
        ratioOfSubbasinBaseflow = ratio;
    }

    public boolean isUseInitialStage() {
        return useInitialStage;
    }

    public void setUseInitialStage(boolean b) {
        useInitialStage = b;
    }

    public double[] getFaceFractions() {
        return faceFractions;
    }

    public void setFaceFractions(float[] fractions) {
        faceFractions = new double[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            faceFractions[i] = fractions[i];
        }
    }

    public int[] getFaceIndexes() {
        return faceIndexes;
    }

    public void setFaceIndexes(int[] indexes) {
        faceIndexes = indexes;
    }

    public int[] getNodeIndexes() {
        return nodeIndexes;
    }

    public void setNodeIndexes(int[] indexes) {
        nodeIndexes = indexes;
    }

    public double[] getRatingCurveStage() {
        return ratingCurveStage;
    }

    public double[] getRatingCurveFlow() {
        return ratingCurveFlow;
    }

    public void setRatingCurve(double[] stage, double[] flow) {
        ratingCurveStage = stage;
        ratingCurveFlow = flow;
    }
}
