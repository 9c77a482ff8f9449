package hms.model.basin.hydraulics;

import hms.ParameterValue;

import java.time.LocalDateTime;

/**
 * Structure observer whose callbacks do nothing
 */
@SuppressWarnings("unused")
public class OblaviaInputHandler extends StructureObserver {

    /**
     * The linked outlet type is passed straight to StructureObserver.
     */
    public OblaviaInputHandler(BasinElement linked) {
        super(linked);
    }

    /**
     * The structure's outflow direction changed; passed on as directionChanged with true for the
     * main outlet.
     */
    @Override
    public void onStateChange(boolean diversion) {
        directionChanged(!diversion);
    }

    /**
     * @param main true when the structure releases to the main outlet
     */
    public void directionChanged(boolean main) {
    }

    /**
     * @param val input value
     */
    public void topElevationChanged(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void bottomElevationChanged(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void widthChanged(ParameterValue val) {
    }

    /**
     * @param name input value
     */
    public void progressionCurveChanged(String name) {
    }

    /**
     * @param p input value
     */
    public void progressionMethodChanged(ProgressionMethod p) {
    }

    /**
     * @param val input value
     */
    public void leftSideChanged(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void rightSideChanged(ParameterValue val) {
    }

    /**
     * Like the other callbacks, this does nothing when a value is initialized.
     */
    public void triggerDurationChanged(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void triggerElevationChanged(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void onTimeChanged(LocalDateTime val) {
    }

    /**
     * @param method input value
     */
    public void triggerMethodChanged(TriggerMethod method) {
    }

    /**
     * @param val input value
     */
    public void triggerTimeChanged(ParameterValue val) {
    }
}
