/*
 * Edits a dew point grid method by passing loading, the component list, commit and the modified
 * check on to a GridShiftPanel. The panel's refresh events go to the inherited refreshListener. A
 * MetRecordViewListener reloads the panel when the model's grid name or selection changes.
 */
package hms.gui.g.meteorology;

import hms.model.met.gage.DewPointGridMethod;
import hms.model.met.gage.DewPointGridObserver;

import java.awt.Component;

public class MetRecordView extends MetDataView
{
    private final DewPointGridMethod model;
    private final DewPointGridObserver listener;
    final GridShiftPanel panel;

    MetRecordView(DewPointGridMethod rain)
    {
        this.model = rain;

        panel = new GridShiftPanel(rain);
        panel.addListener(refreshListener);
        // Built after the panel, whose refresh methods its callbacks call.
        listener = createListener();
    }

    private DewPointGridObserver createListener()
    {
        return new MetRecordViewListener(this, model);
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
