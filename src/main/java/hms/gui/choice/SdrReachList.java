/*
 * Offers exactly two localized labels, average first and time series second, loaded once per
 * class; no method maps the choice to another type.
 */
package hms.gui.choice;

import hms.Messages;
import hms.gui.dsspath.ComboBox;

import java.util.List;

public class SdrReachList extends ComboBox<String>
{
    private static final String averageLabel = Messages.get("Global_SedimentMuskingumSdrReach_Average");
    private static final String timeSeriesLabel = Messages.get("Global_SedimentMuskingumSdrReach_TimeSeries");

    public SdrReachList()
    {
        setItems(List.of(averageLabel, timeSeriesLabel));
    }
}
