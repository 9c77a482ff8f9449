/*
 * Turns each sediment-basin event from the DepositionContext into the EmuModel reload calls for
 * the values that event touches. The four parameter callbacks map one-to-one to bed depth, bed
 * width, active factor and average temperature. The flag change reloads both the temperature
 * method and gage, and a name change reloads only the gage.
 */
package hms.gui.basin;

import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionMethod;
import hms.ParameterValue;

class ErosionBasinAdapter extends BasinListener {

    private final EmuModel controller;

    ErosionBasinAdapter(EmuModel controller, DepositionContext model) {
        super(model);
        this.controller = controller;
    }

    @Override
    public void onParameterChange(ParameterValue newPara) {
        controller.loadBedDepth();
    }

    @Override
    public void onParameterChange2(ParameterValue newPara) {
        controller.loadBedWidth();
    }

    @Override
    public void onParameterChange3(ParameterValue newPara) {
        controller.loadActiveFactor();
    }

    @Override
    public void onParameterChange4(ParameterValue newPara) {
        controller.loadTempAvg();
    }

    @Override
    public void onFlagChange(boolean bypass) {
        controller.loadTempMethod();
        controller.loadTempGage();
    }

    @Override
    public void onNameChange(String changedElement) {
        controller.loadTempGage();
    }

    @Override
    public void onMonitorChange(DepositionLimitMethod monitor) {
        // The composition handler is rebuilt first, and only then are the deposition limit and
        // percent reloaded.
        controller.rebuildCompositionHandler();
        controller.loadDepositionLimit();
        controller.loadDepositionPercent();
    }

    @Override
    public void onOutputChange(ErosionMethod output) {
        controller.loadErosionLimit();

    }
}
