package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.BasinListener;
import hms.model.basin.snow.EnergyBudget;

import javax.swing.SwingUtilities;

/**
 * Sends each energy budget parameter event to the loader of the matching row of the panel; the
 * event value is ignored and the row rereads the model on the event thread.
 */
class BudgetProcessListener extends BasinListener {
    final EnergyBudgetPanel owner;

    BudgetProcessListener(EnergyBudgetPanel owner, EnergyBudget budget) {
        super(budget);
        this.owner = owner;
    }

    /** Rain threshold temperature. */
    @Override
    public void visitState(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadRainThresh);
    }

    /** Snow threshold temperature. */
    @Override
    public void visitFlux(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadSnowThresh);
    }

    /** New snow albedo. */
    @Override
    public void visitStorage(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadNewSnowAlbedo);
    }

    /** Minimum snow albedo. */
    @Override
    public void visitDepth(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadMinSnowAlbedo);
    }

    /** Albedo refresh depth. */
    @Override
    public void visitRate(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadAlbedoRefresh);
    }

    /** Albedo decay coefficient. */
    @Override
    public void visitLoss(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadAlbedoDecay);
    }

    /** Snow hydraulic conductivity. */
    @Override
    public void visitOutflow(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadConductivity);
    }

    /** Capillary retention (maximum liquid fraction). */
    @Override
    public void visitInflow(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadMaxLiquidFraction);
    }

    /** Effective ground depth. */
    @Override
    public void visitBalance(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadSoilDepth);
    }

    /** Snow thermal conductivity. */
    @Override
    public void visitGain(final ParameterValue val) {
        SwingUtilities.invokeLater(owner::loadThermalConductivity);
    }

    /** Albedo decay pattern name. */
    @Override
    public void visitName(final String val) {
        SwingUtilities.invokeLater(owner::loadAlbedoPattern);
    }

    @Override
    public void visitAlbedoMethod(final AlbedoMethod val) {
        SwingUtilities.invokeLater(owner::loadAlbedoMethod);
    }

    @Override
    public void visitAlbedoDecayMethod(final AlbedoDecayMethod val) {
        SwingUtilities.invokeLater(owner::loadAlbedoDecayMethod);
    }
}
