package hms.gui.g.meteorology;

import hms.model.met.MetComponent2;
import hms.model.met.MetListener;

/**
 * Copies the model's name and lapse rate changes into a LapseRateRow.
 */
class LapseRateRowListener extends MetListener
{
    final LapseRateRow row;

    LapseRateRowListener(LapseRateRow row, MetComponent2 model)
    {
        super(model);
        this.row = row;
    }

    @Override
    public void onNameChanged(String name)
    {
        row.setName(name);
    }

    @Override
    public void onUpdated()
    {
        row.refresh();
    }
}
