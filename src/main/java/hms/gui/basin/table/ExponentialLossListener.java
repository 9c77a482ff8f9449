/*
 * Forwards exponential-loss parameter changes from the loss object into the matching
 * ExponentialLossModel row. Each callback turns the ParameterValue into its string form and calls
 * the row's setter, which fires a property change for the table.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.ExponentialLossReporter;

class ExponentialLossListener extends ExponentialLossReporter
{
    final ExponentialLossModel model;

    ExponentialLossListener(ExponentialLossModel model, ExponentialLoss subbasin)
    {
        super(subbasin);
        this.model = model;
    }

    @Override
    public void onInitialLossChanged(ParameterValue value)
    {
        model.setInitialLoss(value.toString());
    }

    @Override
    public void onLossCoefficientRatioChanged(ParameterValue value)
    {
        model.setLossCoefficientRatio(value.toString());
    }

    @Override
    public void onStartLossCoefficientChanged(ParameterValue value)
    {
        model.setStartLossCoefficient(value.toString());
    }

    /**
     * The loss object's percent-impervious change lands in the row's percentImperviousArea field.
     */
    @Override
    public void onPercentImperviousChanged(ParameterValue value)
    {
        model.setPercentImperviousArea(value.toString());
    }

    @Override
    public void onPrecipExponentChanged(ParameterValue value)
    {
        model.setPrecipExponent(value.toString());
    }

}
