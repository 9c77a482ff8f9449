package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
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

/**
 * Results cache for one frequency analysis. Each ordinate computes the same elements for its own
 * event (AEP), so element results are kept per event. One cache holds one analysis, where an
 * element and an event identify a result; the first key of the lookups names the ordinate's
 * owner, which callers give in different forms (analysis, met model or outlet element), so only
 * the element and the event are matched.
 */
public class DataCache extends ElementStateStore {
   private static final Logger LOG = Logger.getLogger(DataCache.class.getName());

   private final FrequencyAnalysis analysis;

   /** The element results of one event. */
   private static final class EventResults {
      final String event;
      final List<SimulationResult> results = new ArrayList<>();

      EventResults(String event) {
         this.event = event;
      }
   }

   private final List<EventResults> events;

   /** The F part of the event whose results are read from the file. */
   private String reading;

   public DataCache(FrequencyAnalysis frequencyAnalysis) {
      super(frequencyAnalysis);
      analysis = frequencyAnalysis;
      events = new ArrayList<>();
      load();
   }

   /**
    * "FA_" plus the analysis name, made safe for a file name with a ".results" suffix. When
    * fullPath is true, the results directory is prepended.
    */
   public static String getCacheFileName(String analysisName, boolean fullPath) {
      String path = FileUtil.buildSafeFileName("FA_" + analysisName, ".results");
      if (fullPath) {
         path = FileUtil.joinPath(DataUtil.getResultsDir(), path);
      }
      return path;
   }

   @Override
   public String getFileName() {
      return getCacheFileName(analysis.getName(), false);
   }

   @Override
   protected String getDirectory() {
      return DataUtil.getResultsDir();
   }

   public boolean isModified() {
      return isDirty();
   }

   private EventResults eventResults(String event, boolean create) {
      for (EventResults item : events) {
         if (DataUtil.nameComparator().equals(event, item.event)) {
            return item;
         }
      }
      if (!create) {
         return null;
      }
      EventResults item = new EventResults(event);
      events.add(item);
      return item;
   }

   private static SimulationResult find(EventResults item, String elementName) {
      if (item != null) {
         for (SimulationResult result : item.results) {
            if (DataUtil.nameComparator().equals(elementName, result.getName())) {
               return result;
            }
         }
      }
      return null;
   }

   /** The stored result of the element for the event, or null. */
   public SimulationResult findRecord(String owner, String elementName, String event) {
      lock.lock();
      try {
         return find(eventResults(event, false), elementName);
      } finally {
         lock.unlock();
      }
   }

   public SimulationResult getResult(String owner, String elementName, String event) {
      return findRecord(owner, elementName, event);
   }

   public SimulationResult lookup(String owner, String elementName, String event) {
      return findRecord(owner, elementName, event);
   }

   /** A copy of the time the element was computed for the event; undefined when there is none. */
   public HecTime getTime(String owner, String elementName, String event) {
      SimulationResult result = findRecord(owner, elementName, event);
      return result != null ? new HecTime(result.getTime()) : new HecTime(10);
   }

   /**
    * Updates the results of the basin elements in the list for the event, adding the ones not yet
    * held; a result of the wrong element type is rebuilt. Entries that are not basin elements are
    * skipped. A null time keeps each result's compute time.
    */
   private void update(String event, List<?> elements, HecTime time) {
      EventResults item = eventResults(event, true);
      for (Object obj : elements) {
         if (!(obj instanceof BasinElement2)) {
            continue;
         }
         BasinElement2 element = (BasinElement2) obj;
         SimulationResult result = find(item, element.getName());
         if (result != null && !element.getElementType().equals(result.getElementType())) {
            item.results.remove(result);
            result = null;
         }
         if (result == null) {
            result = createElement(analysis.getName(), element, fPart(event));
            item.results.add(result);
         }
         result.update(element, time);
      }
      setDirty(true);
   }

   /** Holds a result for each element an ordinate will compute; none is usable until stored. */
   public void putElements(String owner, String event, List<?> elements) {
      lock.lock();
      try {
         update(event, elements, null);
      } finally {
         lock.unlock();
      }
   }

   /** Takes the results of the computed elements of the ordinate, computed now. */
   public void store(AnalysisPoint point, List<?> computedElements) {
      HecTime now = new HecTime(10);
      now.setCurrent();
      lock.lock();
      try {
         update(point.getAEP(), computedElements, now);
      } finally {
         lock.unlock();
      }
   }

   /** Takes the results of the ordinate's linked elements and writes the cache so they can be viewed. */
   public void load(AnalysisPoint point) {
      List<BasinElement2> elements = point.getLinkedElements();
      if (elements != null) {
         store(point, elements);
      }
      save();
   }

