/*
 * Stores one Monte Carlo analysis's results and rebuilds them from its results file when
 * constructed. Parameter samples sit in one flat list, and zone targets also group their element
 * samples in a ModelManager, so each zone sample is held in both places. Each analysis element's
 * series and statistic records sit in a DataGroup. addRecord and addManager replace any sample
 * with the same target and parameter. save writes standalone samples, then zone groups, then
 * element groups and element results, and load reads them back in that order. One shared lock
 * guards the lists.
 */
package hms.cache;

import hec.heclib.dss.HecDssText;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TextContainer;

import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.data.summary.StatisticType;
import hms.model.data.summary.ValueTable;
import hms.model.data.SeriesType;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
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
 * Results store for one Monte Carlo (uncertainty) analysis: the element results and the
 * parameter samples the analysis drew, each sample a DSS record holding one value per
 * realization. Zone targets keep their element samples together in a ModelManager.
 */
public class ModelSet extends ElementStateStore {
   private static final Logger LOG = Logger.getLogger(ModelSet.class.getName());

   /**
    * Names the results file, gives the last run time stamped on save and resolves group element
    * names on load.
    */
   private final MonteCarloAnalysis analysis;

   /** Every sample in the order it was added, zone samples included. */
   private final List<ParamSample> samples = new ArrayList<>();

   /**
    * Every sample a manager holds is also in samples; save checks this membership so a zone sample
    * is written only inside its ZoneSample node.
    */
   private final List<ModelManager> managers = new ArrayList<>();

   /** The time-series and statistic records written for each analysis element. */
   private final List<DataGroup> groups = new ArrayList<>();

   public ModelSet(MonteCarloAnalysis monteCarloAnalysis) {
      super(monteCarloAnalysis);
      analysis = monteCarloAnalysis;
      // Restores any saved results file; with no file the store starts empty.
      load();
   }

   public HecTime getComputeTime() {
      return getExecutionTime();
   }

   public SimulationResult getElementResult(String elementName) {
      return findElement(elementName);
   }

   /** The records of the named analysis element, or null when none were written. */
   public DataGroup getGroup(String elementName) {
      lock.lock();
      try {
         for (DataGroup group : groups) {
            if (DataUtil.nameComparator().equals(elementName, group.getName())) {
               return group;
            }
         }
         return null;
      } finally {
         lock.unlock();
      }
   }

   /** The sample of the parameter numbered as the Results tab's parameter nodes are, from 1. */
   public ParamSample getParamSample(int index) {
      lock.lock();
      try {
         // Index 1 gives the first sample; 0 or a number past the size makes List.get throw. After
         // load, standalone samples come before zone samples, so numbering can differ from the
         // order samples were added.
         return samples.get(index - 1);
      } finally {
         lock.unlock();
      }
   }

   /**
    * The sample of the analysis parameter, or null when it was not sampled; a zone target gives
    * the sample of its first element.
    */
   public ParamSample getParameterResult(MonteCarloParameter parameter) {
      // A probe built only to compare with sameSample; it is never stored.
      ParamSample wanted = new ParamSample(this);
      wanted.setTarget(parameter.getName());
      wanted.setParameter(parameter.getDataContainer());
      lock.lock();
      try {
         // Zone element samples are in this list too, so one whose element name equals the
         // parameter name is found here first.
         for (ParamSample sample : samples) {
            if (sameSample(sample, wanted)) {
               return sample;
            }
         }
         for (ModelManager manager : managers) {
            List<ParamSample> zoneSamples = manager.getSamples();
            // Managers with no samples are skipped so get(0) cannot fail; load can add such
            // managers.
            if (manager.isTarget(parameter.getName()) && !zoneSamples.isEmpty()) {
               return zoneSamples.get(0);
            }
         }
         return null;
      } finally {
         lock.unlock();
      }
   }

   public String resolvePath(String directory, String path) {
      return resolveDssPath(directory, path);
   }

   public ModelManager createManager() {
      return new ModelManager(this);
   }

   /** Keeps the zone target's samples, replacing the ones of an earlier compute. */
   public void addManager(ModelManager manager) {
      lock.lock();
      try {
         // Each zone sample first drops any earlier sample of the same target and parameter from
         // the flat list and from every kept manager; managers left empty are then removed.
         for (ParamSample sample : manager.getSamples()) {
            removeSample(sample);
            samples.add(sample);
         }
         managers.add(manager);
         setDirty(true);
      } finally {
         lock.unlock();
      }
   }

