package hms.model.met.energybudget;

import hec.heclib.util.HecTime;

import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.util.List;

/**
 * Method for no snowmelt (not really a method at all).
 *
 */
@Deprecated
public class NoMeltMethod extends SnowmeltElement
{
    /**
     * Stores only the interval count and owners; there are no melt parameters to set up.
     */
    public NoMeltMethod(int pc, SubbasinMet parent, SnowmeltMethod mm)
    {
        super(pc, parent, mm);
    }

    /**
     * Initialize based upon another NoMelt method.
     *
     * @param em the other method
     * @param parent the subbasin owner
     * @param mm the methodology owner
     */
    public NoMeltMethod(NoMeltMethod em, SubbasinMet parent, SnowmeltMethod mm)
    {
        super(em, parent, mm);
    }

    /**
     * Return the snow method type.
     * @return SnowMethod.NONE
     */
    @Override
    public SnowMethod getMethod()
    {
        return SnowMethod.NONE;
    }

    /**
     * Return the default HecTime value.
     * @return a new HecTime
     */
    @Override
    public HecTime getDefaultTime()
    {
        // The time is built from a fixed constant; this class sets no other value, so callers get
        // a fresh instance on each call.
        return new HecTime(10);
    }

    /**
     * No properties for this class.
     * @param vLines the properties.
     */
    @Override
    public void readProperties(List<ParsedLine> vLines)
    {
    }


    /**
     * Nothing from this method is copied onto the subbasin, unlike the temperature-index variants.
     */
    @Override
    protected void applyBasin(Subbasin basin) {}
}
