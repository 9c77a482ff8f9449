package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Results store for one depth-area analysis. Element results are kept per analysis point, since
 * the same element is computed once for every point downstream of it. The store lives in its own
 * directory under the results directory, which the analysis checks to know whether output survives.
 */
public class ResultStore extends ElementStateStore {
   private static final Logger LOG = Logger.getLogger(ResultStore.class.getName());

   private final DepthAreaAnalysis analysis;

   /** Element results of each point, keyed by the point name, in the order points were stored. */
   private final Map<String, List<SimulationResult>> points;

   /** True once the file was read or results were stored. */
   private boolean loaded;

   /** The F part of the point whose results are read from the file. */
   private String reading;

   public ResultStore(DepthAreaAnalysis depthAreaAnalysis) {
      super(depthAreaAnalysis);
      analysis = depthAreaAnalysis;
      points = new LinkedHashMap<>();
      load();
   }

   /**
    * The directory of the analysis results: "DA_" plus the analysis name made safe for a file name.
    * When fullPath is true, the results directory is prepended.
    */
   public static String getDirectory(String analysisName, boolean fullPath) {
      String path = FileUtil.buildSafeFileName("DA_" + analysisName, "");
      if (fullPath) {
         path = FileUtil.joinPath(DataUtil.getResultsDir(), path);
      }
      return path;
   }

   /** The results file, relative to the results directory. */
   @Override
   public String getFileName() {
      String name = analysis.getName();
      return getDirectory(name, false) + File.separator + FileUtil.buildSafeFileName("DA_" + name, ".results");
   }

   @Override
   protected String getDirectory() {
      return DataUtil.getResultsDir();
   }

   /** Drops the results with the last execution: memory and results file. */
   public void dispose() {
      lock.lock();
      try {
         points.clear();
         getElements().clear();
         loaded = false;
         deleteFile();
         setDirty(false);
      } finally {
         lock.unlock();
      }
   }

   public boolean isLoaded() {
      return loaded;
   }

   public boolean isModified() {
      return isDirty();
   }

   private List<SimulationResult> pointList(String pointName, boolean create) {
      for (Map.Entry<String, List<SimulationResult>> entry : points.entrySet()) {
         if (DataUtil.nameComparator().equals(pointName, entry.getKey())) {
            return entry.getValue();
         }
      }
      if (!create) {
         return null;
      }
      List<SimulationResult> list = new ArrayList<>();
      points.put(pointName, list);
      return list;
   }

   private static SimulationResult find(List<SimulationResult> list, String elementName) {
      if (list != null) {
         for (SimulationResult result : list) {
            if (DataUtil.nameComparator().equals(elementName, result.getName())) {
               return result;
            }
         }
      }
      return null;
   }

   /** The stored result of the element computed for the point, or null. */
   public SimulationResult findResult(String pointName, String elementName) {
      lock.lock();
      try {
         return find(pointList(pointName, false), elementName);
      } finally {
         lock.unlock();
      }
   }

   /** The result of the named element computed for the point whose records take the F part. */
   @Override
   public SimulationResult findElement(String elementName, String fPart) {
      lock.lock();
      try {
         for (List<SimulationResult> list : points.values()) {
            SimulationResult result = find(list, elementName);
            if (result != null && result.getFPart().equals(fPart)) {
               return result;
            }
         }
         return null;
      } finally {
         lock.unlock();
      }
   }

   /** A copy of the time the element was computed for the point; undefined when there is none. */
   public HecTime getTimeFor(String pointName, String elementName) {
      SimulationResult result = findResult(pointName, elementName);
      return result != null ? new HecTime(result.getTime()) : new HecTime(10);
   }

   public HecTime lookup(String pointName, String elementName) {
      return getTimeFor(pointName, elementName);
   }

   /**
    * Takes the results of every element of the point as computed at the given time. A result of
    * the wrong element type is rebuilt.
    */
   public void store(AnalysisPoint point, HecTime time) {
      store(point, null, time);
   }

   public void store(AnalysisPoint point, hms.model.basin.BasinModel2 computed, HecTime time) {
      lock.lock();
      try {
         List<SimulationResult> list = pointList(point.getName(), true);
         for (BasinElement2 pointElement : point.getElements()) {
            BasinElement2 element = computed == null ? pointElement : computed.getElement(pointElement.getName());
            SimulationResult result = find(list, element.getName());
            if (result != null && !element.getElementType().equals(result.getElementType())) {
               list.remove(result);
               result = null;
            }
            if (result == null) {
               result = createElement(analysis.getName(), element, point.getPath());
               list.add(result);
            }
            result.update(element, time);
         }
         loaded = true;
         setDirty(true);
      } finally {
         lock.unlock();
      }
   }

