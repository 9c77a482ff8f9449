/*
 * Gives handlers for run lifecycle events (initialize, start and end of run, step start and end,
 * rollback, commit, flush, close, save, load, pause, resume), for series pattern events and for
 * text events such as title, label, units, source and note. Every body is empty, so each event is
 * received and dropped, and any behavior comes only from overriding a handler. The model is handed
 * straight to BasinListenerBase.
 */
package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;

public class BasinOutputListener extends BasinListenerBase {
    public BasinOutputListener(SoilMoistureAccount model) {
        super(model);
    }

    public void onInitialize(ParameterValue event) {
    }

    public void onImperviousChanged(ParameterValue event) {
    }

    public void onStartRun(ParameterValue event) {
    }

    public void onEndRun(ParameterValue event) {
    }

    public void onStepStart(ParameterValue event) {
    }

    public void onStepEnd(ParameterValue event) {
    }

    public void onRollback(ParameterValue event) {
    }

    public void onCommit(ParameterValue event) {
    }

    public void onFlush(ParameterValue event) {
    }

    public void onClose(ParameterValue event) {
    }

    public void onSave(ParameterValue event) {
    }

    public void onLoad(ParameterValue event) {
    }

    public void onPause(ParameterValue event) {
    }

    public void onResume(ParameterValue event) {
    }

    public void onSeriesStart(PatternType event) {
    }

    public void onSeriesStep(PatternType event) {
    }

    public void onSeriesEnd(PatternType event) {
    }

    public void onSeriesReset(PatternType event) {
    }

    public void onSeriesUpdate(PatternType event) {
    }

    public void onTitle(String event) {
    }

    public void onLabel(String event) {
    }

    public void onUnits(String event) {
    }

    public void onSource(String event) {
    }

    public void onNote(String event) {
    }
}
