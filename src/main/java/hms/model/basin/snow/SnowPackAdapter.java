/*
 * Accepts every data, message and record notification and ignores it. Each handler body is empty,
 * so the class does no more than pass its GriddedTemperatureIndexSnow parent to SnowBandComponent.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Implementing class stub.
 */
public class SnowPackAdapter extends SnowBandComponent {

    public SnowPackAdapter(GriddedTemperatureIndexSnow parent) {
        super(parent);
    }

    /**
     * Handlers come in three groups: five InitialValueMode data events, seven string message
     * levels and five ParameterValue record events.
     */
    public void onDataStart(InitialValueMode event) {
    }

    public void onDataEnd(InitialValueMode event) {
    }

    public void onDataUpdate(InitialValueMode event) {
    }

    public void onDataFlush(InitialValueMode event) {
    }

    public void onDataClose(InitialValueMode event) {
    }

    public void onNotice(String message) {
    }

    public void onWarn(String message) {
    }

    public void onFailure(String message) {
    }

    public void onDebug(String message) {
    }

    public void onInfo(String message) {
    }

    public void onError(String message) {
    }

    public void onMessage(String message) {
    }

    public void onRecordStart(ParameterValue rec) {
    }

    public void onRecordEnd(ParameterValue rec) {
    }

    public void onRecordUpdate(ParameterValue rec) {
    }

    public void onRecordFlush(ParameterValue rec) {
    }

    public void onRecordClose(ParameterValue rec) {
    }

}
