/*
 * Edits a longwave grid method by passing loading, the component list and the modified check on to
 * a GridShiftPanel, with save committing the panel. The inherited refreshListener receives the
 * panel's refresh events. A RadiationViewListener reloads the panel when the grid name or time
 * shift changes.
 */
package hms.gui.g.meteorology;

import hms.model.met.radiation.longwave.LongwaveGridMethod;
import hms.model.met.radiation.longwave.LongwaveRadiationListener;

import java.awt.Component;

public class RadiationMetView extends RefreshablePanel
{
    private final LongwaveGridMethod model;

    private final LongwaveRadiationListener l;
    final GridShiftPanel panel;

    RadiationMetView(LongwaveGridMethod model)
    {
        this.model = model;

        panel = new GridShiftPanel(model);
        panel.addListener(refreshListener);
        // Created after the panel, because its callbacks call owner.panel.
        l = createListener();
    }

    private LongwaveRadiationListener createListener()
    {
        return new RadiationViewListener(this, model);
    }

    @Override
    public void loadFromModel()
    {
        panel.loadFromModel();
    }

    @Override
    public void dispose()
    {
        panel.dispose();
        panel.removeListener(refreshListener);
        l.dispose();
    }

    @Override
    public Component[] getComponents()
    {
        return panel.getComponents();
    }

    @Override
    public void save()
    {
        panel.commit();
    }

    @Override
    public boolean isModified()
    {
        return panel.isModified();
    }
}
