/*
 * Keeps the saved results of one ensemble analysis: for each analysis point, a list of time series
 * and statistic entries that each name a DSS file and a pathname. The constructor loads the
 * analysis's XML results file if one exists, rebuilding points through addTimeSeries and
 * addStatistic, which create a point on first use and mark the store dirty. save writes the
 * analysis name, the execution time and every point back to that file, and flush calls it only
 * while the store is dirty. Loading, adding, clearing through clearAll and writing points hold the
 * inherited lock. Unlike the element-state stores it extends, it creates no element states.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DataFiles extends ElementStateStore {
   private static final Logger LOG = Logger.getLogger(DataFiles.class.getName());
   /**
    * This is the ensemble which was used to generate these results.
    */
   private EnsembleAnalysis analysis;
   /**
    * The set of points which have been analyzed.
    */
   private final List<AnalysisPointResults> points;


   /**
    * The points list must exist before load runs, since load fills it; a missing or unreadable
    * file leaves it empty.
    */
   public DataFiles(EnsembleAnalysis ensembleAnalysis) {
      super(ensembleAnalysis);

      analysis = ensembleAnalysis;

      points = new ArrayList<>();

      load();
   }

   private List<AnalysisPointResults> getPoints() {
      return points;
   }

   /**
    * Scans the points in order, comparing names with the data collator rather than String.equals,
    * and returns the first match or null. addTimeSeries and addStatistic treat null as the sign
    * that a new point is needed.
    */
   protected AnalysisPointResults findPoint(String pointName) {
      AnalysisPointResults propPoint = null;

      List<AnalysisPointResults> pointList = getPoints();
      for (AnalysisPointResults point : pointList) {
         if (DataUtil.getCollator().equals(pointName, point.getName())) {
            propPoint = point;
            break;
         }
      }
      return propPoint;
   }

   /**
    * Ignores a point whose name is collator-equal to one already held, so each name is stored at
    * most once.
    */
   private void addPoint(AnalysisPointResults propPoint) {
      List<AnalysisPointResults> pointList = getPoints();

      for (AnalysisPointResults point : pointList) {
         if (DataUtil.getCollator().equals(propPoint.getName(), point.getName())) {
            return;
         }
      }
      pointList.add(propPoint);
   }

   @Override
   protected String getFilePrefix() {
      return analysis.getName();
   }

   @Override
   protected ComputeType getRunType() {
      return ComputeType.ENSEMBLE_ANALYSIS;
   }

   /**
    * Returns null for every element because the store keeps analysis points rather than element
    * states; createElement below does the same.
    */
   @Override
   protected SimulationResult createState(BasinElement2 element) {
      return null;
   }

   /** The store holds point series, not element states, so a refresh leaves it as it is. */
   @Override
   public void onRefreshed() {
   }

   @Override
   public void writeResults() {
      save();
   }

   /**
    * The execution time is read from the analysis on every save, stored on this store, and written
    * as UTC text; load reads it back and converts it to local time. The dirty flag is cleared only
    * after the file is written, so after a failed write flush will try again.
    */
   @Override
   public void save() {
      Element root = new Element("EnsembleAnalysisResults");
      Document doc = new Document(root);

      Element e = new Element("Analysis");

      e.setAttribute("name", analysis.getName());
      root.addContent(e);

      setExecutionTime(analysis.getLastExecution());

      Element timeElem = new Element("ExecutionTime");
      String timeString = FileUtil.toUtcTime(getExecutionTime()).dateAndTime(4);
      timeElem.addContent(timeString);
      e.addContent(timeElem);

      // Now write all the points.

      writePoints(root);

      String fileName = getFileName();
      String fileNamePath = FileUtil.joinPath(DataUtil.getResultsDir(), fileName);

      try (Writer writer = new FileWriter(fileNamePath)) {
         XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

         outputter.output(doc, writer);

         setDirty(false);
      } catch (IOException ex) {
         LOG.log(Level.WARNING, ex, ex::getMessage);
      }
   }

   /**
    * Holds the lock while walking the points, so an add or a clear from another thread cannot
    * change the list mid-iteration. Each point becomes an AnalysisPoint element carrying the
    * point's name. The point's writeXml leaves out entries that have no pathname or no type.
    */
   private void writePoints(Element parent) {
      lock.lock();
      try {
         List<AnalysisPointResults> pointList = getPoints();
         for (AnalysisPointResults point : pointList) {
            Element e = new Element("AnalysisPoint");

            e.setAttribute("name", point.getName());
            point.writeXml(e);
            parent.addContent(e);
         }
      } finally {
         lock.unlock();
      }
   }

   /**
    * The name is "EA_" plus the analysis name, passed with the ".results" extension to
    * buildSafeFileName; with qualified true it is joined onto the results directory. getFileName
    * uses the unqualified form, and save and load join the directory themselves.
    */
   public static String buildPath(final String analysisName, final boolean qualified) {
      String path = FileUtil.buildSafeFileName("EA_" + analysisName, ".results");

      if (qualified) {
         path = FileUtil.joinPath(DataUtil.getResultsDir(), path);
      }
      return path;
   }

   public static String resolvePath(final String analysisName, final boolean qualified) {
      return buildPath(analysisName, qualified);
   }

   @Override
   public String getFileName() {
      return buildPath(analysis.getName(), false);
   }

   @Override
   protected SimulationResult createElement(ElementType type, String elementName) {
      return null;
   }

   /**
    * Does not take the lock; load calls it while already holding the lock, and clearAll wraps it
    * in the lock. Marking the store dirty makes the next flush write an empty point list.
    */
   public void reset() {
      points.clear();
      setDirty(true);
   }

   public void clearAll() {
      lock.lock();
      try {
         reset();
      } finally {
         lock.unlock();
      }
   }

   public void clearCache() {
      clearAll();
   }

   /** Writes the points when they changed since the last write. */
   public void flush() {
      if (isDirty()) {
         save();
      }
   }

   /**
    * An absent file returns early with the points untouched. A read or parse failure logs and also
    * returns before reset, so the existing points survive. Only after a successful parse are the
    * points cleared and rebuilt and the dirty flag cleared, since the store then matches the file.
    */
   @Override
   protected void load() {
      lock.lock();
      try {
         final String fileName = getFileName();
         final String resultsPath = FileUtil.joinPath(DataUtil.getResultsDir(), fileName);
         final SAXBuilder builder = new SAXBuilder();
         // Results files never carry a DOCTYPE; refusing one keeps external entities out.
         builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

         if (!new File(resultsPath).exists()) {
            return;
         }

         Document doc;
         FileReader reader = null;

         try {
            reader = new FileReader(resultsPath);
            doc = builder.build(reader);
         } catch (JDOMException | IOException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
            return;
         } finally {
            if (reader != null) {
               try {
                  reader.close();
               } catch (IOException e) {
                  LOG.log(Level.WARNING, e, e::getMessage);
               }
            }
         }

         reset();

         if (doc != null) {
            Element root = doc.getRootElement();
            Element e = root.getChild("Analysis");
            if (e != null) {
               final String analysisName = e.getAttributeValue("name");

               if (analysisName != null) {
                  // The analysis reference is replaced by the project's ensemble of the saved
                  // name; loadPoints looks up points in this analysis.
                  analysis = ProjectDataRegistry.getProject().getEnsembleAnalysisManager().findEnsemble(analysisName);
               }
               final String timeString = e.getChildText("ExecutionTime");
               if (timeString != null) {
                  // The stored text is the UTC time written by save, so it is converted back to
                  // local time.
                  HecTime time = new HecTime(10);
                  time.set(timeString);
                  setExecutionTime(FileUtil.toLocalTime(time));
               }
            }
            loadPoints(root);
         }
         setDirty(false);
      } finally {
         lock.unlock();
      }
   }

   /**
    * Points that the analysis no longer has are skipped, so their saved entries are missing from
    * the next save.
    */
   private void loadPoints(Element root) {
      List<Element> pointList = root.getChildren("AnalysisPoint");

      if (pointList == null) {
         return;
      }
      if (pointList.size() < 1) {
         return;
      }

      for (Element e : pointList) {
         final String pointName = e.getAttributeValue("name");
         hms.model.ensemble.AnalysisPoint point = analysis.findPoint(pointName);

         if (point == null) {
            continue;
         }

         List<Element> timeSeriesList = e.getChildren("TimeSeries");

         for (Element eTs : timeSeriesList) {

            Element et = eTs.getChild("TimeSeriesType");
            final String tstypeString = et.getAttributeValue("type");
            SeriesType seriesType = SeriesType.create(SeriesKind.parse(tstypeString));
            final String modiferString = et.getAttributeValue("modifier");

            // A missing or empty modifier leaves the series state as SeriesType.create set it; the
            // writer omits this attribute for unmodified series.
            if (modiferString != null) {
               if (modiferString.length() > 0) {
                  seriesType.setState(hms.model.data.StatisticType.fromInternalName(modiferString));
               }
            }
            seriesType.setText(et.getAttributeValue("displayString"));

            final String units = et.getAttributeValue("units");

            String fileName = eTs.getChildText("DssFileName");
            // The entries' writeXml saves the file name with the working directory stripped, so it
            // is resolved against that directory here.
            String fullPath = resolveDssPath(DataUtil.getWorkingDir(), fileName);


            String pathName = eTs.getChildText("DssPathname");

            // Runs while load holds the lock, so addTimeSeries takes the same lock again; the
            // dirty mark it sets is undone by setDirty(false) after loading.
            addTimeSeries(point, seriesType, units, fullPath, pathName);
         }

         List<Element> statList = e.getChildren("Statistic");

         for (Element eTs : statList) {

            Element et = eTs.getChild("StatisticType");
            final String statGroupString = et.getAttributeValue("type");

            StatisticType statType = StatisticType.fromInternalName(statGroupString);
            final String units = et.getAttributeValue("units");

            String fileName = eTs.getChildText("DssFileName");
            String fullPath = resolveDssPath(DataUtil.getWorkingDir(), fileName);

            String pathName = eTs.getChildText("DssPathname");

            addStatistic(point, statType, units, fullPath, pathName);

         }
      }
   }

   /**
    * Creates the point on first use, keyed by a collator-equal name, then appends an entry without
    * checking for an equal one, so adding the same series twice stores it twice. The entry gets a
    * new SeriesType built from the given one.
    */
   public void addTimeSeries(hms.model.ensemble.AnalysisPoint point, SeriesType seriesType, String units, String fileName, String pathname) {
      lock.lock();
      try {
         AnalysisPointResults propPoint = findPoint(point.getName());

         if (propPoint == null) {
            propPoint = new AnalysisPointResults(point);
            addPoint(propPoint);

         }
         TimeSeriesEntry entry = new TimeSeriesEntry();

         entry.setTimeSeriesType(new SeriesType(seriesType));
         entry.setUnits(units);
         entry.setDssFileName(fileName);
         entry.setDssPathname(pathname);
         propPoint.addTimeSeries(entry);
         setDirty(true);
      } finally {
         lock.unlock();
      }
   }

   /**
    * Follows the same steps as addTimeSeries, but for statistics; the statistic type is stored as
    * given.
    */
   public void addStatistic(hms.model.ensemble.AnalysisPoint point, StatisticType statType, String units, String fileName, String pathname) {
      lock.lock();
      try {
         AnalysisPointResults propPoint = findPoint(point.getName());

         if (propPoint == null) {
            propPoint = new AnalysisPointResults(point);
            addPoint(propPoint);
         }
         StatisticEntry entry = new StatisticEntry();

         entry.setStatisticType(statType);
         entry.setUnits(units);
         entry.setDssFileName(fileName);
         entry.setDssPathname(pathname);
         propPoint.addStatistic(entry);
         setDirty(true);
      } finally {
         lock.unlock();
      }
   }

}