   /** Removes every result. */
   public void clear() {
      lock.lock();
      try {
         events.clear();
         getElements().clear();
         setDirty(true);
      } finally {
         lock.unlock();
      }
   }

   /** Drops the results with the last execution: memory and cache file. */
   public void dispose() {
      clear();
      deleteFile();
      setDirty(false);
   }

   /** Removes the element's results of every event. */
   @Override
   public SimulationResult removeElement(String elementName) {
      lock.lock();
      try {
         SimulationResult removed = super.removeElement(elementName);
         for (EventResults item : events) {
            SimulationResult result = find(item, elementName);
            if (result != null) {
               item.results.remove(result);
               removed = result;
               setDirty(true);
            }
         }
         return removed;
      } finally {
         lock.unlock();
      }
   }

   @Override
   public void writeResults() {
      save();
   }

   @Override
   public void save() {
      Element root = new Element("FrequencyResults");
      Document doc = new Document(root);

      Element e = new Element("Analysis");
      e.setAttribute("name", analysis.getName());
      root.addContent(e);

      setExecutionTime(analysis.getLastRunTime());
      Element timeElem = new Element("ExecutionTime");
      timeElem.addContent(FileUtil.toUtcTime(getExecutionTime()).dateAndTime(4));
      root.addContent(timeElem);

      lock.lock();
      try {
         for (EventResults item : events) {
            Element eventElem = new Element("Event");
            eventElem.setAttribute("name", item.event);
            for (SimulationResult result : item.results) {
               result.writeXml(eventElem);
            }
            root.addContent(eventElem);
         }
      } finally {
         lock.unlock();
      }

      try (Writer writer = new FileWriter(getCacheFileName(analysis.getName(), true))) {
         new XMLOutputter(Format.getPrettyFormat()).output(doc, writer);
         setDirty(false);
      } catch (IOException ex) {
         LOG.log(Level.WARNING, ex, ex::getMessage);
      }
   }

   /** A missing or unreadable file leaves the cache as it was. */
   @Override
   protected void load() {
      lock.lock();
      try {
         File file = new File(getCacheFileName(analysis.getName(), true));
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
         events.clear();
         Element root = doc.getRootElement();
         String value = root.getChildText("ExecutionTime");
         if (value != null) {
            HecTime time = new HecTime(10);
            time.set(value);
            setExecutionTime(FileUtil.toLocalTime(time));
         }
         for (Object child : root.getChildren("Event")) {
            Element eventElem = (Element) child;
            reading = fPart(eventElem.getAttributeValue("name"));
            readElements(eventElem, eventResults(eventElem.getAttributeValue("name"), true).results);
         }
         setDirty(false);
      } finally {
         lock.unlock();
      }
   }

   @Override
   protected SimulationResult createState(BasinElement2 element) {
      return createElement(analysis.getName(), element, analysis.getName());
   }

   /** A result read from the file takes the F part of its event's records. */
   @Override
   protected SimulationResult createElement(ElementType type, String elementName) {
      return createElement(analysis.getName(), type, elementName, reading);
   }

   /** The F part of the records of the event's ordinate (its display id), which its results take. */
   private String fPart(String event) {
      AnalysisPoint point = ordinate(event);
      return point == null ? event : point.getDisplayId();
   }

   /** The ordinate of the event (its AEP) or of the F part of its records; null when there is none. */
   private AnalysisPoint ordinate(String key) {
      for (AnalysisPoint point : analysis.getElements()) {
         if (DataUtil.nameComparator().equals(key, point.getAEP()) || point.getDisplayId().equals(key)) {
            return point;
         }
      }
      return null;
   }

   /** The result's records span the time window of their ordinate. */
   @Override
   public HecTime getStartTime(SimulationResult result) {
      AnalysisPoint point = ordinate(result.getFPart());
      return point == null ? getStartTime() : point.getStartTime();
   }

   @Override
   public HecTime getEndTime(SimulationResult result) {
      AnalysisPoint point = ordinate(result.getFPart());
      return point == null ? getEndTime() : point.getEndTime();
   }

   /** The result of the named element computed for the event whose records take the F part. */
   @Override
   public SimulationResult findElement(String elementName, String fPart) {
      lock.lock();
      try {
         for (EventResults item : events) {
            SimulationResult result = find(item, elementName);
            if (result != null && result.getFPart().equals(fPart)) {
               return result;
            }
         }
         return null;
      } finally {
         lock.unlock();
      }
   }

   /** A complete refresh is written to the results file. */
   @Override
   public void onRefreshed() {
      writeResults();
   }

   @Override
   protected String getFilePrefix() {
      return analysis.getName();
   }

   @Override
   protected ComputeType getRunType() {
      return ComputeType.FREQUENCY_ANALYSIS;
   }
}
