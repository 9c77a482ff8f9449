package hms.cache;

import hms.model.data.DataUtil;
import hms.model.data.SeriesKind;
import hms.model.data.StatisticType;
import hms.model.data.SeriesType;
import hms.util.FileUtil;

import org.jdom.Element;

/**
 * The Class TimeSeriesRecord.
 */
class TimeSeriesRecord {
   
  /** The dss file name. */
  private String dssFileName = "";
  
  /** The dss pathname. */
  private String dssPathname = "";
  
  /** The time series type. */
  private SeriesType timeSeriesType = SeriesType.create(SeriesKind.UNKNOWN);
  
  /** The units. */
  private String units = "";

  /**
   * Instantiates a new time series record.
   */
  protected TimeSeriesRecord() { }

  /**
   * Gets the time series type.
   *
   * @return the time series type
   */
  public SeriesType getTimeSeriesType() {
    // Defaults to a series of UNKNOWN kind, which writeXml treats as unset and skips.
    return timeSeriesType;
  }

  /**
   * Sets the time series type.
   *
   * @param timeSeriesType the new time series type
   */
  protected void setTimeSeriesType(SeriesType timeSeriesType) {
    this.timeSeriesType = timeSeriesType;
  }

  /**
   * Gets the units.
   *
   * @return the units
   */
  public String getUnits() {
    return units;
  }

  /**
   * Sets the units.
   *
   * @param units the new units
   */
  protected void setUnits(String units) {
    this.units = units;
  }

  /**
   * Gets the dss file name.
   *
   * @return the dss file name
   */
  public String getDssFileName() {
    return dssFileName;
  }

  /**
   * Sets the dss file name.
   *
   * @param dssFileName the new dss file name
   */
  protected void setDssFileName(String dssFileName) {
    this.dssFileName = dssFileName;
  }

  /**
   * Gets the dss pathname.
   *
   * @return the dss pathname
   */
  public String getDssPathname() {
    return dssPathname;
  }

  /**
   * Sets the dss pathname.
   *
   * @param dssPathname the new dss pathname
   */
  protected void setDssPathname(String dssPathname) {
    this.dssPathname = dssPathname;
  }

  /**
   * Reads a record as writeXml writes it; the file name is resolved against the working
   * directory through the store.
   */
  static TimeSeriesRecord fromXml(Element sample, ElementStateStore store) {
    Element typeElem = sample.getChild("TimeSeriesType");
    SeriesType type = SeriesType.create(SeriesKind.parse(typeElem.getAttributeValue("type")));
    String modifier = typeElem.getAttributeValue("modifier");
    if (modifier != null && modifier.length() > 0) {
      type.setState(StatisticType.fromInternalName(modifier));
    }
    type.setText(typeElem.getAttributeValue("displayString"));
    TimeSeriesRecord record = new TimeSeriesRecord();
    record.setTimeSeriesType(type);
    record.setUnits(typeElem.getAttributeValue("units"));
    record.setDssFileName(store.resolveDssPath(DataUtil.getWorkingDir(), sample.getChildText("DssFileName")));
    record.setDssPathname(sample.getChildText("DssPathname"));
    return record;
  }

  /**
   * Write xml.
   *
   * @param root the root
   */
  protected void writeXml(Element root) {
    // if no time series type defined or no dss pathname available, there is no 
    // data worth writing
    if (timeSeriesType.equals(SeriesType.create(SeriesKind.UNKNOWN)) || dssPathname.length() < 1) {
      return;
    }

    // write sample record
    Element sample = new Element("TimeSeries");
    
    Element parameterTypeElement = new Element ("TimeSeriesType");
    SeriesType type = getTimeSeriesType();
    // Only the kind goes into the type attribute. The modifier is written separately below.
    parameterTypeElement.setAttribute("type", type.getType().toString());
    StatisticType state = type.getState();
    // The modifier attribute is left out for UNMODIFIED, so a reader should treat a missing
    // attribute as unmodified.
    if (!state.equals(StatisticType.UNMODIFIED)) {
      parameterTypeElement.setAttribute("modifier", state.toString());
    }
    parameterTypeElement.setAttribute("displayString", type.getText());
    parameterTypeElement.setAttribute("units", getUnits());
    sample.addContent(parameterTypeElement);

    Element tempElem = new Element("DssFileName");
    String filename = this.getDssFileName();
    String wdir = DataUtil.getWorkingDir();
    // The file name is stored relative to the working directory.
    tempElem.addContent(FileUtil.stripParentPath(wdir, filename));
    sample.addContent(tempElem);

    tempElem = new Element("DssPathname");
    tempElem.addContent(getDssPathname());
    sample.addContent(tempElem);

    root.addContent(sample);
  }
}
