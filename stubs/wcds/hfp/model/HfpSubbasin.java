// Stand-in for wcds.hfp.model.HfpSubbasin (outside library, not served): a subbasin and its loss, transform and baseflow parameters as passed to the forecast host.
package wcds.hfp.model;

public class HfpSubbasin extends HfpBasinElement {
    private double area;
    private double constantLossRate;
    private double initialDeficit;
    private double recoveryRateFactor;
    private double timeOfConcentration;
    private double storageCoefficient;
    private String baseflowMethod;
    private double recessionConstant;
    private double recessionThreshold;
    private double flowAreaRatio;

    public HfpSubbasin(String name) {
        super(name);
    }

    public void setArea(double v) {
        area = v;
    }

    public void setConstantLossRate(double v) {
        constantLossRate = v;
    }

    public void setInitialDeficit(double v) {
        initialDeficit = v;
    }

    public void setRecoveryRateFactor(double v) {
        recoveryRateFactor = v;
    }

    public void setTimeOfConcentration(double v) {
        timeOfConcentration = v;
    }

    public void setStorageCoefficient(double v) {
        storageCoefficient = v;
    }

    public void setBaseflowMethod(String v) {
        baseflowMethod = v;
    }

    public void setRecessionConstant(double v) {
        recessionConstant = v;
    }

    public void setRecessionThreshold(double v) {
        recessionThreshold = v;
    }

    public void setFlowAreaRatio(double v) {
        flowAreaRatio = v;
    }
}
