/*
 * Gridded shortwave radiation editor whose fields all live in one GridShiftPanel, to which
 * updateFields, applyChanges, getComponents and isModified delegate. A RadiationListener reloads
 * the name and shift when the model changes. detachFromModel disposes the shift panel and removes
 * both listeners.
 */
package hms.gui.g.meteorology;

import hms.model.met.radiation.shortwave.ShortwaveAdapter;
import hms.model.met.radiation.shortwave.GridShortwaveComponent;

import java.awt.Component;

public class RadiationPanel2 extends RadiationEditor {
    private final GridShortwaveComponent model;
    private final ShortwaveAdapter listener4;
    final GridShiftPanel basePanel;

    RadiationPanel2( GridShortwaveComponent model) {
        // basePanel must exist before RadiationListener is built, since the listener's callbacks
        // use it.
        this.model = model; basePanel = new GridShiftPanel( model); basePanel.addListener( listener);
        listener4 = createListener();
    }

    private ShortwaveAdapter createListener() { return new RadiationListener( this, model); }

    @Override
    public void updateFields() { basePanel.loadFromModel(); }

    @Override
    public void detachFromModel() { basePanel.dispose(); basePanel.removeListener( listener); listener4.detach(); }

    @Override
    public Component[] getComponents() { return basePanel.getComponents(); }

    @Override
    public void applyChanges() { basePanel.commit(); }

    @Override
    public boolean isModified() { return basePanel.isModified(); }
}
