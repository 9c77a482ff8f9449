/*
 * Relays EnergyBudget changes into a SnowSoilParameters row by overriding BasinListener's visit
 * callbacks and calling a matching setter with text. The callback names do not follow the
 * parameter names, so the mapping is fixed per method: visitState sets the rain threshold
 * temperature, visitFlux the snow threshold temperature, and visitBalance the soil depth.
 * Parameter values go through toString, the two method types through getName, and visitName passes
 * the pattern name on unchanged.
 */
package hms.gui.basin.table;

import hms.ParameterValue;

import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.BasinListener;
import hms.model.basin.snow.EnergyBudget;

class ReachChangeAdapter extends BasinListener
{
    final SnowSoilParameters owner;

    ReachChangeAdapter(final SnowSoilParameters owner, final EnergyBudget reach)
    {
        super(reach);
        this.owner = owner;
    }

    @Override
    public void visitState(final ParameterValue value)
    {
        this.owner.setRainThresholdTemperature(value.toString());
    }

    @Override
    public void visitFlux(final ParameterValue value)
    {
        this.owner.setSnowThresholdTemperature(value.toString());
    }

    @Override
    public void visitAlbedoMethod(final AlbedoMethod method)
    {
        this.owner.setAlbedoMethod(method.getName());
    }

    @Override
    public void visitStorage(final ParameterValue value)
    {
        this.owner.setNewSnowAlbedo(value.toString());
    }

    @Override
    public void visitDepth(final ParameterValue value)
    {
        this.owner.setMinSnowAlbedo(value.toString());
    }

    @Override
    public void visitRate(final ParameterValue value)
    {
        this.owner.setAlbedoRefreshDepth(value.toString());
    }

    @Override
    public void visitAlbedoDecayMethod(final AlbedoDecayMethod method)
    {
        this.owner.setAlbedoDecayCoeffMethod(method.getName());
    }

    @Override
    public void visitName(final String name)
    {
        // This is the only callback whose argument reaches the owner without conversion.
        this.owner.setAlbedoDecayCoeffPatternName(name);
    }

    @Override
    public void visitLoss(final ParameterValue value)
    {
        this.owner.setAlbedoDecayCoeffConstant(value.toString());
    }

    @Override
    public void visitGain(final ParameterValue value)
    {
        // visitGain feeds the snow thermal conductivity and visitOutflow the snow hydraulic
        // conductivity; these pairings must be kept when callbacks are added or reordered.
        this.owner.setSnowThermalCond(value.toString());
    }

    @Override
    public void visitInflow(final ParameterValue value)
    {
        this.owner.setCapillaryRetentionFraction(value.toString());
    }

    @Override
    public void visitOutflow(final ParameterValue value)
    {
        this.owner.setSnowHydraulicCond(value.toString());
    }

    @Override
    public void visitBalance(final ParameterValue value)
    {
        this.owner.setSoilDepth(value.toString());
    }
}
