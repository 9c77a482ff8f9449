/*
 * Edits a pressure grid controller by passing loading, the component list, commit and the modified
 * check on to a GridShiftPanel. The inherited listener is registered on the panel to receive its
 * refresh events. A LapseRateViewListener reloads the panel when the model's name or time shift
 * changes.
 */
package hms.gui.g.meteorology;

import hms.model.met.pressure.PressureGridController;
import hms.model.met.pressure.PressureGridObserver;

import java.awt.Component;

public class LapseRateMetView extends FormulaEditor
{
    private final PressureGridController model;

    private final PressureGridObserver l;
    final GridShiftPanel panel;

    LapseRateMetView(PressureGridController model)
    {
        this.model = model;

        panel = new GridShiftPanel(model);
        panel.addListener(listener);
        // Created after the panel, because its callbacks call owner.panel.
        l = createListener();
    }

    private PressureGridObserver createListener()
    {
        return new LapseRateViewListener(this, model);
    }

    @Override
    public void dispose()
    {
        panel.dispose();
        panel.removeListener(listener);
        l.dispose();
    }

    @Override
    public void loadFromModel()
    {
        panel.loadFromModel();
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
