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
     * @param val input value
     */
    public void onValueAssigned(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void onValueRemoved(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void onValueCopied(ParameterValue val) {
    }

    /**
     * @param name input value
     */
    public void onNameChanged(String name) {
    }

    /**
     * @param p input value
     */
    public void onProgressionChanged(ProgressionMethod p) {
    }

    /**
     * @param val input value
     */
    public void onValueSelected(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void onValueUpdated(ParameterValue val) {
    }

    /**
     * Like the other callbacks, this does nothing when a value is initialized.
     */
    public void onValueInit(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void onValueReleased(ParameterValue val) {
    }

    /**
     * @param val input value
     */
    public void onTimeChanged(LocalDateTime val) {
    }

    /**
     * @param method input value
     */
    public void onTriggerChanged(TriggerMethod method) {
    }

    /**
     * @param val input value
     */
    public void onValueFinished(ParameterValue val) {
    }
}
