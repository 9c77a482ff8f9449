/*
 * Forwards model changes into a GreenAmptRow, converting each value with toString() and passing it
 * through the row's public setter, so every update fires the row's property change. The step
 * callbacks each carry one parameter: computeStep conductivity, finishStep moisture deficit,
 * resetStep suction, applyStep sorptivity, writeStep initial content and readStep saturated
 * content.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.CapillarityMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.GreenAmptReporter;
import hms.model.basin.loss.InitialVariable;

class RowVariableListener extends GreenAmptReporter {

    final GreenAmptRow row;

    RowVariableListener(GreenAmptRow row, EnergyBudgetLossRate model) {
        super(model);
        this.row = row;
    }

    @Override
    public void setVariable(InitialVariable value) {
        row.setInitialVariable(value.toString());
    }

    @Override
    public void setCapillarityMethod(CapillarityMethod value) {
        row.setCapillarityMethod(value.toString());
    }

    @Override
    public void computeStep(ParameterValue value) {
        row.setHydraulicConductivity(value.toString());
    }

    @Override
    public void finishStep(ParameterValue value) {
        row.setMoistureDeficit(value.toString());
    }

    @Override
    public void resetStep(ParameterValue value) {
        row.setWettingFrontSuction(value.toString());
    }

    @Override
    public void applyStep(ParameterValue value) {
        row.setSoilSorptivity(value.toString());
    }

    @Override
    public void writeStep(ParameterValue value) {
        row.setInitialContent(value.toString());
    }

    @Override
    public void readStep(ParameterValue value) {
        row.setSaturatedContent(value.toString());
    }
}