   /** Adds the sample of one target, replacing the sample of the same target and parameter. */
   public void addRecord(int iteration, String targetName, Parameter<?> parameter, String dssFileName, String dssPathname) {
      // The sample is built outside the lock; only the list changes need it.
      ParamSample sample = new ParamSample(this);
      sample.setInstance(iteration);
      sample.setTarget(targetName);
      sample.setParameter(parameter);
      sample.setDssFileName(dssFileName);
      sample.setDssPathname(dssPathname);
      lock.lock();
      try {
         // Removing before adding keeps one sample per target and parameter, so a rerun replaces
         // rather than duplicates.
         removeSample(sample);
         samples.add(sample);
         setDirty(true);
      } finally {
         lock.unlock();
      }
   }

   /**
    * Records a series written for the analysis element (the type carries its statistic), in the
    * element's group, replacing the record of the same type.
    */
   public void addTimeSeries(Element2 element, SeriesType type, String units, String dssFileName, String dssPathname) {
      TimeSeriesRecord record = new TimeSeriesRecord();
      record.setTimeSeriesType(type);
      record.setUnits(units);
      record.setDssFileName(dssFileName);
      record.setDssPathname(dssPathname);
      lock.lock();
      try {
         DataGroup group = getGroup(element.getName());
         if (group == null) {
            group = new DataGroup(element);
            groups.add(group);
         }
         // A record of the same series type is dropped first, so a rerun leaves one record per
         // type.
         group.getParameters().removeIf(r -> type.equals(r.getTimeSeriesType()));
         group.addParameter(record);
         setDirty(true);
      } finally {
         lock.unlock();
      }
   }

   /**
    * Targets match by the name comparator and parameters by type name and index; for example, two
    * samples of one target with the same type and index 2 match. Two null parameters match, but
    * one null does not.
    */
   private static boolean sameSample(ParamSample a, ParamSample b) {
      if (!DataUtil.nameComparator().equals(a.getTarget(), b.getTarget())) {
         return false;
      }
      Parameter<?> pa = a.getParameter();
      Parameter<?> pb = b.getParameter();
      if (pa == null || pb == null) {
         return pa == pb;
      }
      return pa.getTypeName().equals(pb.getTypeName()) && pa.getIndex() == pb.getIndex();
   }

   private void removeSample(ParamSample sample) {
      samples.removeIf(s -> sameSample(s, sample));
      for (ModelManager manager : managers) {
         manager.getSamples().removeIf(s -> sameSample(s, sample));
      }
      // Drops zone groups whose samples have all been replaced.
      managers.removeIf(m -> m.getSamples().isEmpty());
   }

   /**
    * The sampled values of the parameter, one a realization, read from the sample's DSS record:
    * the curve of a paired-data record, or the value column of a text table.
    */
   public ValueTable getSeries(ParamSample sample) {
      ValueTable table = new ValueTable();
      Parameter<?> parameter = sample.getParameter();
      table.setName(sample.getTarget());
      table.setSource(parameter);
      if (parameter != null && parameter.getUnits() != null) {
         table.setUnit(parameter.getUnits());
      }
      // A ModelParameter sample is a paired-data record; any other sample is read as a DSS text
      // table.
      if (parameter instanceof ModelParameter) {
         PairedDataContainer pdc = new PairedDataContainer();
         HecPairedData pd = new HecPairedData();
         pd.setDSSFileName(sample.getDssFileName());
         pd.setPathname(sample.getDssPathname());
         // Values are taken only when the read returns 0 and there is at least one curve; the
         // first curve holds the values, one per realization.
         if (pd.read(pdc) == 0 && pdc.yOrdinates != null && pdc.yOrdinates.length > 0) {
            table.setValues(pdc.yOrdinates[0]);
         }
         // The record is released whether or not the read gave values.
         pd.done();
      } else {
         TextContainer tc = new TextContainer();
         tc.setFullName(sample.getDssPathname());
         HecDssText text = new HecDssText();
         text.setDSSFileName(sample.getDssFileName());
         if (text.read(tc) == 0 && tc.getTextTable() != null) {
            String[][] rows = tc.getTextTable();
            String[] values = new String[rows.length];
            for (int i = 0; i < rows.length; i++) {
               // The second column is the value, so a row {"1", "0.35"} gives "0.35"; a row with
               // one column gives an empty string.
               values[i] = rows[i].length > 1 ? rows[i][1] : "";
            }
            table.setValues(values);
         }
         text.done();
      }
      return table;
   }

   public static String buildPath(String analysisName, boolean fullPath) {
      // The "MC_" prefix keeps this file apart from other results files that share the results
      // directory.
      String path = FileUtil.buildSafeFileName("MC_" + analysisName, ".results");
      if (fullPath) {
         path = FileUtil.joinPath(DataUtil.getResultsDir(), path);
      }
      return path;
   }

   @Override
   public String getFileName() {
      return buildPath(analysis.getName(), false);
   }

   @Override
   protected String getDirectory() {
      return DataUtil.getResultsDir();
   }

   @Override
   public void writeResults() {
      save();
   }

