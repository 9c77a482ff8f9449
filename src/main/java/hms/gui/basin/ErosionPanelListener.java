package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.StListener;
import hms.model.basin.sediment.TwoDStSedimentMethod;

import java.util.logging.Level;

/**
 * Class that listens for changes in the values stored in the basin data layer.
 */
class ErosionPanelListener extends StListener {
    /** The Erosion Panel for which this listener is a listener. */
    private ErosionPanel panel;

    /**
     * Constructs a new ErosionPanelListener.
     *
     * @param panel ErosionPanel to which the listener listens
     * @param sediment TwoDStSedimentMethod object for which the ErosionPanel listens
     */
    public ErosionPanelListener(ErosionPanel panel,
                                TwoDStSedimentMethod sediment) {
        // The superclass registers this listener with the sediment method; detach undoes that.
        super(sediment);
        this.panel = panel;
    }

    /**
     * Detach the listener from the ErosionPanel object
     */
    @Override
    public void detach() {
        super.detach();
        // After detach, panel is null, so any late event raises NullPointerException, which each
        // handler logs.
        panel = null;
    }

    /**
     * This method is called by the TwoDStSedimentMethod class when its
     * total load scaling factor has been changed.
     *
     * @param value the updated total load scaling factor parameter.
     */
    @Override
    public void totalLoadChanged(ParameterValue value) {
        try {
            panel.refreshTotalLoadScaling();
        } catch (NullPointerException e) {
            ErosionPanel.logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * This method is called by the TwoDStSedimentMethod class when its
     * mobility factor has been changed.
     *
     * @param value the updated mobility factor parameter.
     */
    @Override
    public void mobilityChanged(ParameterValue value) {
        try {
            panel.refreshMobilityFactor();
        } catch (NullPointerException e) {
            ErosionPanel.logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * This method is called by the TwoDStSedimentMethod class when its
     * erodibility coefficient has been changed.
     *
     * @param value the updated erodibility coefficient parameter.
     */
    @Override
    public void splashChanged(ParameterValue value) {
        // The erodibility coefficient arrives through this splash callback. No handler refreshes
        // the adaptation coefficient.
        try {
            panel.refreshErodibility();
        } catch (NullPointerException e) {
            ErosionPanel.logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * This method is called by the TwoDStSedimentMethod class when its
     * sediment total roughness factor has been changed.
     *
     * @param value the updated sediment total roughness factor parameter.
     */
    @Override
    public void roughnessChanged(ParameterValue value) {
        try {
            panel.refreshSedimentRoughness();
        } catch (NullPointerException e) {
            ErosionPanel.logger.log(Level.SEVERE, e, e::getMessage);
        }
    }
}
