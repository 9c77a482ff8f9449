/*
 * Ties a subbasin's shortwave radiation to one radiation gage named by a string. Setting the name,
 * under the inherited lock, swaps a GageDataListener onto that gage's registry entry, so renames,
 * path changes and resets of the gage reach notifyUpdated, and then tells every NameChangeListener
 * among the listeners. simulate reads the gage over the run window into the computed shortwave
 * series and fills the daily maximum series from the same record. onStep re-reads the gage into a
 * separate raw series and stops the run on any missing value.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.daily.DailyAggregator;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.MetLabeled;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;

/**
  * A GageShortwaveRadiation model object uses radiation data values from a gage to emulate shortwave radiation.
  */
public class GageShortwaveRadiation extends ShortwaveRadiationMethod implements MetLabeled {
   /**
    * Name of the radiation gage to read; empty when none is chosen. Read and written under the
    * inherited lock.
    */
   private String gageName;
   /**
    * Watches the registry entry of the current gage; rebuilt whenever the name changes, and null
    * when no radiation gage has that name.
    */
   private GageDataListener listener;
   /**
    * Raw gage values stored by fillSeries on each step; created on first use by getSeries.
    */
   private SimulationTimeSeries shortwaveSeries;

   /**
     * Constructs a new GageShortwaveRadiation object.
     */
   public GageShortwaveRadiation(MetComponent owner , int subbasinCount) {
      super(owner , subbasinCount);
      this.gageName = "";
      this.listener = null;
   }

   /**
     * Constructs a new GageShortwaveRadiation object.
     */
   public GageShortwaveRadiation(GageShortwaveRadiation source , MetComponent owner) {
      super(source , owner);
      this.gageName = source.gageName;
      this.listener = null;
      // The copy builds its own listener instead of sharing the source's, so disposing either
      // object leaves the other's subscription in place.
      if (this.gageName != null && this.gageName.length() > 0) {
         GageTimeSeriesSource sourceRecord = this.findGageRecord(this.gageName);
         if (sourceRecord != null) {
            DataEntry entry = ProjectDataRegistry.getGageData().findEntry(sourceRecord.getName() , sourceRecord.getType());
            this.listener = new GageDataListener(this , entry);
         }
      }
   }

   /**
    * Searches only radiation-type gages; a null result is how every caller learns that the gage
    * does not exist.
    */
   GageTimeSeriesSource findGageRecord(String gageName) {
      return ProjectDataRegistry.getGageData().getSeriesData(gageName , GageType.RADIATION);
   }

   /**
     * Returns the GAGE_SHORTWAVE ShortwaveType per the ShortwaveRadiationMethod superclass.
     * @see ShortwaveType
     */
   @Override
   public ShortwaveType getType() {
      return ShortwaveType.GAGE_SHORTWAVE;
   }

   /**
     * Prepares this object for destruction.
     */
   @Override
   public void dispose() {
      // The listener is disposed before the superclass so the registry stops calling back into
      // this object; the null check makes a second dispose do nothing.
      if (this.listener != null) {
         this.listener.dispose();
         this.listener = null;
      }
      super.dispose();
   }

   /**
     * Returns an empty set of gage types.
     */
   public Set<MetGageType> getStations() {
      return Collections.emptySet();
   }

