/*
 * Describes where one time series is stored in a DSS file, through its type, file name and
 * pathname, and saves these to and restores them from a TimeSeries XML element. writeXml stores
 * the file name relative to the project directory, and readXml turns it back into a full path
 * through resolveDssPath.
 */
package hms.cache;

import hms.model.data.DataUtil;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;

import java.io.File;

import org.jdom.Element;

public class TimeSeriesElement {

  private String dssFileName = "";
  private String dssPathname = "";
  private SeriesType timeSeriesType = SeriesType.create(SeriesKind.UNKNOWN);

  protected TimeSeriesElement() {
    super();
  }

  protected String getDssFileName() {
    return dssFileName;
  }

  protected void setDssFileName(String fileName) {
    this.dssFileName = fileName;
  }

  protected String getDssPathname() {
    return dssPathname;
  }

  protected void setDssPathname(String pathname) {
    this.dssPathname = pathname;
  }

  protected SeriesType getTimeSeriesType() {
    return timeSeriesType;
  }

  protected void setTimeSeriesType(SeriesType seriesType) {
    this.timeSeriesType = seriesType;
  }

  /**
   * Writes the type's kind and display text as attributes, the file name relative to the project
   * directory, and the pathname, then appends the whole TimeSeries element to parent.
   */
  public void writeXml(Element parent) {
    Element tsElement = new Element("TimeSeries");

    Element typeElement = new Element("TimeSeriesType");
    SeriesType type = getTimeSeriesType();
    typeElement.setAttribute("type", type.getKind().toString());
    typeElement.setAttribute("displayString", type.getText());
    tsElement.addContent(typeElement);

    Element fileElement = new Element("DssFileName");
    String fname = getDssFileName();
    fileElement.addContent(hms.util.FileUtil.getRelativePath(DataUtil.getProjectDirectory(), fname));
    tsElement.addContent(fileElement);

    Element pathElement = new Element("DssPathname");
    pathElement.addContent(this.getDssPathname());
    tsElement.addContent(pathElement);

    parent.addContent(tsElement);
  }

  protected void readXml(Element parent) {
    Element e;

    // A TimeSeriesType child must be present; the type is rebuilt from its kind and then given the
    // saved display text.
    e = parent.getChild("TimeSeriesType");
    String type = e.getAttributeValue("type");
    String displayString = e.getAttributeValue("displayString");
    SeriesType timeSeriesType = SeriesType.create(SeriesKind.parse(type));
    timeSeriesType.setText(displayString);
    this.setTimeSeriesType(timeSeriesType);

    // If DssFileName is missing, getChildText gives null and resolveDssPath stores an empty file
    // name.
    String relName = parent.getChildText("DssFileName");
    String dssFileName = resolveDssPath(DataUtil.getProjectDirectory(), relName);
    this.setDssFileName(dssFileName);

    this.setDssPathname(parent.getChildText("DssPathname"));

  }

  /**
   * Builds an absolute DSS path from a project-relative one, replacing only one separator style,
   * so a path with any backslash keeps its forward slashes. For example, "runs\a" becomes runs/a
   * on a slash-separated system, gains the dss extension and is resolved against the project
   * folder. If that file does not exist, the bare file name resolved in the project folder is
   * returned instead, whether or not it exists.
   */
  private String resolveDssPath(String projectFolder, String relPath) {

    String filepath = relPath;
    String dssFilename = "";
    // normalize path separators
    if (filepath != null) {
      String pSep = System.getProperty("file.separator");
      if (filepath.contains("\\")) {
        filepath = filepath.replace("\\", pSep);
      } else if (filepath.contains("/")) {
        filepath = filepath.replace("/", pSep);
      }
      // fix no ext
      if (filepath.toLowerCase().indexOf(".dss") < 0) {
        filepath = hms.util.FileUtil.addExtension(filepath, "dss");
      }
      dssFilename = hms.util.FileUtil.resolvePath(projectFolder, filepath);
      if (!new File(dssFilename).exists()) {
        dssFilename = hms.util.FileUtil.resolvePath(projectFolder, hms.util.FileUtil.getFileName(dssFilename));
      }
    }
    return dssFilename;
  }

}
