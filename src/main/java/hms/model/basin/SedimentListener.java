/*
 * Base listener for SedimentBasin changes: constructing one registers it with the given basin,
 * detach unregisters it, and every callback does nothing until a subclass overrides it.
 */
package hms.model.basin;

public class SedimentListener {
    private SedimentBasin sediment;

    /**
     * basin must be non-null; registration happens before any subclass constructor body runs.
     */
    public SedimentListener(SedimentBasin basin) {
        sediment = basin;
        sediment.addListener(this);
    }

    /**
     * A second call does nothing because the reference is cleared; SedimentBasin.dispose calls
     * this for each listener.
     */
    public void detach() {
        if (sediment != null) {
            sediment.removeListener(this);
            sediment = null;
        }
    }

    public void onTransportPotentialChanged(hms.model.basin.sediment.SedimentTransport method) {

    }

    public void onQualityRoutingChanged(boolean qualityRouting) {

    }

    public void onCohesivePotentialChanged(hms.model.basin.sediment.SedimentTransport method) {

    }

    public void onCohesiveOptionChanged(boolean cohesiveEnabled) {

    }

    public void onGradeScaleChanged(hms.model.basin.sediment.GradeScale2 gradeScale) {

    }

    public void onSedimentRoutingChanged(boolean sediment) {

    }

    public void onFallVelocityChanged(hms.model.basin.sediment.FallVelocityMethod method) {

    }

    public void onHinderedSettlingChanged(hms.model.basin.sediment.ErosionMethodBase method) {

    }

}
