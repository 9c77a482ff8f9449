package hms.cache;

import hms.model.data.DataUtil;
import hms.model.data.summary.StatisticType;
import hms.util.FileUtil;

import org.jdom.Element;

/**
 * Reference to one statistic stored in DSS. The strings default to empty rather than null, so
 * writeXml's length check works on an entry whose setters were never called.
 */
public class StatisticEntry {
   private StatisticType statisticType = null;
   /**
    * The units of this statistic.
    */
   private String units = "";
   /**
    * The path to the DSS file which contains this data.
    */
   private String dssFileName = "";
   /**
    * the pathname of this statistic within the DSS file.
    */
   private String dssPathname = "";

   protected StatisticEntry() { }

   /**
    * This method returns the type of this statistic.
    *
    * @return the type of this statistic.
    */
   public StatisticType getStatisticType() {
      return statisticType;
   }

   protected void setStatisticType(StatisticType type) {
      statisticType = type;
   }
   /**
    * This method returns the units of the data in this statistic.
    *
    * @return The units of the data in this statistic.
    */
   public String getUnits() {
      return units;
   }

   protected void setUnits(String name) {
      units = name;
   }

   /**
    * This method returns the name of the DSS file which contains this
    * statistic.
    *
    * @return The name of the DSS file which contains this statistic.
    */
   public String getDssFileName() {
      return dssFileName;
   }

   protected void setDssFileName(String name) {
      dssFileName = name;
   }

   /**
    * This method returns the pathname of this statistic within the
    * DSS file.
    *
    * @return The pathname of this statistic within the DSS file.
    */
   public String getDssPathname() {
      return dssPathname;
   }

   protected void setDssPathname(String pathname) {
      dssPathname = pathname;
   }

   protected void writeXml(Element parent) {
      // Entries with no type or an empty pathname are never written. The pathname must not be null
      // here, or the length check throws.
      if ((statisticType == null) || (dssPathname.length() < 1)) {
         return;
      }

      Element e = new Element("Statistic");
      Element e2 = new Element("StatisticType");

      StatisticType type = getStatisticType();

      // Written with toString(). load() parses it with StatisticType.fromInternalName, so the two
      // forms must stay the same.
      e2.setAttribute("type", type.toString());
      e2.setAttribute("displayString",type.getDisplayName());
      e2.setAttribute("units", getUnits());
      e.addContent(e2);

      e2 = new Element("DssFileName");
      final String dssFileName = getDssFileName();
      // Stored relative to the working directory. DataFiles resolves it against the working
      // directory on load.
      e2.addContent(FileUtil.stripParentPath(DataUtil.getWorkingDir(), dssFileName));
      e.addContent(e2);

      e2 = new Element("DssPathname");
      e2.addContent(getDssPathname());
      e.addContent(e2);

      parent.addContent(e);
   }
}
