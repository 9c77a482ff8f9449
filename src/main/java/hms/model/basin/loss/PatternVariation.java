package hms.model.basin.loss;

import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataView;

/**
 * Watches annual pattern data for a hydrology method and reports every clear, unit, description,
 * name or unit-system change through notifySeriesChanged. Because detach clears the method
 * reference, these callbacks need the view attached.
 */
public class PatternVariation extends PairedDataView
{
    private HydrologyEvent model ;

    public PatternVariation(HydrologyEvent hydrologyState, AnnualPatternData data)
    {
        super(data) ;
        model = hydrologyState ;
    }

    @Override
    public void detach()
    {
        // Detaches the underlying view first, then drops the method reference.
        super.detach() ;
        model = null ;
    }

    @Override
    public void clearAll()
    {
        model.notifySeriesChanged() ;
    }

    @Override
    public void setUnits(String newValue)
    {
        model.notifySeriesChanged() ;
    }

    @Override
    public void setDescription(String newValue)
    {
        model.notifySeriesChanged() ;
    }

    @Override
    public void setNameAndDescription(String name, String desc)
    {
        model.notifySeriesChanged() ;

    }

    @Override
    public void setUnitSystem(int newValue)
    {
        model.notifySeriesChanged() ;
    }
}
