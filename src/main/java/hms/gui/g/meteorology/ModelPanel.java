/*
 * Temperature editor that hands loading, committing, layout and change checks to a single
 * GridShiftPanel. A ModelListener keeps that panel current while attached. detachFromModel
 * disposes the shift panel and removes both listeners.
 */
package hms.gui.g.meteorology;

import hms.model.met.temperature.GriddedTemperatureComponent;
import hms.model.met.temperature.GridWatcher;

import java.awt.Component;

public class ModelPanel extends ParameterEditor {
    private final GriddedTemperatureComponent model;
    private final GridWatcher listener5;
    final GridShiftPanel basePanel;

    ModelPanel( GriddedTemperatureComponent m) {
        // basePanel is assigned before the ModelListener is created, because that listener's
        // callbacks reach basePanel through this panel.
        model = m; basePanel = new GridShiftPanel( model); basePanel.addListener( listener);
        listener5 = createListener();
    }

    private GridWatcher createListener() { return new ModelListener( this, model); }

    @Override
    public void updateFields() { basePanel.loadFromModel(); }

    @Override
    public void detachFromModel() { basePanel.dispose(); basePanel.removeListener( listener); listener5.detach(); }

    @Override
    public Component[] getComponents() { return basePanel.getComponents(); }

    @Override
    public void applyChanges() { basePanel.commit(); }

    @Override
    public boolean isModified() { return basePanel.isModified(); }
}