   /** Keeps only the results of the named elements for the point. */
   public void setPointElements(String pointName, List<String> elementNames) {
      lock.lock();
      try {
         List<SimulationResult> list = pointList(pointName, true);
         for (SimulationResult result : new ArrayList<>(list)) {
            boolean keep = false;
            for (String name : elementNames) {
               if (DataUtil.nameComparator().equals(name, result.getName())) {
                  keep = true;
                  break;
               }
            }
            if (!keep) {
               list.remove(result);
               setDirty(true);
            }
         }
      } finally {
         lock.unlock();
      }
   }

   public SimulationResult removePointElement(String pointName, String elementName) {
      lock.lock();
      try {
         List<SimulationResult> list = pointList(pointName, false);
         SimulationResult result = find(list, elementName);
         if (result != null) {
            list.remove(result);
            setDirty(true);
         }
         return result;
      } finally {
         lock.unlock();
      }
   }

   /** Removes the element from the store and from every point; also drops a point of that name. */
   @Override
   public SimulationResult removeElement(String elementName) {
      lock.lock();
      try {
         SimulationResult removed = super.removeElement(elementName);
         for (String pointName : new ArrayList<>(points.keySet())) {
            SimulationResult result = removePointElement(pointName, elementName);
            if (result != null) {
               removed = result;
            }
            if (DataUtil.nameComparator().equals(pointName, elementName)) {
               points.remove(pointName);
               setDirty(true);
            }
         }
         return removed;
      } finally {
         lock.unlock();
      }
   }

   /** Writes the store when it holds changes not yet on disk. */
   public void flush() {
      if (isDirty()) {
         save();
      }
   }

   @Override
   public void writeResults() {
      save();
   }

   @Override
   public void save() {
      Element root = new Element("DepthAreaResults");
      Document doc = new Document(root);

      Element e = new Element("Analysis");
      e.setAttribute("name", analysis.getName());
      root.addContent(e);

      setExecutionTime(analysis.getLastExecution());
      Element timeElem = new Element("ExecutionTime");
      timeElem.addContent(FileUtil.toUtcTime(getExecutionTime()).dateAndTime(4));
      root.addContent(timeElem);

      lock.lock();
      try {
         for (Map.Entry<String, List<SimulationResult>> entry : points.entrySet()) {
            Element pointElem = new Element("AnalysisPoint");
            pointElem.setAttribute("name", entry.getKey());
            for (SimulationResult result : entry.getValue()) {
               result.writeXml(pointElem);
            }
            root.addContent(pointElem);
         }
      } finally {
         lock.unlock();
      }

      File file = new File(FileUtil.joinPath(DataUtil.getResultsDir(), getFileName()));
      file.getParentFile().mkdirs();
      try (Writer writer = new FileWriter(file)) {
         new XMLOutputter(Format.getPrettyFormat()).output(doc, writer);
         setDirty(false);
      } catch (IOException ex) {
         LOG.log(Level.WARNING, ex, ex::getMessage);
      }
   }

   /** A missing or unreadable file leaves the store as it was. */
   @Override
   protected void load() {
      lock.lock();
      try {
         File file = new File(FileUtil.joinPath(DataUtil.getResultsDir(), getFileName()));
         if (!file.exists()) {
            return;
         }
         SAXBuilder builder = new SAXBuilder();
         builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         Document doc;
         try (FileReader reader = new FileReader(file)) {
            doc = builder.build(reader);
         } catch (JDOMException | IOException ex) {
            LOG.log(Level.WARNING, ex, ex::getMessage);
            return;
         }
         points.clear();
         Element root = doc.getRootElement();
         String value = root.getChildText("ExecutionTime");
         if (value != null) {
            HecTime time = new HecTime(10);
            time.set(value);
            setExecutionTime(FileUtil.toLocalTime(time));
         }
         for (Object child : root.getChildren("AnalysisPoint")) {
            Element pointElem = (Element) child;
            reading = analysis.getRecordPathname() + ">" + FileUtil.sanitizeName(pointElem.getAttributeValue("name"));
            readElements(pointElem, pointList(pointElem.getAttributeValue("name"), true));
         }
         loaded = true;
         setDirty(false);
      } finally {
         lock.unlock();
      }
   }

   @Override
   protected SimulationResult createState(BasinElement2 element) {
      return createElement(analysis.getName(), element, analysis.getName());
   }

   /** A result read from the file takes the F part of its point's records. */
   @Override
   protected SimulationResult createElement(ElementType type, String elementName) {
      return createElement(analysis.getName(), type, elementName, reading);
   }

   /** The results span the analysis' time window (the junction graph lays its time axis over it). */
   @Override
   public HecTime getStartTime() {
      return analysis.getStartTime();
   }

   @Override
   public HecTime getEndTime() {
      return analysis.getEndTime();
   }

   @Override
   public void onRefreshed() {
      loaded = true;
      writeResults();
   }

   @Override
   protected String getFilePrefix() {
      return analysis.getName();
   }

   @Override
   protected ComputeType getRunType() {
      return ComputeType.DEPTH_AREA;
   }
}
