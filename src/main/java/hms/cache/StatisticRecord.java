package hms.cache;

import hms.model.data.DataUtil;
import hms.model.data.summary.StatisticType;
import hms.util.FileUtil;

import org.jdom.Element;

/**
 * The Class StatisticRecord.
 */
class StatisticRecord {
  
  /** The dss file name. */
  private String dssFileName = "";
  
  /** The dss pathname. */
  private String dssPathname = "";
  
  /** The statistic. */
  private StatisticType statistic = null;
  
  /** The units. */
  private String units = "";

  /**
   * Instantiates a new statistic record.
   */
  protected StatisticRecord() { }

  /**
   * Gets the statistic.
   *
   * @return the statistic
   */
  public StatisticType getStatistic() {
    return statistic;
  }

  /**
   * Sets the statistic.
   *
   * @param statistic the new statistic
   */
  protected void setStatistic(StatisticType statistic) {
    this.statistic = statistic;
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
   * Write xml.
   *
   * @param root the root
   */
  protected void writeXml(Element root) {
    // if no statistic defined or no dss pathname available, there is no 
    // data worth writing
    if (statistic == null || dssPathname.length() < 1) {
      return;
    }

    // write sample record
    Element sample = new Element("Statistic");
    
    Element parameterTypeElement = new Element ("StatisticType");
    StatisticType type = getStatistic();
    // The type is written in its toString form with its display name beside it. Units are always
    // written and stay empty when never set.
    parameterTypeElement.setAttribute("type", type.toString());
    parameterTypeElement.setAttribute("displayString", type.getDisplayName());
    parameterTypeElement.setAttribute("units", getUnits());
    sample.addContent(parameterTypeElement);

    Element tempElem = new Element("DssFileName");
    String filename = this.getDssFileName();
    String wdir = DataUtil.getWorkingDir();
    // The file name is stored relative to the working directory, in the same form ParamSample and
    // TimeSeriesRecord use.
    tempElem.addContent(FileUtil.stripParentPath(wdir, filename));
    sample.addContent(tempElem);

    tempElem = new Element("DssPathname");
    tempElem.addContent(getDssPathname());
    sample.addContent(tempElem);

    root.addContent(sample);
  }
}
