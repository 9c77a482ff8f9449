// Stand-in for hec.surface.Native2DSolver (outside library, not served): the native 2-D flow and sediment solver is not available here, so every solver call fails with a clear message; log file and unit system are only remembered.
package hec.surface;

public class Native2DSolver {
    private static final Native2DSolver INSTANCE = new Native2DSolver();
    private String logFile;
    private int unitSystem;

    public static Native2DSolver getInstance() {
        return INSTANCE;
    }

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException("The native 2-D flow solver is not available on this system");
    }

    public void setFortranLogFile(String path) {
        logFile = path;
    }

    public void setUnitSystem(int system) {
        unitSystem = system;
    }

    /** Nothing is held by the solver, so there is nothing to release. */
    public void releaseSubbasins() {
    }

    public void checkSedimentSetup(String a0) {
        throw unavailable();
    }

    public void getBoundaryOutflow(String a0, String a1, double[] a2) {
        throw unavailable();
    }

    public void getBoundaryStage(String a0, String a1, double[] a2) {
        throw unavailable();
    }

    public void getBoundaryTotalConcentration(String a0, String a1, double[] a2) {
        throw unavailable();
    }

    public void getBoundaryTotalLoad(String a0, String a1, double[] a2) {
        throw unavailable();
    }

    public void getSubbasinCellBedChange(String a0, double[] a1, int a2, int a3) {
        throw unavailable();
    }

    public void getSubbasinCellConcentration(String a0, double[] a1, int a2, int a3) {
        throw unavailable();
    }

    public void getSubbasinCellTotalBedChange(String a0, double[] a1, int a2) {
        throw unavailable();
    }

    public void getSubbasinCellTotalConcentration(String a0, double[] a1, int a2) {
        throw unavailable();
    }

    public void getSubbasinCellVelocity(String a0, double[] a1, int a2) {
        throw unavailable();
    }

    public void getSubbasinCellVolume(String a0, double[] a1, int a2) {
        throw unavailable();
    }

    public void getSubbasinCellWaterSurface(String a0, double[] a1, int a2) {
        throw unavailable();
    }

    public void getSubbasinCellWetArea(String a0, double[] a1, int a2) {
        throw unavailable();
    }

    public void getSubbasinFaceVelocity(String a0, double[] a1, int a2) {
        throw unavailable();
    }

    public void initializeSubbasinBathymetry(String a0, MeshBathymetry a1) {
        throw unavailable();
    }

    public void initializeSubbasinFlow(String a0) {
        throw unavailable();
    }

    public void initializeSubbasinFlowState(String a0) {
        throw unavailable();
    }

    public void initializeSubbasinGeometry(String a0, MeshGeometry a1) {
        throw unavailable();
    }

    public void initializeSubbasinSediment(String a0) {
        throw unavailable();
    }

    public void initializeWarmUp(String a0, double a1, double a2) {
        throw unavailable();
    }

    public void setBoundaryFlow(String a0, String a1, MeshBoundary a2, double a3, double a4) {
        throw unavailable();
    }

    public void setBoundaryNormalDepth(String a0, String a1, MeshBoundary a2, double a3) {
        throw unavailable();
    }

    public void setBoundaryRatingCurve(String a0, String a1, MeshBoundary a2, int a3, double[] a4, double[] a5) {
        throw unavailable();
    }

    public void setBoundaryStage(String a0, String a1, MeshBoundary a2, double a3, double a4) {
        throw unavailable();
    }

    public void setBoundaryValueFlow(String a0, String a1, double a2) {
        throw unavailable();
    }

    public void setBoundaryValueStage(String a0, String a1, double a2) {
        throw unavailable();
    }

    public void setCohesiveTransportMethod(String a0, String a1, double[] a2, double[] a3, double[] a4, double[] a5, int a6) {
        throw unavailable();
    }

    public void setFallVelocityMethod(String a0, String a1) {
        throw unavailable();
    }

    public void setGrainSizeFractions(String a0, double[] a1, int a2, int a3) {
        throw unavailable();
    }

    public void setRhemParameters(String a0, double[] a1, double[] a2, int a3, double a4, double a5) {
        throw unavailable();
    }

    public void setSedimentProperties(double[] a0, int a1, double a2, double a3, double a4, double a5) {
        throw unavailable();
    }

    public void setSubbasinControlParameters(String a0, double a1, double a2, double a3, double a4, int a5) {
        throw unavailable();
    }

    public void setSubbasinMobilityFactor(String a0, double a1) {
        throw unavailable();
    }

    public void setSubbasinNumberThreads(String a0, int a1) {
        throw unavailable();
    }

    public void setTransportPotentialMethod(String a0, String a1) {
        throw unavailable();
    }

    public void setupBasinFlow(int a0, String[] a1) {
        throw unavailable();
    }

    public void setupBasinSediment(int a0, String[] a1) {
        throw unavailable();
    }

    public void subbasinSolvePeriodFlow(String a0, double a1, double a2, double[] a3, int a4) {
        throw unavailable();
    }

    public void subbasinSolvePeriodSediment(String a0, double a1, double a2, double[] a3, double[] a4, double[] a5, int a6) {
        throw unavailable();
    }
}
