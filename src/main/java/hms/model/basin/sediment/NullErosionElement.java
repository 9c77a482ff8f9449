package hms.model.basin.sediment;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.data.ErosionSeriesBuilder;
import hms.model.data.HmsTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Pseudo implementation of <code>AbstractErosion</code> for the 'None'
 * erosion method.
 *
 * @see AbstractErosion
 * 
 */
public class NullErosionElement extends AbstractErosion
{

    /**
     * Cinstructor
     * 
     * @param parent
     *            Owner
     */
    public NullErosionElement(final Subbasin parent)
    {
        super(parent);
    }

    /**
     * Copy constructor
     * 
     * @param source
     *            Source of data
     * @param parent
     *            Parent element
     */
    public NullErosionElement(final NullErosionElement source, final Subbasin parent)
    {
        super(source, parent);
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.AbstractErosion#getErosionMethod()
     */
    @Override
    public ErosionMethodType getErosionMethod()
    {
        // Always NONE whatever the parent, so the summary prints the 'None' name.
        return ErosionMethodType.NONE;
    }

    /**
     * Do nothing as this is a "none" type of method.
     * 
     * @param index
     *            Erosion method index
     */
    @Override
    public void setMethodIndex(final int index)
    {
        // There is no method index for 'None', so the value is ignored.
        return;
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.AbstractErosion#attachTo(hms.model.basin.sediment.AbstractErosion)
     */
    @Override
    public void attachTo(AbstractErosion source)
    {
        // Nothing is taken over from the source element.
        return;
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.AbstractErosion#computeFromRecords(java.util.List)
     */
    @Override
    public int computeFromRecords(final List<ParsedLine> records)
    {
        // Reports zero errors because there are no records to check.
        return 0;
    }

    @Override
    public void setActive(final boolean flag)
    {
        // The active flag is ignored for 'None'.
        return;
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.AbstractErosion#getCount()
     */
    @Override
    public int getCount()
    {
        // Uses a fresh, empty builder on each call, so the count depends only on computeErosion
        // and not on earlier state.
        final ErosionSeriesBuilder builder = new ErosionSeriesBuilder();
        return computeErosion(builder);
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.AbstractErosion#writeSummary(java.io.PrintWriter)
     */
    @Override
    public void writeSummary(final PrintWriter pw)
    {
        pw.println();
        pw.println("     Erosion: " + getErosionMethod().toString());
    }

    /**
     * Do nothing. There is no series record for 'None' type erosion.
     *
     * @param data Param records
     *
     * 
     */
    @Override
    public void loadRecords(final List<ParsedLine> data)
    {
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.AbstractErosion#getTimeSeriesList()
     */
    @Override
    public List<HmsTimeSeries> getTimeSeriesList()
    {
        // Returns a new empty list on each call, so callers may change it without effect here.
        return new ArrayList<HmsTimeSeries>();
    }

    /**
     * Reset the data
     */
    @Override
    public void reset()
    {
        // Only the mass accumulator is replaced; nothing else is kept for this method.
        accumulator = new MassAccumulator();
    }

    /**
     * Not supported for 'None' type erosion.
     */
    @Override
    void attachOutput(Parameter<?> source)
    {
        // Callers must not attach output to a 'None' element, or this throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Get the default parameter value
     */
    @Override
    public ParameterValue computeDefault()
    {
        // The default is a plain new ParameterValue.
        return new ParameterValue();
    }


}
