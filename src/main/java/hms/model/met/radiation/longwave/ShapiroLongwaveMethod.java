/*
 * Long-wave radiation method that builds ShapiroLongwave models for met components and fills their
 * series ahead of lookups. createModel and copyModel name each model after its parent component.
 * computeAll calls prepareRun on the model of each SubbasinMet in the list. getValue then reads
 * the stored series through the basin's model, so computeAll must run before values are requested.
 * The method declares air temperature, cloud cover and dew point as its met inputs.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.SubbasinMet;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Shapiro method of calculating long wave radiation.
 */
public class ShapiroLongwaveMethod extends LongwaveRadiationMethod
{
    ShapiroLongwaveMethod(MetModel parent)
    {
        super(parent);
    }

    ShapiroLongwaveMethod(LongwaveRadiationMethod src, MetModel parent)
    {
        super(src, parent);
    }

    @Override
    public void setCount(int count)
    {
        // Overridden to be no-op. This method has no count.
    }

    @Override
    public LongwaveMethod getMethodType()
    {
        return LongwaveMethod.SHAPIRO_LONGWAVE;
    }

    @Override
    public boolean isStormBased()
    {
        return true;
    }

    @Override
    public boolean isUsingAllGages()
    {
        return true;
    }

    @Override
    public AbstractLongwaveMethod createModel(MetComponent parent)
    {
        ShapiroLongwave m = new ShapiroLongwave(parent, getUnitSystem());
        m.setName(parent.getName());
        return m;
    }

    @Override
    public AbstractLongwaveMethod copyModel(AbstractLongwaveMethod src, MetComponent parent)
    {
        // The cast needs src to be a ShapiroLongwave; any other AbstractLongwaveMethod throws
        // ClassCastException here.
        ShapiroLongwave m = new ShapiroLongwave((ShapiroLongwave) src, parent);
        m.setName(parent.getName());
        return m;
    }

    @Override
    public final Set<MetComponentType2> getMetTypes()
    {
        Set<MetComponentType2> set = new HashSet<>();
        set.add(MetComponentType2.AIR_TEMPERATURE);
        set.add(MetComponentType2.CLOUD_COVER);
        set.add(MetComponentType2.DEW_POINT);
        return set;
    }

    @Override
    public void computeAll(List<? extends MetComponent> list, String text, Set<MetComponentType2>  types)
    {
        Project2 project = getProject();
        HecTime time = project.getExecutionTime();
        // When the execution time is defined and later than the latest time of the whole list,
        // nothing is prepared at all.
        if (time.isDefined() && time.greaterThan(getLatestTime(list)))
            return;
        List<MetComponent> items = new ArrayList<>();
        for (MetComponent unit : list)
        {
            if (unit instanceof SubbasinMet elementUnit)
            {
                // The one-element list is reused so getLatestTime checks each unit on its own; a
                // unit past the execution time is skipped while the rest are still prepared.
                items.clear();
                items.add(unit);
                if (time.isDefined() && time.greaterThan(getLatestTime(items)))
                    continue;
                ((ShapiroLongwave) elementUnit.getLongwaveRadiation()).prepareRun(project);
            }
        }
        Thread.yield();
    }

    @Override
    public double getValue(Element2 subbasin, TimeStep ts)
    {
        // The model is found by basin name; a basin with no model gives NaN rather than an
        // exception.
        AbstractLongwaveMethod localModel = getElement(subbasin.getBasin().getName());
        if (localModel != null)
            return localModel.getRadiation(ts);
        return Double.NaN;
    }

    @Override
    public void loadRecords(DataSource2  dataSource)
    {
        // Nothing to do.
    }

    @Override
    public void readParameters(List<ParsedLine> list)
    {
        // Notifications stay off while lines are applied and are turned on again after the loop.
        setNotificationsEnabled(false);
        readBaseProperties(list);
        for (ParsedLine pl : list)
        {
            if (pl.used)	continue;
            if (pl.key == null || pl.key.length() < 1)
            {
                // Null or empty keys are marked used so they are not left over as unread lines.
                pl.used = true;
                continue;
            }
            else if (pl.key.equalsIgnoreCase("End"))
            {
                pl.used = true;
                // Lines after "End" stay unused and remain for later readers of the same list.
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    @Override
    public int writeParameters(PrintWriter out)
    {
        super.writeParameters(out);
        // This closing "End:" line is what readParameters stops at.
        out.println("End:");
        return 0;
    }
}
