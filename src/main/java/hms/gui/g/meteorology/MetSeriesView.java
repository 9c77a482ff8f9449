/*
 * Edits a humidity grid by passing loading, the component list, commit and the modified check on
 * to a GridShiftPanel. The panel's refresh events go to the inherited refreshListener. A
 * MetSeriesViewListener reloads the panel on grid name or interpolation events.
 */
package hms.gui.g.meteorology;

import hms.model.met.gage.HumidityGrid;
import hms.model.met.gage.HumidityGridSubscriber;

import java.awt.Component;

public class MetSeriesView extends MetDataView
{
    private final HumidityGrid model;
    private final HumidityGridSubscriber listener;
    final GridShiftPanel panel;

    MetSeriesView(HumidityGrid rain)
    {
        this.model = rain;

        panel = new GridShiftPanel(rain);
        panel.addListener(refreshListener);
        listener = createListener();
    }

    private HumidityGridSubscriber createListener()
    {
        return new MetSeriesViewListener(this, model);
    }

    @Override
    public void loadFromModel()
    {
        panel.loadFromModel();
    }

    @Override
    public void dispose()
    {
        // Disposes the panel, detaches refreshListener, and then releases the model subscriber.
        panel.dispose();
        panel.removeListener(refreshListener);
        listener.dispose();
    }

    @Override
    public Component[] getComponents()
    {
        return panel.getComponents();
    }

    @Override
    public void commit()
    {
        panel.commit();
    }

    @Override
    public boolean isModified()
    {
        return panel.isModified();
    }
}