   @Override
   public void save() {
      Element root = new Element("MonteCarloResults");
      Document doc = new Document(root);

      Element e = new Element("Analysis");
      e.setAttribute("name", analysis.getName());
      root.addContent(e);

      // The execution time is refreshed from the analysis's last run and written as UTC.
      setExecutionTime(analysis.getLastRunTime());
      Element timeElem = new Element("ExecutionTime");
      timeElem.addContent(FileUtil.toUtcTime(getExecutionTime()).dateAndTime(4));
      root.addContent(timeElem);

      lock.lock();
      try {
         // A sample held by any manager is skipped here and written inside its ZoneSample node.
         for (ParamSample sample : samples) {
            boolean zoneSample = false;
            for (ModelManager manager : managers) {
               zoneSample |= manager.getSamples().contains(sample);
            }
            if (!zoneSample) {
               sample.writeXml(root);
            }
         }
         for (ModelManager manager : managers) {
            manager.writeXml(root);
         }
         for (DataGroup group : groups) {
            Element groupElem = new Element("Group");
            groupElem.setAttribute("name", group.getName());
            group.writeXml(groupElem);
            root.addContent(groupElem);
         }
      } finally {
         lock.unlock();
      }
      // Element results follow the samples and groups in the same root.
      writeElements(root);

      try (Writer writer = new FileWriter(buildPath(analysis.getName(), true))) {
         new XMLOutputter(Format.getPrettyFormat()).output(doc, writer);
         // The dirty flag is cleared only after a successful write; on a failed write it is logged
         // and stays set.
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
         File file = new File(buildPath(analysis.getName(), true));
         if (!file.exists()) {
            return;
         }
         SAXBuilder builder = new SAXBuilder();
         // A file with a DOCTYPE fails to parse, which is logged and leaves the store unchanged.
         builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         Document doc;
         try (FileReader reader = new FileReader(file)) {
            doc = builder.build(reader);
         } catch (JDOMException | IOException ex) {
            LOG.log(Level.WARNING, ex, ex::getMessage);
            return;
         }
         // Lists are cleared only after the file parses, so an unreadable file keeps the previous
         // contents.
         samples.clear();
         managers.clear();
         getElements().clear();
         Element root = doc.getRootElement();
         String value = root.getChildText("ExecutionTime");
         if (value != null) {
            HecTime time = new HecTime(10);
            time.set(value);
            setExecutionTime(FileUtil.toLocalTime(time));
         }
         for (Object child : root.getChildren("ParameterSample")) {
            samples.add(new ParamSample(this, (Element) child));
         }
         for (Object child : root.getChildren("ZoneSample")) {
            ModelManager manager = new ModelManager(this);
            manager.readXml((Element) child);
            managers.add(manager);
            // Zone samples are appended after all standalone samples, which fixes the numbering
            // getParamSample uses.
            samples.addAll(manager.getSamples());
         }
         groups.clear();
         for (Object child : root.getChildren("Group")) {
            readGroup((Element) child);
         }
         // Element results are read last, as save writes them last.
         readElements(root, getElements());
         setDirty(false);
      } finally {
         lock.unlock();
      }
   }

   /** Reads one element's records as save writes them; an element the analysis lacks is skipped. */
   private void readGroup(Element groupElem) {
      // The element is looked up by its saved name; without it no DataGroup can be built.
      Element2 element = analysis.findElement(groupElem.getAttributeValue("name"));
      if (element == null) {
         return;
      }
      DataGroup group = new DataGroup(element);
      for (Object child : groupElem.getChildren("TimeSeries")) {
         group.addParameter(TimeSeriesRecord.fromXml((Element) child, this));
      }
      for (Object child : groupElem.getChildren("Statistic")) {
         Element statElem = (Element) child;
         Element typeElem = statElem.getChild("StatisticType");
         StatisticRecord record = new StatisticRecord();
         record.setStatistic(StatisticType.fromInternalName(typeElem.getAttributeValue("type")));
         record.setUnits(typeElem.getAttributeValue("units"));
         // The saved DSS file name is resolved against the working directory; the pathname is kept
         // as written.
         record.setDssFileName(resolveDssPath(DataUtil.getWorkingDir(), statElem.getChildText("DssFileName")));
         record.setDssPathname(statElem.getChildText("DssPathname"));
         group.addStatistic(record);
      }
      groups.add(group);
   }

   @Override
   protected SimulationResult createState(BasinElement2 element) {
      // Results created for basin elements take the analysis name as their F part.
      return createElement(analysis.getName(), element, analysis.getName());
   }

   @Override
   protected SimulationResult createElement(ElementType type, String elementName) {
      // Results read back from the file take the same F part as when created.
      return createElement(analysis.getName(), type, elementName, analysis.getName());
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
      return ComputeType.MONTE_CARLO;
   }
}
