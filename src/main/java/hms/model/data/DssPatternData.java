package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.data.variant.TimeWindow;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Function;
import java.util.logging.Logger;

/**
 * A daily annual pattern kept as one DSS time series record on a fixed leap-year window that
 * starts at defaultStart. Values are read once per unit system into a cache of 366 doubles, and
 * the D part of the pathname is ignored when records are looked up or deleted.
 */
public class DssPatternData extends AnnualPatternData {
   private static final Logger logger = Logger.getLogger(DssPatternData.class.getName());

   /**
    * 24:00 on 01Jan2000 is the start of the series window. 2000 is used because it is a leap year,
    * so the window holds a 29 Feb slot.
    */
   private static final HecTime defaultStart = new HecTime("01Jan2000,24:00");
   /** 24:00 on 31Dec2000 closes the window, so it holds one value for each of the 366 days. */
   private static final HecTime defaultEnd = new HecTime("31Dec2000,24:00");

   /**
    * Holds one value per day of the leap year, already converted to cachedUnitSystem. Null means
    * the record must be read again.
    */
   private double[] cachedValues = null;
   /**
    * 0 together with a null cache means nothing is loaded. loadValues reuses the cache only when
    * the unit system matches the one requested.
    */
   private int cachedUnitSystem = 0;
   private HecTimeSeries series;  // DSS time series holding the pattern values
   private int timeGranularity;
   
   /** DSSPattern
    * @param patternName name of dss pattern
    * @param patternType pattern type
    **/
   public DssPatternData(String patternName, PairedDataType patternType) {
      // The series has to exist before the default file and pathname are applied, because both of
      // those calls write to it.
      super(patternName, patternType);
      initSeries();
      setUseDss(true, false);
      setStored(false);
   }

   /**
    * DSSPattern
    * @param source dss pattern
    * @param newName new pattern name
    */
   public DssPatternData(DssPatternData source, String newName) {
      super(source, newName);
      copyFrom(source);
   }

   /** 
    * withName
    * @param filePath file path
    * @return pattern data
    **/
   @Override
   public PairedData withName(String filePath) {
      DssPatternData newData = null;
      // The copy is pointed at filePath, so a missing file is first created as an empty DSS file.
      if (!HecDSSFileAccess.doesDSSFileExist(filePath)) {
         /* Create an empty DSS file */
         HecDataManager newDss = new HecDataManager(filePath);
         newDss.close();
         newDss = null;
      }
      newData = new DssPatternData(getPatternName(), getType());
      newData.setDescription(getLabel());
      newData.loadData(filePath, false, false);
      newData.readFrom(getPathname(), false);
      // The copy always starts with the external flag off, so writeData will not refuse the
      // write further down.
      newData.setEnabled(false);

      // When the source file does not exist, the copy keeps its file and pathname but receives no
      // values.
      if (!HecDSSFileAccess.doesDSSFileExist(getDescription())) {
         return newData;
      }

      HecDoubleArray values = new HecDoubleArray();
      HecTimeArray times    = new HecTimeArray();
      readData(times, values);
      // Unit system, units, type and double storage are copied over before the write, so the
      // written record matches the source.
      newData.getTimeSeries().setLocalUnitSystem(getUnitSystem());
      newData.setUnitName(getUnitName(), false);
      newData.getTimeSeries().setType(getTimeSeries().type());
      newData.getTimeSeries().setStoreDoubles(true);
      newData.writeData(times, values);
      return newData;
   }  

   /** 
    * initialize
    **/
   @Override
   public void initialize() {
      super.initialize();
      // If initialize runs a second time, series is already null. The NullPointerException that
      // follows is swallowed, which makes repeated closing harmless.
      try {
         series.close();
         series = null;
      } catch (NullPointerException exc) {}
   }

   /**
    * getTimeSeries
    * @return the time series backing this pattern
    */
   @Override
   protected HecTimeSeries getTimeSeries() {
      return series;
   }

   /**
    * equals
    * @param o object
    * @return true if dss pattern is equal
    **/
   @Override
   public boolean equals(Object o) {
      if (o == null) {
         return false;
      }
      try {
         // Two patterns are equal when their names match under the shared comparator and their
         // types are equal. The file and the values are not compared. An object of another class
         // falls through to the superclass check.
         DssPatternData data = (DssPatternData)o;
         return (DataUtil.getComparator().equals(getPatternName(), data.getPatternName()) &&
                 getType().equals(data.getType()));
      } catch(ClassCastException exc) {
         return super.equals(o);
      }
   }
   
   /**
    * compareValues
    * @param o object
    * @return comparison of the pattern names
    * @throws java.lang.ClassCastException
    **/
   @Override
   public int compareValues(PairedData o) throws java.lang.ClassCastException {
      // Throws ClassCastException unless o is a DssPatternData.
      DssPatternData data = (DssPatternData)o;
      String pn1 = this.getPatternName();
      String pn2 = data.getPatternName();
      return DataUtil.getComparator().compare(pn1, pn2);
   }

