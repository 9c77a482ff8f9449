/*
 * Fills specified-average precipitation for the interpolated method when there are no grid points.
 * fillTimeSeries returns at once if the execution time is past every subbasin's latest time, and
 * limits the gage store, when there is one, to the project's start and end. It then distributes
 * depth for each subbasin not yet past the execution time. The first nonzero result ends the run
 * before the store is refreshed.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hms.model.data.DataContext;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;

class SimplePrecipController extends SpecifiedAverageMethod
{
    public SimplePrecipController(MetModel parent, DataContext gages)
    {
        super(parent, gages);
    }

    @Override
    public int fillTimeSeries(List<SubbasinMet> subbasins, String fName)
    {
        Project2 project = getProject();
        HecTime endTime = project.getExecutionTime();
        if (endTime.isDefined() && endTime.greaterThan(getLatestTime(subbasins)))
            return 0;
        HecTime start = project.getStartTime();
        HecTime end = project.getEndTime();
        if (dataStore != null)
        {
            dataStore.applyStartTime(start);
            dataStore.applyEndTime(end);
        }
        List<SubbasinMet> grouped = new ArrayList<>();
        for (SubbasinMet sub : subbasins)
        {
            grouped.clear();
            grouped.add(sub);
            if (endTime.isDefined() && endTime.greaterThan(getLatestTime(grouped)))
                continue;
            // Each subbasin's series must be a SwitchableMetGage wrapping a
            // SpecifiedAveragePrecip, or the casts throw.
            SpecifiedAveragePrecip swp = (SpecifiedAveragePrecip)
                    ((SwitchableMetGage) sub.getPrecipitation()).getDelegate();
            int result = swp.distributeDepth(getModel().isMissingDataToDefault());
            if (result!=0)
                return result;
            Thread.yield();
        }
        if (dataStore != null)
            dataStore.refresh();
        return 0;
    }
}
