package hms.cache;

import hms.model.data.DataUtil;
import hms.model.data.SeriesKind;
import hms.model.data.StatisticType;
import hms.model.data.SeriesType;
import hms.util.FileUtil;

import org.jdom.Element;

/**
 * Reference to one time series stored in DSS. The UNKNOWN type marks an entry whose type was never
 * set, and writeXml skips such entries.
 */
public class TimeSeriesEntry {
    /**
     * The type of this time series.
     */
    private SeriesType timeSeriesType = SeriesType.create(SeriesKind.UNKNOWN);
    /**
     * The units of this time series.
     */
    private String units = "";
    /**
     * The path to the DSS file which contains this data.
     */
    private String dssFileName = "";
    /**
     * the pathname of this time series within the DSS file.
     */
    private String dssPathname = "";

    protected TimeSeriesEntry() {
    }

    /**
     * This method returns the type of this time series.
     *
     * @return the type of this time series.
     */
    public SeriesType getTimeSeriesType() {
        return timeSeriesType;
    }

    /**
     * This method returns the units of the data in this time series.
     *
     * @return The units of the data in this time series.
     */
    public String getUnits() {
        return units;
    }

    /**
     * This method returns the name of the DSS file which contains this
     * time series.
     *
     * @return The name of the DSS file which contains this time series.
     */
    public String getDssFileName() {
        return dssFileName;
    }

    /**
     * This method returns the pathname of this time series within the
     * DSS file.
     *
     * @return The pathname of this time series within the DSS file.
     */
    public String getDssPathname() {
        return dssPathname;
    }

    protected void setTimeSeriesType(SeriesType type) {
        timeSeriesType = type;
    }

    protected void setUnits(String name) {
        units = name;
    }

    protected void setDssFileName(String name) {
        dssFileName = name;
    }

    protected void setDssPathname(String pathname) {
        dssPathname = pathname;
    }

    protected void writeXml(Element parent) {
        // Entries still typed UNKNOWN, or with an empty pathname, are not written. The pathname
        // must not be null here, or the length check throws.
        if (timeSeriesType.equals(SeriesType.create(SeriesKind.UNKNOWN)) || (dssPathname.length() < 1)) {
            return;
        }
        Element e = new Element("TimeSeries");
        Element e2 = new Element("TimeSeriesType");
        SeriesType type = getTimeSeriesType();
        // Written as the kind's toString(). DataFiles reads it back through SeriesKind.parse, so
        // the two forms must stay the same.
        e2.setAttribute("type", type.getType().toString());
        StatisticType modifier = type.getState();
        // The attribute is omitted for UNMODIFIED. On load, a missing attribute leaves the default
        // state.
        if (!modifier.equals(StatisticType.UNMODIFIED)) {
            e2.setAttribute("modifier", modifier.toString());
        }
        e2.setAttribute("displayString", type.getText());
        e2.setAttribute("units", getUnits());
        e.addContent(e2);
        e2 = new Element("DssFileName");

        final String dssFileName = getDssFileName();

        // Stored relative to the working directory and resolved against it again on load.
        e2.addContent(FileUtil.stripParentPath(DataUtil.getWorkingDir(), dssFileName));
        e.addContent(e2);
        e2 = new Element("DssPathname");
        e2.addContent(getDssPathname());
        e.addContent(e2);
        parent.addContent(e);
    }
}