   /**
    * getPathname
    * @return pathname
    **/
   @Override
   public String getPathname() {
      return series.pathname();
   }

   /**
    * clearData
    **/
   @Override
   public void clearData() {
      // Force and delete the record, ignoring date part of pathname.
      String dssFilename = getDescription();
      // Only the D part is replaced, with 01JAN2000, so the delete hits the stored record whatever
      // D part the series currently has.
      DSSPathname path1 = new DSSPathname(series.pathname());
      path1.setDPart("01JAN2000");
      String pathname = path1.pathname();

      // An empty file name or pathname makes this a no-op rather than an error.
      if (dssFilename != null && pathname != null &&
          dssFilename.length() > 0 && pathname.length() > 0) {
         Vector<String> records = new Vector<String>();
         records.add(pathname);
         HecDSSUtilities utils = new HecDSSUtilities();
         utils.setDSSFileName(dssFilename);
         utils.delete(records);
      }
   }

   /**
    * loadValues
    * @param targetUnitSys target unit system
    * @return -1 if the number of values is 0, else 0
    **/
   private int loadValues(int targetUnitSys) {

      // Note that the target unit system is stored only in this object, not in
      // the HecTimeSeries.

      if (cachedValues != null && cachedValues.length == 366 && cachedUnitSystem == targetUnitSys) {
         return 0;  // Already have what we want in cache, OK.
      }
      doubleArrayContainer vals = new doubleArrayContainer();
      fillValues(vals);
      // An empty or missing record leaves the previous cache, if any, in place and returns -1.
      if (vals.array == null || vals.length == 0) {
         return -1;
      }
      cachedValues = vals.array;
      this.cachedUnitSystem = targetUnitSys;
      // The unit system of the stored values comes from the series units string. Values are scaled
      // only when it differs from the target. For example, a GROUNDMELT record in MM/DAY that is
      // requested in the other unit system gets one factor applied to every value.
      int periodUnitSys = HecDataConversion.getUnitSystem(series.units());
      if (periodUnitSys != this.cachedUnitSystem) {
         convertUnits(cachedValues, periodUnitSys, this.cachedUnitSystem);
      }
      return 0;
   }

   /**
    * valueAt
    * @param t hec time
    * @param unitSys unit system
    * @return value at time t
    **/
   @Override
   public double valueAt(HecTime t, int unitSys) {
      loadValues(unitSys);
      // Fewer than 366 values cannot be indexed by day of year, so the DSS missing value is
      // returned instead.
      if (cachedValues == null || cachedValues.length < 366) {
         return -3.4028234663852886E38;
      }
      /* cachedValues is expected to be size 366.
       * We possibly get a Feb29 value, but the series year 2000 is a leap year.
       */
      HecTime leapTime = new HecTime();
      // The date is moved into 2000 with its day and month kept. 15 Mar becomes day 75 in every
      // year, and 29 Feb stays day 60, which keeps each index inside 1..366.
      leapTime.set((t.date(4).substring(0, 5) + "2000"));
      leapTime.setTime(t.time());

      int dayOfYear = leapTime.dayOfYear();
      // dayOfYear counts from 1, so 1 Jan maps to index 0.
      return cachedValues[dayOfYear-1];
   }

   /**
    * fillValues
    * @param vals values container
    * @return read status
    **/
   @Override
   public int fillValues(doubleArrayContainer vals) {
      dataLock.lock();
      int status;
      try {
         // The window is reset on every read because other calls change it, for example the one in
         // refresh.
         series.setStartTime(defaultStart);
         series.setEndTime(defaultEnd);
         status = series.getData(vals);
      } finally {
         dataLock.unlock();
      }
      return status;
   }

   /**
    * fillFlags
    * @param times times container
    * @return read status
    **/
   @Override
   public int fillFlags(intArrayContainer times) {
      dataLock.lock();
      int status;
      try {
         series.setStartTime(defaultStart);
         series.setEndTime(defaultEnd);
         HecTimeArray timesArray = new HecTimeArray();
         status = series.getTimes(timesArray);
         // Calling element(0) assumes the read returned at least one time.
         timeGranularity = timesArray.element(0).getTimeGranularity();
         times.length = timesArray.numberElements();
         times.array = new int[times.length];
         for (int j = 0; j < timesArray.numberElements(); j++) {
            times.array[j] = timesArray.element(j).value();
         }
      } finally {
         dataLock.unlock();
      }
      return status;
   }

   /**
    * getPrecision
    * @return precision
    **/
   @Override
   public int getPrecision() {
      return series.precision();
   }

