package hms.model.basin.loss;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Listens to one data entry and tells its hydrology method through notifySeriesChanged whenever
 * the entry is renamed, moves to another file path or is reset. detach also clears the method
 * reference.
 */
public class SeriesVariation extends DataEntryListener
{
    private HydrologyEvent model ;

    public SeriesVariation(HydrologyEvent hydrologyState, DataEntry seriesData)
    {
        super(seriesData) ;
        this.model = hydrologyState ;
    }

    @Override
    public void detach()
    {
        super.detach() ;
        model = null ;
    }

    @Override
    public void onNameChanged2(String newName)
    {
        model.notifySeriesChanged() ;
    }

    @Override
    public void onFilePathChanged(String newPath)
    {
        model.notifySeriesChanged() ;
    }

    @Override
    public void onReset()
    {
        model.notifySeriesChanged() ;
    }
}
