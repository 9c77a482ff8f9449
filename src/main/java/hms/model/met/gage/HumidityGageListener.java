/*
 * Forwards changes to a humidity gage's registry entry to its HumidityGage: a rename, a new file
 * path or a reset each make the gage drop its cached entry so the next read fetches it again.
 * Detaching unlinks the listener from both.
 */
package hms.model.met.gage;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class HumidityGageListener extends DataEntryListener
{
    private HumidityGage gage;

    public HumidityGageListener(HumidityGage gage, DataEntry record)
    {
        super(record);
        this.gage = gage;
    }

    @Override
    public void detach()
    {
        super.detach();
        this.gage = null;
    }

    @Override
    public void onNameChanged2(String newName)
    {
        this.gage.onGageDataChanged();
    }

    @Override
    public void onFilePathChanged(String path)
    {
        this.gage.onGageDataChanged();
    }

    @Override
    public void onReset()
    {
        this.gage.onGageDataChanged();
    }
}