   /**
    * getTypeName
    * @return data type
    **/
   @Override
   public String getTypeName() {
      return series.type();
   }

   // look at DSS pattern info, see if we have something good
   /**
    * isValid
    * @return true if the record exists
    **/
   @Override 
   public boolean isValid() {
      boolean exists = true;
      String filename = null;
      String singlePathname = null;
      if(series != null) {
         // A null series is treated as a missing record, so no exception is thrown.
         filename = series.DSSFileName(false);
         singlePathname = series.pathname();
      }
      if (filename == null || filename.length() < 1) {
         exists = false;
      } else if (singlePathname == null || singlePathname.length() < 1) {
         exists = false;
      } else if (!HecDSSFileAccess.doesDSSFileExist(filename)) {
         exists = false;
      }
      else {
         HecDSSUtilities dss = new HecDSSUtilities();
         dss.setDSSFileName(filename);
         DSSPathname path = new DSSPathname(singlePathname);
         // The stored record's D part is 01JAN2000, so the lookup goes through that form of the
         // pathname.
         path.setDPart("01JAN2000");  // Ignore date part.
         String fullPathname = path.toString();

         if (!dss.recordExists(fullPathname)) {
            exists = false;
         }
      }

      // Every failure path reports error 13553 with the pattern name and type.
      if (!exists) {
         Object[] errorParms = new Object[] {
            getPatternName(), getType().toString()
         };
         ErrorProcessor.notifyError(13553, errorParms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      return exists;
   }

   /**
    * getTimeStamp
    * @return latest time value
    **/
   @Override
   public HecTime getTimeStamp() {
      // The later of the base earliest time and the series' last write time is returned. When the
      // write time cannot be read, the earliest time is returned unchanged.
      HecTime latestTime = getModifiedTime();
      try {
         HecTime time = new HecTime(10);
         time.set(series.getLastWriteTime());

         if (!latestTime.isDefined()) {
            latestTime.set(time);
         }
         else if (time.isDefined() && time.greaterThan(latestTime)) {
            latestTime.set(time);
         }
      } catch (NullPointerException e) {
      } catch (ModelException e) {
      }
      return latestTime;
   }

   /** 
    * Prints the details of this DSSPattern to the given PrintWriter object.
    **/
   @Override
   public void writeTo(PrintWriter out) {
      out.println("Pattern: " + getPatternName());
      out.println("     Data Type: " + getType().toString());

      String desc = getLabel();
      if (desc != null && desc.length() > 0) {
         out.println("     Description: " + desc);
      }

      super.writeBaseProperties(out);

      String units = getUnitName();
      if (units != null && units.length() > 0) {
         out.println("     Units: " + units);
      }

      if (this.isUseExternalDss()) {
         out.println("     Use External DSS File: YES");
      } else {
         out.println("     Use External DSS File: NO");
      }
      out.println("     DSS File: " + FileUtil.relativePath(DataUtil.getBaseDirectory(), this.source));
      out.println("     Pathname: " + this.getPathname());
      out.println("End:");
      out.println();
   }

   /**
    * parseProperties
    * @param properties list of parsed lines
    * @param projectPath project path
    * @param modelToProject map of DSS file names
    * @param filesPrefix file prefix
    * @param hasProjectFile if project file exists
    * @return 0
    **/
   @Override
   public int parseProperties( List<ParsedLine> properties, String projectPath, HashMap<String, String> modelToProject, String filesPrefix, boolean hasProjectFile) {
      int i, count;
      ParsedLine line;

      // Reading mode is switched off while the properties are applied, and switched back on at the
      // end.
      setNotificationsEnabled(false);
      super.parseCommonProperties(properties);
      count = properties.size();
      for (i = 0; i < count; i++) {
         line = properties.get(i);
         if (!line.used) {
            if (line.key.equalsIgnoreCase("Description")) {
               setDescription(line.value);
               line.used = true;
            }
            else if (line.key.equalsIgnoreCase("UseExternalDssFile")) {
               parseVirtual(line.value);
               line.used = true;
            }
            else if (line.key.equalsIgnoreCase("DssFile")) {
               // The stored file name is used only for external files or when a project file
               // exists. Otherwise the project default file replaces it.
               if (this.isUseExternalDss() || hasProjectFile) {
                  // WE HAVE DSS FILENAME
                  if (line.value.length() > 0) {
                     String filePrefix = "";
                     // A name from the model-to-project map takes precedence over the stored name.
                     // It gets a .dss extension if it has none, and is resolved against
                     // projectPath.
                     String dss = modelToProject.get(line.value);
                     if (dss != null) {
                        if ( dss.toLowerCase().indexOf(".dss") < 0 ) {
                           dss = FileUtil.withExtension(dss, "dss");
                        }
                        filePrefix = FileUtil.combinePath(projectPath, dss);
                        //TODO - need to verify filename?
                     } else {
                        filePrefix = FileUtil.combinePath(projectPath, FileUtil.normalizeSeparators(line.value,filesPrefix));
                     }
                     // A missing file is reported as error 13554, but it is still set as the file.
                     if ( !(new File(filePrefix)).exists() ) {
                        ErrorProcessor.notifyError(13554, new Object[]{getPatternName(), filePrefix}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                     }
                     loadData(filePrefix, true, false);
                  }
               }
               else {
                  setUseDss(true, false);
               }
               line.used = true;
            }
            else if (line.key.equalsIgnoreCase("DssPath")) {
               // DssPath and Pathname both set the series pathname. Whichever comes later in the
               // list wins.
               series.setPathnameParts( line.value );
               line.used = true;
            }
            else if (line.key.equalsIgnoreCase("Pathname")) {
               series.setPathname( line.value );
               line.used = true;

            }
            else if (line.key.equalsIgnoreCase("Units")) {
               setUnitName(line.value, false);
               line.used = true;
            }
         }
      }
      setNotificationsEnabled(true);
      return 0;
   }

   /**
    * loadData
    * @param filename file name
    * @param setGui resolve a bare file name against the base directory
    * @param assumeDPart not used here
    * @return status
    **/
   @Override
   public int loadData(String filename, boolean setGui, boolean assumeDPart) {
      int status = 0;

      // A name without a path separator is taken as relative to the base directory.
      if (setGui && filename.indexOf(System.getProperty("file.separator")) < 0) {
         filename = FileUtil.combinePath(DataUtil.getBaseDirectory(), filename);
      }

      source = filename;
      // If the file name is unchanged apart from case, nothing is reset or notified. Only dssFile
      // is reassigned.
      if (series.DSSFileName(false).compareToIgnoreCase(filename) == 0) {
         return status;
      }
      status = series.setDSSFileName(filename, true);
      notifyFileChanged(filename);
      afterUnitChange();

      return status;
   }

   /**
    * loadDataFromDss
    * @param filename file name
    * @param setGui resolve a bare file name against the base directory
    * @param newPathname new path name
    * @param assumeDPart not used here
    * @return path status | -1 if the file could not be set, -3 if the pathname has no A, B or F part
    **/
   @Override
   public int loadDataFromDss(String filename, boolean setGui, String newPathname, boolean assumeDPart) {
      int fileChanged;
      int pathChanged;
      int status = 0;

      if (setGui && filename.indexOf(System.getProperty("file.separator")) < 0) {
         filename = FileUtil.combinePath(DataUtil.getBaseDirectory(), filename);
      }

      source = filename;
      // fileChanged ends up as 1 when the file is unchanged or was set with status 0, 0 when
      // setDSSFileName returned a positive status, and any negative status returns -1 at once.
      if (series.DSSFileName(false).compareToIgnoreCase(filename) == 0) {
         fileChanged = 1;
      } else {
         fileChanged = series.setDSSFileName(filename, true);
      }
      if (fileChanged < 0) {
         return -1;
      } else if (fileChanged == 0) {
         fileChanged = 1;
      } else {
         fileChanged = 0;
      }

      DSSPathname path = new DSSPathname();
      path.setPathname(newPathname);
      // A pathname whose A, B and F parts are all blank gets -3, and the series keeps its current
      // path.
      if ((path.aPart() == null || path.aPart().length() <= 0) &&
          (path.bPart() == null || path.bPart().length() <= 0) &&
          (path.fPart() == null || path.fPart().length() <= 0)) {
         pathChanged = -3;
      } else {
         if (getPathname().compareToIgnoreCase(newPathname) == 0) {
            pathChanged = 1;
         } else {
            pathChanged = series.setPathname(path.pathname());
            if (pathChanged == 0) {
               // The D part is blanked. Blank E and F parts in the new pathname are filled with
               // IR-YEAR and a blank.
               this.applyDPart(" ");

               Vector<String> parts = DSSPathname.parseDssPath(newPathname);
               if (((String)parts.get(4)).length() == 0) {
                  this.applyEPart("IR-YEAR");
               }
               if (((String)parts.get(5)).length() == 0) {
                  this.applyFPart(" ");
               }
            }
         }
      }

      // Which notification goes out depends on the combination of file and path codes. A
      // combination not listed here sends nothing and returns 0.
      if (pathChanged == 1 && fileChanged != 0) {
         this.notifyFileChanged(filename);
      } else if (pathChanged < 0 && fileChanged != 0) {
         this.notifyFileChanged(filename);
      } else if (pathChanged == 0 && fileChanged == 0) {
         this.notifyPathChanged(newPathname);
      } else if (pathChanged == 0 && fileChanged != 0) {
         this.notifyFileAndPath(filename, newPathname);
      } else {
         // Otherwise nothing is notified and the status is reset.
         pathChanged = 0;
      }

      status = pathChanged;
      this.afterUnitChange();  // something could have changed
      return status;
   }

   /**
    * parseVirtual
    * @param value "Yes" -> true, "No" -> false
    **/
   @Override
   public void parseVirtual(String value) {
      // Any value other than Yes or No, in any case, leaves the enabled state as it is.
      if (value.equalsIgnoreCase("Yes")) {
         this.setEnabled(true);
      } else if (value.equalsIgnoreCase("No")) {
         this.setEnabled(false);
      }
   }

   /**
    * saveData
    * @param filename file name
    **/
   public void saveData(String filename) {
      if (isUseExternalDss()) {
         this.loadData(filename, false, false);
      } else {
         //need to store the data in the new file.
         HecTimeArray times = new HecTimeArray();
         HecDoubleArray values = new HecDoubleArray();
         readData(times, values);
         clearData();
         this.loadData(filename, false, false);
         writeData(times, values);
      }
   }

   @Override
   protected void convertValues(HecDoubleArray values, String fromUnits, String toUnits) {
      double factor = conversionFactor(fromUnits, toUnits);
      if (factor == -1.0) {
         return;
      }
      for (int i=0; i<values.numberElements(); i++) {
         values.element(i).multiply(factor);
      }
   }

   /**
    * convertUnits
    * @param values converted units
    * @param oldUnits old units
    * @param newUnits new units
    **/
   protected void convertUnits(double[] values, int oldUnits, int newUnits) {

      // This scales cachedValues and ignores the values argument. A factor of -1.0 comes back for
      // a pattern type that is not handled.
      double factor = getUnitSystemFactor(oldUnits, newUnits);
      for (int i = 0; i < this.cachedValues.length; i++) {
         this.cachedValues[i] *= factor;
      }
   }

   protected double getUnitSystemFactor(int oldUnits, int newUnits) {

      double factor = -1.0;
      if (getType().equals(PairedDataType.GROUNDMELT_PATTERN)) {
         // Unit systems 1 and 2 are swapped across codes 201 and 101. Any other pair gives a
         // factor of 1.
         if (oldUnits == 2 && newUnits == 1) {
            factor = HecDataConversion.conversionFactor(101, 201);
         } else if (oldUnits == 1  && newUnits == 2) {
            factor = HecDataConversion.conversionFactor(201, 101);
         } else {
            factor = 1.0;
         }
      } else if (getType().equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
         // Unit system 1 maps to code 200 and every other system to code 100.
         Function<Integer, Integer> function = (keyUnit) -> (keyUnit == 1 ? 200 : 100);
         factor = HecDataConversion.conversionFactor(function.apply(oldUnits), function.apply(newUnits));
      } else if (getType().equals(PairedDataType.PERCENT_PATTERN)) {
         factor = 1.0;
      }

      return factor;
   }

   /**
    * readData
    * @param times time array
    * @param values value array
    * @return 0
    **/
   @Override
   public int readData(HecTimeArray times, HecDoubleArray values) {
      dataLock.lock();
      // Null arguments are swapped for local arrays, so a caller who passes null gets nothing
      // back.
      times = Optional.ofNullable(times).orElse(new HecTimeArray());
      values = Optional.ofNullable(values).orElse(new HecDoubleArray());
      try {
          TimeSeriesContainer tsc = new TimeSeriesContainer();
          this.series.read(tsc, false);
          boolean isDefined = (tsc.values != null && tsc.values.length > 0);
          if (isDefined) {
            values.set(tsc.values);
          } else {
            values.setUndefined();
          }
          // Times are never read from DSS. They are always the fixed daily array for the default
          // window.
          times.set(buildTimeArray());  // Always just a fixed set.
          return 0;
      } finally {
        dataLock.unlock();
      }
	}

  @Override
   public void refresh() {
      TimeSeriesContainer tsc = new TimeSeriesContainer();

      // Records are read over the year 1900. Dates in 1899, 1900 and 1901 are moved to 1999, 2000
      // and 2001 with day and month kept, then written back through writeData.
      HecTime SCSStartTime = new HecTime("01JAN1900", "00:00", 1);
      HecTime SCSEndTime   = new HecTime("31DEC1900", "24:00", 1);
      dataLock.lock();
      try {
        this.series.setTimeWindow(SCSStartTime, SCSEndTime);
        this.series.read(tsc, false);
      } finally {
        dataLock.unlock();
      }
      if(tsc.numberValues > 0) {
          HecTimeArray psc_times = new HecTimeArray();
          psc_times.set(tsc.times);   //all the times
          HecTimeArray nsc_times = new HecTimeArray();
          nsc_times.setSize(psc_times.numberElements());
          for(int j=0; j <= psc_times.lastDefined(); j++) {
              HecTime td = psc_times.element(j);  // from time cursor
              HecTime hec_d = new HecTime(td);
              String dateStr = td.date(4);
              if(hec_d.year() == 1899) {
                  dateStr = dateStr.substring(0,5) + "1999";
              } else if (hec_d.year() == 1900) {
                  dateStr = dateStr.substring(0,5) + "2000";
              } else if (hec_d.year() == 1901) {
                  dateStr = dateStr.substring(0,5) + "2001";
              }
              hec_d.set(dateStr);
              nsc_times.set(j, hec_d);
          }

          HecDoubleArray da = new HecDoubleArray();
          da.set( tsc.values );   //all the values
          this.writeData(nsc_times, da);
      }
   }
   
   @Override
   public int writeData(HecTimeArray times, HecDoubleArray values) {
      // A pattern that uses an external file is never written. -1 is returned without taking the
      // lock.
      if (isUseExternalDss()) {
         // Cannot be overwritten, in this case.
         return -1;  
      }

      dataLock.lock();
      try {
         boolean recordChanged = true;
         int status=0;

         // The pathname parts are forced back to the defaults before the comparison read, so a
         // renamed pattern writes under its current name and type.
         this.resetSeriesParts();  /* Force to this.series.pathname() */
         HecTimeArray dssTimes = new HecTimeArray();
         HecDoubleArray dssValues = new HecDoubleArray();
         status = readData(dssTimes, dssValues);
         if(status < -1) {
            recordChanged = true;
         } else {
            // Any difference in counts, values or times marks the record as changed. Only a
            // changed record clears the cache in the second tier.
            if(dssValues.numberValidElements() != values.numberValidElements() ||
                    dssTimes.numberDefinedElements() != times.numberDefinedElements()) {
                recordChanged = true;
            } else {
                //compare values
                dssValues.setPrecision(values.precision());
                recordChanged = false;
                for(int j=0; j < values.numberElements(); j++) {
                    if(!values.value(j).equals(dssValues.value(j))) {
                        recordChanged = true;
                        break;
                    }
                    else if(!times.element(j).equalTo(dssTimes.element(j))) {
                        recordChanged = true;
                        break;
                    }
                }
            }
         }

         // The record is always deleted and rewritten, even when nothing has changed.
         clearData();  // Delete any existing record.

         TimeSeriesContainer container = new TimeSeriesContainer();
         fillContainer(container, times, values);

         status = series.write(container);
         if(recordChanged) {
             notifyDataWritten();
         }
         this.afterUnitChange();  // something could have changed
         return status;
      } catch (Exception exc) {
      	logger.warning(exc.getMessage());
      } finally {
         dataLock.unlock();
      }
      return -1;
   }

   /* Forces the cached data to be refreshed next time it is needed. */
   @Override
   protected void afterUnitChange() {
      cachedValues = null;
      cachedUnitSystem = 0;
   }

   private void applyDPart(String part) {
        series.setDPart(part);
   }

   private void applyEPart(String part) {
        series.setEPart(part);
   }

   private void applyFPart(String part) {
        series.setFPart(part);
   }

   /** 
    * setUseDss
    * @param setGui not used here
    * @param assumeDPart not used here
    **/
   @Override
   public void setUseDss(boolean setGui, boolean assumeDPart) {
      String filePrefix;
      // The default is a .dss file named after the project, stored in the project directory.
      filePrefix = ProjectDataRegistry.getProject().name();
      filePrefix = FileUtil.withExtension(filePrefix, ".dss");
      String filePath = ProjectDataRegistry.getProject().projectDirectory();

      this.loadData(FileUtil.combinePath(filePath, filePrefix), true, false);
   }
   
   /** 
    * setStored
    * @param assumeDPart passed on to readFrom
    **/
   @Override
   public void setStored(boolean assumeDPart) {
      DSSPathname path = new DSSPathname();
      // Default path: blank A, the pattern name as B, the type's C part, blank D, 1DAY as E, and
      // TABLE as F.
      path.setAPart(" ");
      path.setBPart(getPatternName());
      path.setCPart(getType().getDefaultParameter());
      path.setDPart(" ");
      path.setEPart("1DAY");  // TODO: hourly patterns
      path.setFPart("TABLE");

      readFrom(path.pathname(), assumeDPart);
   }

   /** readFrom
    * @param pathname path name
    * @param assumeDPart not used here
    * @return status
    * */
   @Override
   public int readFrom(String pathname, boolean assumeDPart) {

      int status = 0;

      DSSPathname path = new DSSPathname();
      path.setPathname(pathname);
      if ((path.aPart() == null || path.aPart().length() <= 0) &&
          (path.bPart() == null || path.bPart().length() <= 0) &&
          (path.fPart() == null || path.fPart().length() <= 0)) {
         status = -3;
      } else {
         // If the pathname matches apart from case, status 0 is returned, no listener is notified,
         // and the cache is still cleared.
         if (this.getPathname().compareToIgnoreCase(pathname) == 0) {
            status = 0;
         } else {
            status = series.setPathname(path.pathname());
            if (status == 0) {
               this.applyDPart(" ");

               Vector<String> parts = DSSPathname.parseDssPath(pathname);
               if (((String)parts.get(4)).length() == 0) {
                  // Here a blank E part defaults to 1DAY, where loadDataFromDss uses IR-YEAR.
                  this.applyEPart("1DAY");
               }
               if (((String)parts.get(5)).length() == 0) {
                  this.applyFPart(" ");
               }
            }
            this.notifyPathChanged(this.getPathname());
         }
      }
      this.afterUnitChange();  // something could have changed
      return status;
   }
   
   /**
    * countErrors
    * @return number of errors
    */
   @Override
   public int countErrors() {
      // Every check is run and each failure is reported on its own, so the count can go up to 3.
      int num = 0;
      if (!isValid()) num += 1;
      if (!checkPathPart(this.getTimeSeries().cPart())) num += 1;
      if (!checkUnits(this.getUnitName())) num += 1;
      return num;
   }

   /**
    * checkUnits
    * @param units unit code
    * @return false if units don't match what is required by the Type
    */
   private boolean checkUnits(String units) {
      boolean ok = true;  // Innocent until proven guilty.
      PairedDataType type = getType();

      if (type.equals(PairedDataType.GROUNDMELT_PATTERN)) {
         //Groundmelt data record's units must be "IN/DAY" or "MM/DAY"
         if (units.compareToIgnoreCase("IN/DAY") == 0 ||
             units.compareToIgnoreCase("MM/DAY") == 0) {
            ok = true;
         } else {
            ok = false;
         }
      } else if (type.equals(PairedDataType.PERCENT_PATTERN)) {
         //Percent pattern data record's units must be "%"
         if (units.compareToIgnoreCase("%") == 0) {
            ok = true;
         } else {
            ok = false;
         }
      }

      if (!ok) {
        Object[] errorParms = new Object[] {
                units, getPatternName(), type.toString()
        };
        ErrorProcessor.notifyError(13555, errorParms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      return ok;
   }

   /**
    * checkPathPart
    * @param cPart C part of path 
    * @return false if C-part of path doesn't match what is required by this Type
    */
   private boolean checkPathPart(String cPart) {
      boolean ok = true;  // Innocent until proven guilty.
      String upperCPart = cPart.toUpperCase();
      PairedDataType type = getType();

      if (type.equals(PairedDataType.GROUNDMELT_PATTERN)) {
         //Groundmelt C part must contain "GROUNDMELT"
         if (upperCPart.trim().length() > 0) {
            int foundGaps = upperCPart.indexOf("GROUNDMELT");
            if (foundGaps < 0) ok = false;
         }
      } else if (type.equals(PairedDataType.PERCENT_PATTERN)) {
         //Percent C part must contain "PERCENT" or "MELTRATE"
         if (upperCPart.trim().length() > 0) {
            int foundGaps = upperCPart.indexOf("PERCENT");
            if (foundGaps < 0) {
               foundGaps = upperCPart.indexOf("MELTRATE");
               if (foundGaps < 0) ok = false;
            }
         }
      }

      if (!ok) {
        Object[] errorParms = new Object[] {
                cPart, type.toString()
        };
        ErrorProcessor.notifyError(12461, errorParms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      return ok;
   }

   /**
    * notifyFileChanged
    * @param filename file name
    **/
   private void notifyFileChanged(String filename) {
      PairedDataView view;

      this.notifyModified();
      Iterator it = super.getViews().iterator();
      while (it.hasNext()) {
         try {
            // Listeners of other types are skipped.
            view = (PairedDataView)it.next();
            view.setDescription(filename);
         } catch (ClassCastException e) {
         }
      }
   }
   
   /**
    * notifyPathChanged
    * @param pathname path name
    **/
   private void notifyPathChanged(String pathname) {
      PairedDataView view;

      this.notifyModified();
      Iterator it = super.getViews().iterator();
      while (it.hasNext()) {
         try {
            view = (PairedDataView)it.next();
            view.setUnits(pathname);
         } catch (ClassCastException e) {
         }
      }
   }
   
   /**
    * notifyFileAndPath
    * @param filename file name
    * @param pathname path name
    **/
   private void notifyFileAndPath(String filename, String pathname) {
      PairedDataView view;

      this.notifyModified();
      Iterator it = super.getViews().iterator();
      while (it.hasNext()) {
         try {
            view = (PairedDataView)it.next();
            view.setNameAndDescription(filename, pathname);
         } catch (ClassCastException e) {
         }
      }
   }
   
   /**
    * notifyUnitSystemChanged
    * @param units units
    **/
   @Override
   protected void notifyUnitSystemChanged(int units) {
      PairedDataView view;

      this.notifyModified();
      Iterator it = super.getViews().iterator();
      while (it.hasNext()) {
         try {
            view = (PairedDataView)it.next();
            view.setUnitSystem(units);
         } catch (ClassCastException e) {
         }
      }
   }

   /**
    * fillContainer
    * @param container container
    * @param times time array
    * @param values value array
    **/
   @Override
   protected void fillContainer(TimeSeriesContainer container, HecTimeArray times, HecDoubleArray values) {
      container.units = getUnitName();
      // The record is written as period-average daily values from defaultStart. Times are left
      // null, so the positions are set by the regular interval.
      container.type = DssDataType.PER_AVER.toString();
      container.fullName = getPathname();
      container.startTime = defaultStart.value();
      container.values = values.getDoubleArray();
      container.numberValues = values.numberElements();
      container.times = null;  
      container.endTime = 0;
   }

   private void initSeries() {
      this.series = new HecTimeSeries();
      series.setStartTime(defaultStart);
      series.setEndTime(defaultEnd);
      series.setTimeWindow(defaultStart, defaultEnd);
      // 1440 minutes is one day.
      series.setInterval(1440);
   }

   /**
    * copyFrom
    * @param source source time series
    **/
   private void copyFrom(DssPatternData source) {
      HecTimeSeries ts = source.getTimeSeries();
      this.series = new HecTimeSeries();
      series.setTimeWindow(ts.startTime(), ts.endTime());
      series.setInterval(ts.interval());
      series.setLocalUnitSystem(source.getUnitSystem());
      series.setType(ts.type());
      series.setStoreDoubles(true);
      this.setUnitName(source.getUnitName(), false);

      series.setDSSFileName(ts.DSSFileName());
      series.setAPart(ts.aPart());
      // The B part keeps the source name for external files. Otherwise it takes the new pattern
      // name, and in that case the data is copied into a new record.
      series.setBPart(isUseExternalDss() ? ts.bPart() : getPatternName());
      series.setCPart(ts.cPart());
      series.setDPart(ts.dPart());
      series.setEPart(ts.ePart());
      series.setFPart(ts.fPart());

      HecDoubleArray values = new HecDoubleArray();
      HecTimeArray times = new HecTimeArray();
      ((DssPatternData)source).readData(times, values);
      if (!isUseExternalDss() && times.isDefined() && values.isDefined()) {
         if (this.writeData(times, values) != 0) {
            logger.severe("Failed to write data");
         }
      }
   }

   /*
    * Builds a time that contains all the times that would show up in this
    * time series.
    */
   private HecTimeArray buildTimeArray() {
      TimeWindow window = TimeWindow.create(defaultStart,defaultEnd);
      int interval = 1440;  //means the D-interval part of the HecTime is 1day.
      int count = window.getCount(interval);
      // The count is made right-inclusive so that the end time is included, with one entry per day
      // across the window.
      count++;  // right-inclusive
      int[] multiples = new int[count];
      for(int i=0; i<count; i++) {
         multiples[i] = window.getStartWindow().value() + (i * interval);
      }
      return new HecTimeArray(multiples);
   }

   /* Resets the series to the default pathname parts and time window. */
   private void resetSeriesParts() {
      series.setAPart(" ");
      series.setBPart(getPatternName());
      series.setCPart(getType().getDefaultParameter());
      series.setDPart(" ");
      series.setEPart("1DAY");  // TODO: hourly patterns
      series.setFPart("TABLE");
      series.setType(DssDataType.PER_AVER.toString());
      series.setStartTime(defaultStart);
      series.setEndTime(defaultEnd);
      series.setTimeWindow(defaultStart, defaultEnd);
      series.setStoreDoubles(true);
      // clear empties the series before the next read or write, so values left from an earlier
      // path are not reused.
      series.clear();
   }

   /**
    * formatTime
    * @param t hec time
    * @return formatted string
    */
   @Override
   public String formatTime(HecTime t) {
      if(t == null || !t.isDefined()) return "";
      // This changes the time of the caller's HecTime in place.
      t.setTime("00:00");
      // Only the first 5 characters are kept, which drops the year from the formatted date.
      return DataUtil.formatDate(t).substring(0,5);
   }

   /**
    * compareTo
    * @param o object
    * @return compare with o
    **/
   @Override
   public int compareTo(Object o) {
      return compareValues((PairedData)o);
   }
} // DssPatternData