   /**
    * Validate the contents of this class.
    * @return The number of errors found.
    */
   @Override
   public int validate() {
      // At most one message is reported per call, but when the gage record has faults its full
      // count is added, so a gage with 3 faults returns 3, not 1.
      int errors = 0;
      String shortwaveName = this.getGageName();
      if (shortwaveName == null || shortwaveName.length() == 0) {
         Object[] parameters = new Object[]{this.getName()};
         this.report(25100, parameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errors;
      } else {
         GageTimeSeriesSource sourceRecord = this.findGageRecord(shortwaveName);
         if (sourceRecord == null) {
            Object[] parameters = new Object[]{shortwaveName};
            this.report(25101, parameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
         } else {
            int sourceErrors = sourceRecord.validationErrors();
            if (sourceErrors > 0) {
               Object[] parameters = new Object[]{this.getName()};
               this.report(25102, parameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               errors += sourceErrors;
            }
         }
      }
      return errors;
   }

   /**
     * Returns the time series for this shortwave radiation data.
     */
   private SimulationTimeSeries getSeries() {
      // Built once with a conversion from WATT/M2 to LANG/MIN; later calls return the same object,
      // so the path and time window set on it persist.
      if (this.shortwaveSeries == null) {
         double value = UnitConversion.conversionFactor(150 , 250);
         UnitConversion conv = new UnitConversion("WATT/M2" , "LANG/MIN" , value);
         this.shortwaveSeries = new SimulationTimeSeries(DssDataType.PER_AVER , 2 , conv);
         this.shortwaveSeries.setRecordType(SeriesKind.SHORT_WAVE_RADIATION);
      }
      return this.shortwaveSeries;
   }

   /**
     * Sets the record path parts and applies them to the shortwave series,
     * which uses the raw radiation part.
     */
   @Override
   public void setPathParts(String library , String collection , String variable) {
      super.setPathParts(library , collection , variable);
      // The raw series gets its own data part, the shortwave radiation key followed by -RAW, while
      // the superclass receives the parts unchanged.
      String shortwaveKey = DataUtil.getRadiationShort();
      String dPart = shortwaveKey + "-RAW";
      this.getSeries().setLocation(library , collection , dPart , variable);
   }

   /**
     * Sets the time range of this data storage unit using beginning, and ending time stamp
     * and interval in minutes between data values.
     * @param start The start of the time window.
     * @param finish The end of the time window.
     * @param interval Interval in minutes between data values.
     */
   @Override
   public void setTimeWindow(LocalDateTime start , LocalDateTime finish , int interval) {
      // The raw series must cover the same window as the inherited one so fillSeries reads and
      // stores the same span.
      super.setTimeWindow(start , finish , interval);
      this.getSeries().setTimeWindow(start , finish , interval);
   }

   /**
     * Assigns values to specific properties contained in ParsedLine collection for this GageShortwaveRadiation object.
     * @param lines A collection of ParsedLine objects obtained from a file.
     * @see ParsedLine
     */
   @Override
   public void readProperties(List<ParsedLine> lines) {
      // The modified flag is turned off for the load and turned on again at the end, whichever
      // keys were found.
      this.setModified(false);
      for (ParsedLine line : lines) {
         if (line.used) continue;
         // Three spellings of the gage-name key are accepted; when several appear before an end
         // key, the last one read wins, since each calls setGageName.
         if (line.key.equalsIgnoreCase("ShortwaveRadiationGageName")) {
            this.setGageName(line.value);
            line.used = true;
            continue;
         }
         if (line.key.equalsIgnoreCase("Short-WaveRadiationGageName")) {
            this.setGageName(line.value);
            line.used = true;
            continue;
         }
         // Either end key stops the scan and leaves the lines after it unused; the begin and end
         // short-wave section markers are only consumed.
         if (line.key.equalsIgnoreCase("EndShortwaveRadiation")) {
            line.used = true;
            break;
         }
         if (line.key.equalsIgnoreCase("EndRadiation")) {
            line.used = true;
            break;
         }
         if (line.key.equalsIgnoreCase("BeginShort-WaveRadiation")) {
            line.used = true;
            continue;
         }
         if (line.key.equalsIgnoreCase("EndShort-WaveRadiation")) {
            line.used = true;
            continue;
         }
         if (!line.key.equalsIgnoreCase("RadiationGageName")) continue;
         this.setGageName(line.value);
         line.used = true;
      }
      this.setModified(true);
   }

   /**
     * Saves properties of this GageShortwaveRadiation object to a file.
     * @param writer PrintWriter is used to write to a file.
     * @return Always zero.
     */
   @Override
   public synchronized int writeProperties(PrintWriter writer) {
      // The gage line is written only when a name is set; the end line is always written so the
      // section is closed even without a gage.
      super.writeProperties(writer);
      String shortwaveGageName = this.getGageName();
      if (shortwaveGageName != null && shortwaveGageName.length() > 0) {
         writer.println("     Shortwave Radiation Gage Name: " + shortwaveGageName);
      }
      writer.println("     End Shortwave Radiation: ");
      return 0;
   }

   /**
     * Accessor method that returns the gage name.
     */
   public String getGageName() {
      Lock lock = this.lock;
      lock.lock();
      try {
         return this.gageName;
      }
      finally {
         lock.unlock();
      }
   }

   /**
     * Accessor method that sets the gage name.
     * @param name New gage name.
     */
   public void setGageName(String name) {
      // Listeners are notified in the finally block after the lock is released, so their callbacks
      // run without this object's lock held.
      int nameChanged = 0;
      String notifyName = "";
      Lock lock = this.lock;
      lock.lock();
      try {
         // A name equal to the current one under the data collator counts as unchanged: no
         // listener is rebuilt and nobody is notified. A null on either side always counts as a
         // change.
         if (this.gageName != null && name != null && DataUtil.getCollator().equals(this.gageName , name)) {
            return;
         }
         this.gageName = name;
         // The old listener is dropped before the lookup, so a name that matches no radiation gage
         // leaves no listener at all.
         if (this.listener != null) {
            this.listener.dispose();
            this.listener = null;
         }
         GageTimeSeriesSource sourceRecord = this.findGageRecord(this.gageName);
         if (sourceRecord != null) {
            DataEntry entry = ProjectDataRegistry.getGageData().findEntry(sourceRecord.getName() , sourceRecord.getType());
            this.listener = new GageDataListener(this , entry);
         }
         nameChanged = 1;
         notifyName = this.gageName;
      }
      finally {
         lock.unlock();
         if (nameChanged != 0) {
            this.notifyListeners(notifyName);
         }
      }
   }

   @Override
   public int importData(String library , String collection , GageType type) {
      int count = super.importData(library , collection , type);
      // When a radiation import renames the current gage, the library argument holds the old name
      // and collection the new one. For example, importing gage "A" as "B" sets the name to "B"
      // and returns the superclass count plus one. An empty collection clears the name.
      if (type.equals(GageType.RADIATION) && DataUtil.getCollator().equals(library , this.getGageName())) {
         if (collection.length() > 0) {
            this.setGageName(collection);
         } else {
            this.setGageName("");
         }
         ++count;
      }
      return count;
   }

   @Override
   public void collectData(DataSource2 dataSource) {
      super.collectData(dataSource);
      String shortwaveGage = this.getGageName();
      // The gage is added as a dependency of the data source only when a name is set.
      if (shortwaveGage != null && shortwaveGage.length() > 0) {
         dataSource.addItem(new GageReference(dataSource , shortwaveGage , GageType.RADIATION));
      }
   }

   /**
    * The listener list is copied under its own monitor and walked outside it, so a listener that
    * adds or removes listeners cannot disturb the loop; only NameChangeListener entries get the
    * new name.
    */
   private void notifyListeners(String shortwaveName) {
      this.notifyModified();
      List copy = null;
      synchronized (this.getListeners()) {
         copy = new ArrayList<>(this.getListeners());
      }
      Iterator iterator = copy.iterator();
      while (iterator.hasNext()) {
         try {
            ((NameChangeListener)iterator.next()).onNameChanged(shortwaveName);
         }
         catch (ClassCastException e) {
            // listeners of other kinds are skipped
         }
      }
   }

   @Override
   public void setLabel(String value) {
      // The label used by met editors is the gage name, so setting it goes through the same
      // listener rebuild and notification.
      this.setGageName(value);
   }

   @Override
   public String getLabel() {
      return this.getGageName();
   }

   @Override
   public GageType getLabeledData() {
      return GageType.RADIATION;
   }

   @Override
   public void onStep(TimeStep step) {
      super.onStep(step);
      // Every step re-reads the whole run window from the gage into the raw series.
      this.fillSeries();
   }

   /**
    * current is the number of intervals in the run; for example, a 24-hour run at 60 minutes gives
    * 24. If that fits the array buffer length, one read covers start plus one interval through
    * finish; otherwise the window is read in chunks.
    */
   private void fillSeries() {
      Project2 project = this.getProject();
      int interval = project.getInterval();
      LocalDateTime start = project.getStartTime().getLocalDateTime();
      LocalDateTime finish = project.getEndTime().getLocalDateTime();
      long minutes = start.until(finish , ChronoUnit.MINUTES);
      int current = (int)(minutes / (long)interval);
      int size = ProjectDataRegistry.getSettings().getArrayBufferLength();
      String gageName = this.getGageName();
      GageType type = GageType.RADIATION;
      SimulationTimeSeries output = this.getSeries();
      double missing = -3.4028234663852886E38;
      int count = 0;
      int errors = 0;
      if (size >= current) {
         double[] values = this.readValues(gageName , type , start.plusMinutes(interval) , finish , interval);
         if (values != null) {
            double[] arrd = values;
            int n = arrd.length;
            int n2 = 0;
            while (n2 < n) {
               double value = arrd[n2];
               // Missing values are counted rather than rejected on sight, so the error can report
               // the total for the whole window.
               if (value == missing) {
                  ++errors;
               }
               ++n2;
            }
            output.setTimeWindow(start , finish , interval);
            output.setUnitSystem(2);
            output.setOutputUnitSystem(2);
            output.setValues(values);
            output.applyOutputUnitSystem(2);
         }
      } else {
         // Each chunk reads from one interval after firstTime up to firstTime plus next intervals.
         // With 24 intervals and a buffer of 10, the chunks cover 10, 10 and 4 intervals, and each
         // new chunk starts at the previous chunk's end.
         LocalDateTime firstTime = start;
         while (current > 0) {
            int next = Math.min(current , size);
            LocalDateTime nextTime = firstTime.plusMinutes(interval);
            LocalDateTime lastTime = firstTime.plusMinutes((long)interval * (long)next);
            double[] values = this.readValues(gageName , type , nextTime , lastTime , interval);
            if (values != null) {
               if (count == 0) {
                  count += values.length;
               } else {
                  count += values.length - 1;
               }
               double[] arrd = values;
               int n = arrd.length;
               int n3 = 0;
               while (n3 < n) {
                  double value = arrd[n3];
                  if (value == missing) {
                     ++errors;
                  }
                  ++n3;
               }
               // Each chunk sets the output window to its own span before storing its values.
               output.setTimeWindow(firstTime , lastTime , interval);
               output.setUnitSystem(2);
               output.setOutputUnitSystem(2);
               output.setValues(values);
               output.applyOutputUnitSystem(2);
            }
            firstTime = lastTime;
            current -= next;
         }
      }
      // Any missing value aborts the run: an error naming the gage, the hydrologic model and the
      // missing count is reported and then thrown.
      if (errors != 0) {
         Object[] parameters = new Object[]{gageName , this.getOwner().getHydrologicModel() , Integer.toString(errors)};
         this.report(25103, parameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(hms.ErrorProcessor.getMessage(25103, parameters));
      }
      // The full run window is set again at the end, because the chunked path leaves the series
      // set to the last chunk's span.
      SimulationTimeSeries series = this.getSeries();
      series.setTimeWindow(start , finish , interval);
   }

   /**
    * Returns null after reporting an error when the gage is not found; otherwise copies only the
    * first container.length entries of the container's array.
    */
   private double[] readValues(String gageName , GageType type , LocalDateTime start , LocalDateTime finish , int interval) {
      double[] result = null;
      GageTimeSeriesSource sourceRecord = this.findGageRecord(gageName);
      if (sourceRecord != null) {
         doubleArrayContainer container = new doubleArrayContainer();
         sourceRecord.readValuesArray(start , finish , interval , 2 , 1 , container);
         result = new double[container.length];
         System.arraycopy(container.array , 0 , result , 0 , result.length);
      } else {
         Object[] parameters = new Object[]{gageName , this.getName()};
         ErrorProcessor.notifyError(25104, parameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      return result;
   }

   @Override
   public void simulate(Project2 project) {
      // Reads from one interval after the run start through the end (the same span as the single
      // read in fillSeries) into the computed series, then fills the daily maximum series from the
      // same gage record.
      GageTimeSeriesSource sourceRecord = this.findGageRecord(this.getGageName());
      int interval = project.getInterval();
      LocalDateTime start = project.getStartTime().getLocalDateTime().plusMinutes(interval);
      LocalDateTime finish = project.getEndTime().getLocalDateTime();
      doubleArrayContainer container = new doubleArrayContainer();
      sourceRecord.readValuesArray(start , finish , interval , 2 , 1 , container);
      this.getShortwaveSeries().setValues(container.array);
      this.getShortwaveSeries().refreshBuffer();
      SimulationTimeSeries target = this.getMaxShortwaveSeries();
      DailyAggregator.create(sourceRecord , project).aggregateMax(target);
   }

   @Override
   public double getShortwaveAt(TimeStep step) {
      // Reads the computed series filled by simulate, not the raw series filled on each step.
      return this.getShortwaveSeries().getValueAfter(step);
   }

   @Override
   public Collection getComponents() {
      // There are no stations, so the component collection is always empty.
      return this.getStations();
   }
}
