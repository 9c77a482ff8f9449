/*
 * Holds one time step pattern (a unit graph table) whose ordinates live in a DSS time series
 * record, and keeps the pattern's name, label, units and duration in step with that record's file
 * and pathname. Setters compare the new value with the current one and return early when nothing
 * changes. Otherwise they change the record, then call a private notify method that marks the
 * object modified and pushes the change to each registered listener of the expected view type.
 * Renames, interval changes and unit changes follow the same sequence: read or convert the values,
 * clear or alter the record, then rewrite. A pattern is loaded from parsed key/value lines and
 * saved as a "Pattern:" block ending in "End:".
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Description:  Defines a Time Step Pattern
 *
 */

public class TimeStepPatternData extends TimestampTracker implements PairedData, Comparable {
    private static final Logger logger = Logger.getLogger(TimeStepPatternData.class.getName());

    /**
     * Also written as the B part of the record by writeValues, so renaming an internal pattern
     * must rewrite its data (see setLabel).
     */
    private String patternName;
    private String description;
    private PairedDataType dataType;
    private boolean useExternalDssFile;
    /**
     * Null until applyUnitSystem or parsing sets it; readValues may replace it with the units
     * stored in the record.
     */
    private String units;
    /**
     * Full path of the DSS file last passed to loadData or loadDataFromDss; getDescription returns
     * it, and clearData and withName act on this file.
     */
    private String dssFileName;
    /**
     * Record holding the ordinates, interval, units and pathname; null after initialize, after
     * which getPathname returns "" and readValues reads nothing.
     */
    private DssTimePattern dssRecord;
    /**
     * Starts at 60 like the interval and, when no Duration line is parsed, is copied from the
     * record's interval.
     */
    private int duration;

    /**
     * When true, getTimeStamp also considers the record's last write time.
     */
    private static boolean useLastWriteTime = true;


    /**
     * Only UHG_TABLE is accepted; any other type throws IllegalArgumentException. The record is
     * created before setUseDss and setDefaultPathname because both act on it. applyUnitSystem runs
     * last: since units is still null and the old unit system is 0, setUnits only stores "CFS" or
     * "M3/S" and rewrites nothing.
     */
    public TimeStepPatternData(String name, PairedDataType dataType)
    {
        patternName = name;
        description = null;
        if(!dataType.equals(PairedDataType.UHG_TABLE))
            throw new IllegalArgumentException();
        this.dataType = dataType;
        useExternalDssFile = false;

        dssRecord = new DssTimePattern();
        dssRecord.setInterval(60);
        duration = 60;

        setUseDss(true, false);
        setDefaultPathname(false);
        applyUnitSystem(ProjectDataRegistry.getSettings().getSettings().getUnitSystem());
    }

    // Copy Constructor

    public TimeStepPatternData(TimeStepPatternData clone, String name)
    {
        // Copies the clone's pathname parts into a new record, keeping the clone's B part only for
        // an external file. An internal copy instead takes the new name as its B part and receives
        // the clone's ordinates at the clone's interval. An external copy points at the clone's
        // record and copies no data.
        super(clone);

        patternName = name;
        description = new String(clone.description);

        if(!clone.dataType.equals(PairedDataType.UHG_TABLE))
            throw new IllegalArgumentException();

        dataType = clone.dataType;
        units = clone.units;
        useExternalDssFile = clone.useExternalDssFile;

        // Initialize the DSS Record
        dssRecord = new DssTimePattern();
        dssRecord.setDSSFileName(clone.dssRecord.DSSFileName());
        dssFileName = clone.dssFileName;
        dssRecord.setAPart(clone.dssRecord.aPart());
        if (useExternalDssFile) dssRecord.setBPart(clone.dssRecord.bPart());
        else dssRecord.setBPart(patternName);
        dssRecord.setCPart(clone.dssRecord.cPart());
        dssRecord.setDPart(clone.dssRecord.dPart());
        dssRecord.setEPart(clone.dssRecord.ePart());
        dssRecord.setFPart(clone.dssRecord.fPart());

        // Copy the Duration
        duration = clone.duration;

        // Copy the data
        if (!useExternalDssFile) {
            HecDoubleArray newData = new HecDoubleArray();
            clone.readValues(newData);
            int interval = clone.getInterval();
            if (newData.isDefined()) this.writeValues(interval, newData);
        }
    }

    // Copy Constructor

    public TimeStepPatternData(TimeStepPatternData clone, String name, String aDifferentFile)
    {
        // Works like the two-argument copy, except that an internal copy writes its record into
        // aDifferentFile rather than the clone's file; an external copy keeps the clone's file.
        super(clone);

        patternName = name;
        description = new String(clone.description);

        if(!clone.dataType.equals(PairedDataType.UHG_TABLE))
            throw new IllegalArgumentException();

        dataType = clone.dataType;
        units = new String(clone.units);
        useExternalDssFile = clone.useExternalDssFile;

        // Initialize the DSS Record
        dssRecord = new DssTimePattern();
        if (useExternalDssFile) dssRecord.setDSSFileName(clone.dssRecord.DSSFileName());
        else dssRecord.setDSSFileName(aDifferentFile);
        dssRecord.setAPart(clone.dssRecord.aPart());
        if (useExternalDssFile) dssRecord.setBPart(clone.dssRecord.bPart());
        else dssRecord.setBPart(patternName);
        dssRecord.setCPart(clone.dssRecord.cPart());
        dssRecord.setDPart(clone.dssRecord.dPart());
        dssRecord.setEPart(clone.dssRecord.ePart());
        dssRecord.setFPart(clone.dssRecord.fPart());

        // Copy the Duration
        duration = clone.duration;

        // Copy the data
        if (!useExternalDssFile) {
            HecDoubleArray newData = new HecDoubleArray();
            clone.readValues(newData);
            int interval = clone.getInterval();
            if (newData.isDefined()) this.writeValues(interval, newData);
        }
    }

    /**
     * Treats name as a DSS file path and, if no such file exists, creates an empty one by opening
     * and closing a HecDataManager on it. The returned pattern has this pattern's name, type,
     * label and pathname but lives in that file. Ordinates and interval are copied only when this
     * pattern's own DSS file (getDescription) exists.
     */
    @Override
    public PairedData withName(String name) {
        String path = name;

        if (!HecDSSFileAccess.doesDSSFileExist(path)) {
            HecDataManager dssFile = new HecDataManager(path);
            dssFile.close();
        }

        TimeStepPatternData newGage = new TimeStepPatternData(getPatternName(), getType());
        newGage.setDescription(getLabel());
        newGage.loadData(name, false, false);
        newGage.readFrom(getPathname(), false);
        newGage.setEnabled(false);

        if (!HecDSSFileAccess.doesDSSFileExist(getDescription())) return newGage;

        HecDoubleArray ordinates = new HecDoubleArray();
        readValues(ordinates);

        newGage.writeValues(getInterval(), ordinates);

        return newGage;
    }

    @Override
    public void initialize() {
        // Detaches all listeners, then closes and drops the record. A second call finds dssRecord
        // null; the NullPointerException from close is caught, so the call returns quietly.
        super.detachListeners();

        try {
            dssRecord.close();
            dssRecord = null;
        }
        catch(NullPointerException e) {
            ;
        }
    }


    // Public member functions

    @Override
    public boolean equals(Object obj) {

        // Two patterns are equal when the collator finds their names equal and their data types
        // match; all other content is ignored. An object that is not a TimeStepPatternData fails
        // the cast and is judged by the superclass equals.
        if (obj == null) return false;
        try {
            TimeStepPatternData n = (TimeStepPatternData) obj;
            if (!DataUtil.getCollator().equals(this.patternName, n.patternName) ||
                    !this.dataType.equals(n.dataType)) {
                return false;
            }
            return true;
        } catch (ClassCastException ex) {
            return super.equals(obj);
        }
    }

    @Override
    public int compareValues(PairedData gage) throws ClassCastException {
        // Orders by pattern name using the shared collator; a gage of another class throws
        // ClassCastException from the cast.
        TimeStepPatternData ts = (TimeStepPatternData)gage;
        String name1 = this.getPatternName();
        String name2 = ts.getPatternName();
        return DataUtil.getCollator().compare(name1, name2);
    }

    @Override
    public String getPatternName() {
        return patternName;
    }

    @Override
    public String getLabel() {
        return description;
    }

    @Override
    public PairedDataType getType() {
        return dataType;
    }

    @Override
    public boolean isUseExternalDss() {
        return useExternalDssFile;
    }

    @Override
    public String getDescription() {
        // Returns the DSS file path, not the label text; the label comes from getLabel.
        return dssFileName;
    }

    @Override
    public String getPathname() {
        String pathname = "";

        // Empty string once initialize has dropped the record.
        if (dssRecord != null) pathname = dssRecord.pathname();

        return pathname;
    }

    @Override
    public void setUseDss(boolean enable, boolean removeData) {

        // enable and removeData go to loadData as isNameEditable and doNotify; with enable true
        // and no file separator in the built name, the file is placed in the working directory.
        String dssFileName = FileUtil.buildSafeFileName(ProjectDataRegistry.getProject().name(), ".dss");
        this.loadData(dssFileName, enable, removeData);
    }

    public void setDefaultPathname(boolean deleteOldPath) {
        // Builds the default pathname /" "/name/parameter/TS-PATTERN/" "/TABLE/ with blank A and E
        // parts; nothing is set when the record is null.
        DSSPathname pathname = new DSSPathname();
        pathname.setAPart(" ");
        pathname.setBPart(patternName);
        pathname.setCPart(dataType.getDefaultParameter());
        pathname.setDPart("TS-PATTERN");
        pathname.setEPart(" ");
        pathname.setFPart("TABLE");


        if(dssRecord != null) {
            dssRecord.setPathname(pathname.toString());
        }
    }

    @Override
    public void clearData() {
        // Deletes only this pattern's record from the DSS file, and only when both the file name
        // and the pathname are non-empty; the file itself stays.
        if (dssRecord != null) {
            String dssFile = this.getDescription();
            String pathname = dssRecord.pathname();

            if (dssFile != null && pathname != null &&
                    dssFile.length() > 0 && pathname.length() > 0) {
                Vector pathnames = new Vector();
                pathnames.add(pathname);
                HecDSSUtilities util = new HecDSSUtilities();
                util.setDSSFileName(dssFile);
                util.delete(pathnames);
            }
        }
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;

        String path = null;
        String pathname = null;

        // Valid only if the record has a file name and a pathname, the file exists, and a read of
        // that pathname returns status 0. Any failure reports error 14703 with the pattern name to
        // the display list.
        if (dssRecord != null) {
            path = dssRecord.DSSFileName(false);
            pathname = dssRecord.pathname();
        }


        if(path == null || path.length() < 1) isValid = false;
        else if(pathname == null || pathname.length() < 1) isValid = false;
        else {

            if(!HecDSSFileAccess.doesDSSFileExist(path)) isValid = false;
            else {
                TimeSeriesContainer tsc = new TimeSeriesContainer();
                tsc.setFullName(new DSSPathname(pathname).toString());

                HecTimeSeries dss = new HecTimeSeries();
                dss.setDSSFileName(path);

                int status = dss.read(tsc, false);
                dss.done();

                if(status != 0) {
                    isValid = false;
                }
            }
        }

        if(!isValid) {
            ErrorProcessor.notifyError(14703, new Object[] {patternName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return isValid;
    }
    // end of validate

    @Override
    public HecTime getTimeStamp() {
        // Starts from the last modified time and replaces it with the record's last write time
        // when that is later, or when the last modified time is undefined. A null record raises a
        // NullPointerException; it and a ModelException are both caught, so the last modified time
        // is returned unchanged.
        HecTime timestamp = getLastModified();
        HecTime daTime;

        try {
            if(useLastWriteTime) {
                daTime = new HecTime(10);
                daTime.set(this.dssRecord.getLastWriteTime());

                if(!timestamp.isDefined()) {
                    timestamp.set(daTime);
                } else if (daTime.isDefined() && daTime.greaterThan(timestamp)) {
                    timestamp.set(daTime);
                }
            }
        } catch (NullPointerException e) {
            ;
        } catch (ModelException e) {
        }
        return timestamp;
    }
    // end of getTimeStamp

    @Override
    public int getUnitSystem() {

        // The record is read when its units are empty, but the result is computed from the units
        // field.
        if(dssRecord.units().length() == 0)
            dssRecord.read();

        return HecDataConversion.getUnitSystem(units);
    }

    // Time Step Pattern Specific Functions

    public int getInterval() {
        return dssRecord.interval();
    }

    public void setInterval(int interval) {

        // No work when the interval is unchanged. Values must be read before clearData deletes the
        // record, then rewritten with the new interval. With no valid values a single 0.0 is
        // written, so the record exists at the new interval. Only PatternListener listeners hear
        // intervalSet.
        if(interval == dssRecord.interval()) return;

        // We must read, clear, then write data with new interval

        HecDoubleArray ordinates = new HecDoubleArray();

        dssRecord.read(ordinates);

        clearData();

        if(ordinates.numberValidElements() > 0) {
            writeValues(interval, ordinates);
        }
        else {
            ordinates.resize(1);
            ordinates.set(0, 0.0);
            writeValues(interval, ordinates);
        }

        notifyIntervalSet(interval);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(String durText) {
        // Text that does not parse as an integer leaves the duration unchanged; for example, "60
        // min" is ignored.
        try {
            setDuration(Integer.parseInt(durText));
        } catch (NumberFormatException ex) {
            // return without setting if the string is invalid
        }
    }

    public void setDuration(int duration) {
        // An equal value returns without notifying; otherwise PatternListener listeners receive
        // intervalChanged with the new duration.
        if(duration == this.duration) return;
        this.duration = duration;

        notifyIntervalChanged(this.duration);
    }


    @Override
    public void writeTo(PrintWriter id) {

        // Writes a "Pattern:" block ending with "End:" and a blank line. The description and units
        // lines appear only when non-empty, and the DSS file is written relative to the working
        // directory.
        id.println("Pattern: " + patternName);
        id.println("     Data Type: " + dataType.toString());

        if(description != null && description.length() > 0)
            id.println("     Description: " + description);

        super.printLastModified(id);

        if(units != null && units.length() > 0) id.println("     Units: " + units);
        id.println("     Duration: " + Integer.toString(duration));

        if (useExternalDssFile) id.println("     Use External DSS File: YES");
        else id.println("     Use External DSS File: NO");

        if (dssRecord != null) {
            id.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), dssFileName));
            id.println("     Pathname: " + dssRecord.pathname());
        }

        id.println("End:");
        id.println();
    }

    @Override
    public int parseProperties(List<ParsedLine> parsedLines, String basePath, HashMap<String, String> dssFiles, String dssFilePath, boolean copy) {

        boolean foundDuration = false;

        // Auto-timestamping is switched off while properties are applied and back on at the end.
        // Lines already marked used are skipped, and each handled line is marked used.
        setAutoTimestamp(false);
        super.loadLastModified(parsedLines);

        for(int i = 0, n = parsedLines.size(); i < n; ++i) {

            ParsedLine pl = (ParsedLine) parsedLines.get(i);

            if(pl.used) continue;

            if(pl.key.equalsIgnoreCase("Description")) {
                setDescription(pl.value);
                pl.used = true;
            }
            else if (pl.key.equalsIgnoreCase("UseExternalDssFile")) {
                setUseExternalDssFile(pl.value);
                pl.used = true;
            }
            else if(pl.key.equalsIgnoreCase("DssFile")) {
                // For an internal pattern that is not a copy, the value is ignored and the project
                // DSS file is used. Otherwise the value is looked up in dssFiles. A mapped name
                // lacking ".dss" goes through buildSafeFileName with "dss", then is joined to
                // basePath. An unmapped value is joined after its separators are normalised. A
                // missing file is reported as error 14704 but still loaded.
                if (!isUseExternalDss() && !copy) setUseDss(true, false);
                else if (pl.value.length() > 0) {
                    String fName = (String) dssFiles.get(pl.value);
                    String dssFullPath;
                    
                    if (fName != null) {
                    	if (fName.toLowerCase().indexOf(".dss") < 0)
                    		fName = FileUtil.buildSafeFileName(fName, "dss");
                    		
                        dssFullPath = FileUtil.joinPath(basePath, fName);
                    }
                    else dssFullPath = FileUtil.joinPath(basePath, FileUtil.normalizeSeparators(pl.value, dssFilePath));

                    File f = new File(dssFullPath);

                    if (!f.exists()) {
                        ErrorProcessor.notifyError(14704, new Object [] {patternName, dssFullPath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                    }
                    this.loadData(dssFullPath, true, false);
                }

                pl.used = true;
            }
            else if(pl.key.equalsIgnoreCase("DssPath")) {
                // DssPath holds trailing pathname parts that are merged into the current pathname,
                // while Pathname replaces the whole pathname.
                this.setPathnameParts(pl.value, false);
                pl.used = true;
            }
            else if(pl.key.equalsIgnoreCase("Pathname")) {
                this.readFrom(pl.value, false);
                pl.used = true;
            }
            else if (pl.key.equalsIgnoreCase("UseExternalDssFile")) {
                this.setUseExternalDssFile(pl.value);
                pl.used = true;
            }
            else if(pl.key.equalsIgnoreCase("Units")) {
                setUnits(pl.value,false);
                pl.used = true;
            }
            else if(pl.key.equalsIgnoreCase("Duration")) {
                this.setDuration(pl.value);
                foundDuration = true;
                pl.used = true;
            }
        }


        // Without a Duration line, the duration is taken from the record's interval; the
        // readValues call before it can also replace units with the record's units.
        if(!foundDuration) {

            HecDoubleArray ordinates = new HecDoubleArray();
            this.readValues(ordinates);
            this.setDuration(getInterval());
        }

        this.setAutoTimestamp(true);
        // Always returns 0; problems are reported through ErrorProcessor instead.
        return 0;
    }

    @Override
    public void setDescription(String desc) {
        // A description equal by collator returns early with no notification. Views receive the
        // new text through onPathChanged; listeners of other types are skipped.
        if((description!= null) && (desc != null) && (DataUtil.getCollator().compare(description, desc) == 0))
        {
            return;
        }

        description = desc;

        for (Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                gui.onPathChanged(description);
            }
            catch(ClassCastException c) {
                continue;
            }
        }

        notifyModified();
    }

    @Override
    public int loadDataFromDss(String name, boolean isNameEditable, String pathname, boolean doNotify)
    {
        // A bare file name is joined to the working directory only when isNameEditable is true;
        // dssFileName is updated even when the record is null.
        if(isNameEditable && name.indexOf(System.getProperty("file.separator")) < 0)
            name = FileUtil.joinPath(DataUtil.getWorkingDir(), name);

        dssFileName = name;
        int status = 0;


        // status is 1 when the record already uses this file (ignoring case), 0 with no record,
        // else the result of switching files. A negative result returns -1 before the pathname is
        // touched.
        if(dssRecord != null) {
            if (dssRecord.DSSFileName(false).compareToIgnoreCase(name) == 0) {
                status = 1;
            } else {
                status = dssRecord.setDSSFileName(name, true);
            }
        }

        if(status < 0) return -1;

        boolean makeNotify = false;

        if(status == 0) {
            makeNotify = true;
        }

        // Pathname part

        int status2 = -2;
        DSSPathname tempPath = new DSSPathname();
        tempPath.setPathname(pathname);

        // status2 is -3 when the A, B and F parts are all empty, -1 with no record, 1 when the
        // pathname is unchanged (ignoring case), else the result of setPathname.
        if((tempPath.aPart() == null || tempPath.aPart().length() <= 0) &&
                (tempPath.bPart() == null || tempPath.bPart().length() <= 0) &&
                (tempPath.fPart() == null || tempPath.fPart().length() <= 0)) {
            status2 = -3;
        }
        else if(dssRecord == null) {
            status2 = -1;
        }
        else if(dssRecord.pathname().compareToIgnoreCase(pathname) == 0) {
            status2 = 1;
        }
        else {
            status2 = dssRecord.setPathname(pathname);
            if(status2 == 0) {

                // Parts sit at indexes 0 to 5 for A to F, so 3, 4 and 5 are D, E and F. Empty ones
                // become TS-PATTERN, " " and " ", and the E part's status replaces status2.
                Vector daString = DSSPathname.parseDssPath(pathname);

                try {
                    if(((String)daString.get(3)).length() == 0) dssRecord.setDPart("TS-PATTERN");
                    if(((String)daString.get(4)).length() == 0) status2 = dssRecord.setEPart(" ");
                    if(((String)daString.get(5)).length() == 0) dssRecord.setFPart(" ");
                }
                catch(ClassCastException c) {}
            }
        }

        // A new file with an unchanged or rejected pathname announces only the file. An unchanged
        // file with a new pathname announces only the pathname, and both new announce both. Other
        // cases return 0: the same file and pathname give status2 1 but return 0, while a new file
        // with empty parts returns -3.
        if(status2 == 1 && makeNotify) notifyDssFileChanged(name);
        else if(status2 < 0 && makeNotify) notifyDssFileChanged(name);
        else if(status2 == 0 && !makeNotify) notifyPathnameChanged(pathname);
        else if(status2 == 0 && makeNotify) notifyDssFileAndPathChanged(name, pathname);
        else status2 = 0;

        return status2;

    }

    @Override
    public int loadData(String name, boolean isNameEditable, boolean doNotify)
    {
        // Uses the same name rule as loadDataFromDss. A file equal to the record's, ignoring case,
        // returns 0 without notifying. Otherwise the switch status is returned and views are told
        // of the new file, also when the record is null.
        if(isNameEditable && name.indexOf(System.getProperty("file.separator")) < 0)
            name = FileUtil.joinPath(DataUtil.getWorkingDir(), name);

        dssFileName = name;
        int status = 0;

        if(dssRecord != null) {
            if (dssRecord.DSSFileName(false).compareToIgnoreCase(name) == 0) {
                return status;
            }
            status = dssRecord.setDSSFileName(name, true);
        }

        notifyDssFileChanged(name);

        return status;
    }

    public void setUseExternalDssFile(String useExternalText) {
        // Only "Yes" or "No", ignoring case, change the setting; other text is ignored.
        if(useExternalText.equalsIgnoreCase("Yes") ) setEnabled(true);
        else if(useExternalText.equalsIgnoreCase("No") ) setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enable) {

        // Turning the external file off moves the record into the project's DSS file in the
        // project directory and resets the default pathname; turning it on changes only the flag.
        // Views get setEnabled either way.
        if(useExternalDssFile == enable) return;

        useExternalDssFile = enable;

        if(!useExternalDssFile) {
            String dssName = FileUtil.buildSafeFileName(ProjectDataRegistry.getProject().name(), ".dss");
            this.loadData(FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), dssName), true, false);
            this.setDefaultPathname(true);
        }

        notifyUseExternalChanged();
    }

    public int setPathnameParts(String lastPart, boolean dialogReset) {
        DSSPathname path;
        // Merges lastPart into the current pathname, or into an empty one when there is no record,
        // then applies it through readFrom and returns its status.
        if(dssRecord != null) path = new DSSPathname(dssRecord.pathname());
        else path = new DSSPathname();

        path.setPathnameParts(lastPart);

        return this.readFrom(path.pathname(), dialogReset);
    }

    @Override
    public void setLabel(String newLabel) {

        // An external pattern's record is not rewritten on rename. An internal one reads its
        // values, deletes its record, renames, then writes the values under the new B part; with
        // no values, nothing is rewritten.
        if(useExternalDssFile) {
            setPatternName(newLabel);
        }
        else {
            HecDoubleArray ordinates = new HecDoubleArray();
            this.readValues(ordinates);
            int interval = this.getInterval();
            this.clearData();

            setPatternName(newLabel);

            this.writeValues(interval, ordinates);
        }

    }
    public void setPatternName(String name) {
        // An equal name returns early; views receive the new name through setPathname.
        if((patternName != null) && (name != null) && (DataUtil.getCollator().equals(patternName, name)))
        {
            return;
        }

        patternName = name;

        for (Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                gui.setPathname(name);
            }
            catch(ClassCastException c) {
                continue;
            }
        }

        notifyModified();
    }

    @Override
    public int readFrom(String path, boolean dialogReset)
    {
        int status = 0;

        DSSPathname tempPath = new DSSPathname();
        tempPath.setPathname(path);

        // Same status rules as loadDataFromDss, except that an unchanged pathname returns 0. Views
        // hear the pathname only when a record exists, the parts are not all empty and a different
        // pathname was tried, even if setPathname failed.
        int status2 = -2;

        if((tempPath.aPart() == null || tempPath.aPart().length() <= 0) &&
                (tempPath.bPart() == null || tempPath.bPart().length() <= 0) &&
                (tempPath.fPart() == null ||tempPath.fPart().length() <= 0)) {
            status2 = -3;
        }
        else if(dssRecord == null) {
            status2 = -1;
        }
        else if(dssRecord.pathname().compareToIgnoreCase(path) == 0) {
            status2 = 0;
        }
        else {
            status2 = dssRecord.setPathname(path);
            if(status2 == 0) {

                Vector daString = DSSPathname.parseDssPath(path);

                try {
                    if(((String)daString.get(3)).length() == 0) dssRecord.setDPart("TS-PATTERN");
                    if(((String)daString.get(4)).length() == 0) status2 = dssRecord.setEPart(" ");
                    if(((String)daString.get(5)).length() == 0) dssRecord.setFPart(" ");
                }
                catch(ClassCastException c) {}
            }

            notifyPathnameChanged(path);
        }


        return status2;
    }

    public void setUnits(String unitsIn, boolean isNew) {
        int unitSystem;

        // Identical units text returns at once; the old unit system stays 0 when no units were set
        // before.
        if(units != null && units.compareTo(unitsIn) == 0) return;

        unitSystem = 0;

        if(units != null && units.length() > 0)
            unitSystem = HecDataConversion.getUnitSystem(units);

        units = unitsIn;

        int newUnitSystem = HecDataConversion.getUnitSystem(units);

        // With isNew, stored values are multiplied by a conversion factor whose direction depends
        // on whether the old unit system is 1, then rewritten at the same interval.
        if((dssRecord != null) && isNew) {

            int interval = dssRecord.interval();

            double[] values = dssRecord.getValues();

            if(values != null) {
                HecDoubleArray oldValues = new HecDoubleArray(values);

                double factor = -1.0;
                if(unitSystem == 1)
                    factor = HecDataConversion.conversionFactor(220, 120);
                else
                    factor = HecDataConversion.conversionFactor(120, 220);

                for(int i = 0; i < oldValues.numberElements(); ++i) {
                    oldValues.element(i).multiply(factor);
                }


                writeValues(interval, oldValues);
            }
        }

        // When a previous unit system existed and differs from the new one, the values are
        // rewritten unchanged so the record picks up the new units, and views are told of the new
        // unit system.
        if(unitSystem != 0 && newUnitSystem != unitSystem && (dssRecord != null)) {

            int interval = dssRecord.interval();

            double[] values = dssRecord.getValues();

            if(values != null) {
                HecDoubleArray oldValues = new HecDoubleArray(values);

                int status = writeValues(interval, oldValues);

                if(status != 0) {
                    logger.warning(() -> "Non-zero DSS status: " + status);
                }

                notifyUnitSystemChanged(newUnitSystem);
            }
        }
    }

    public String getUnits()
    {
        return units;
    }

    public int countErrors() {
        // Counts up to three problems: an invalid record, a C part without UNIT, and units other
        // than CFS or M3/S. Each check also reports its own error.
        int numErrors = 0;

        if( !isValid() ) ++numErrors;
        if( !validateCPart(dssRecord.cPart()) ) ++numErrors;
        if( !validateUnits(units) ) ++numErrors;

        return numErrors;
    }

    private boolean validateUnits(String unitsIn) {
        boolean result = true;

        // Comparison is on trimmed uppercase text, so " cfs " passes for UHG_TABLE while "in"
        // fails and reports error 14702.
        String unitsCheck = unitsIn.trim().toUpperCase();

        if(dataType.equals(PairedDataType.UHG_TABLE)
                && unitsCheck.compareTo("CFS") != 0 && unitsCheck.compareTo("M3/S") != 0)
            result = false;

        if(!result)
            ErrorProcessor.notifyError(14702, new Object [] {unitsCheck, patternName, null},
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        return result;
    }
    // end of validateUnits

    private void applyUnitSystem(int unitSystem) {
        // Unit system 1 gives CFS; any other value gives M3/S.
        if(unitSystem == 1) {	// english
            if(dataType.equals(PairedDataType.UHG_TABLE))
                this.setUnits("CFS", false);
        }
        else {
            if(dataType.equals(PairedDataType.UHG_TABLE))
                this.setUnits("M3/S", false);
        }
    }

    private boolean validateCPart(String cPart) {
        // Parameter must contain UNIT to be valid
        boolean result = true;

        // A blank C part passes; any other must contain UNIT in any case, so "flow-unit graph"
        // passes and "FLOW" reports error 14700.
        String cPartCopy = cPart.toUpperCase();

        if(dataType.equals(PairedDataType.UHG_TABLE)) {
            if(cPartCopy.trim().length() > 0 && cPartCopy.indexOf("UNIT") < 0) {
                result = false;
            }
        }

        if(!result)
            ErrorProcessor.notifyError(14700, new Object [] {cPart, dataType.toString()},
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return result;
    }
    // end of validateCPart


    // The Data Reading and Writing members

    public synchronized int readValues(HecDoubleArray ordinates)
    {
        // Returns the number of values read, and fills ordinates only when the read status is
        // non-negative and values exist. If the record's non-blank units differ from the units
        // field, ignoring case, the field takes them and views are told of the new unit system.
        int numValues = 0;

        if(dssRecord != null) {
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            tsc.fullName = dssRecord.pathname();

            int status = dssRecord.read(tsc, true);
            if(status >= 0) {
                numValues = tsc.numberValues;
                if(tsc.values != null) ordinates.set(tsc.values);
            }

            if(units.compareToIgnoreCase(dssRecord.units().trim()) != 0 && dssRecord.units().trim().length() > 0) {
                units = dssRecord.units().trim();
                notifyUnitSystemChanged(HecDataConversion.getUnitSystem(units));
            }

        }

        return numValues;
    }
    // end of readValues


    public int writeValues(int interval, HecDoubleArray ordinates)
    {
        int status = 0;

        // An empty array returns 0 and writes nothing. The B and D parts are forced to the pattern
        // name and TS-PATTERN, and an empty F part becomes TABLE, so a renamed pattern writes
        // under its new name.
        if(ordinates.numberElements() == 0) return status;

        dssRecord.setBPart(patternName);
        dssRecord.setDPart("TS-PATTERN");
        if(dssRecord.fPart().length() == 0) dssRecord.setFPart("TABLE");

        boolean doNotify = true;

        // Only UHG_TABLE is written. Views are told of new data unless the stored values have the
        // same count, each equals its new value at the array's precision, and the units are
        // unchanged; so rewriting identical values is silent.
        if(dataType.equals(PairedDataType.UHG_TABLE))
        {
            dssRecord.setCPart(DataUtil.getFlowUnitGraph());
            dssRecord.setInterval(interval);
            dssRecord.setType("INST-VAL");

            double[] values = dssRecord.getValues();
            HecDouble d = new HecDouble();

            if(values != null && values.length == ordinates.numberElements())
            {
                doNotify = false;

                for(int i = 0; i < values.length; ++i)
                {
                    d.set(values[i], ordinates.precision());
                    if(!ordinates.value(i).equals(d))
                    {
                        doNotify = true;
                        break;
                    }
                }
            }

            // A null units field is treated as empty; after writing, empty units take whatever the
            // record holds.
            if (units == null) units = "";
            if(units.compareTo(dssRecord.units()) != 0)
            {
                dssRecord.setUnits(units);
                doNotify = true;
            }

            dssRecord.setStoreDoubles(true);
            status = dssRecord.write(interval, ordinates.getDoubleArray());

            if (units.length() == 0) units = dssRecord.units();
        }

        if(doNotify) notifyDataChanged();

        return status;
    }
    // end of writeValues


    // Private Notify Functions

    private void notifyDssFileChanged(String dssFileName) {
        // Each notify method marks the object modified, then calls one method on each listener of
        // the expected view type, skipping the rest. Here the file name goes to setDescription.
        notifyModified();
        for(Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                gui.setDescription(dssFileName);
            } catch(ClassCastException c) {
                continue;
            }
        }
    }

    private void notifyPathnameChanged(String pathname) {
        notifyModified();
        for(Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                // The pathname is passed to the views' setUnits.
                gui.setUnits(pathname);
            } catch(ClassCastException c) {
                continue;
            }
        }
    }

    private void notifyDataChanged() {
        notifyModified();
        for(Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                // Views are told of new data by clearAll.
                gui.clearAll();
            } catch(ClassCastException c) {
                continue;
            }
        }
    }

    private void notifyDssFileAndPathChanged(String newDssFile, String pathname) {
        notifyModified();
        for(Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                gui.setNameAndDescription(newDssFile, pathname);
            } catch(ClassCastException c) {
                continue;
            }
        }
    }

    private void notifyIntervalSet(int interval) {
        notifyModified();
        // Interval notices go only to PatternListener listeners.
        for(Object temp : super.getListeners()) {
            try {
                PatternListener listener = (PatternListener) temp;
                listener.intervalSet(interval);
            } catch(ClassCastException c) {
                continue;
            }
        }
    }

    private void notifyIntervalChanged(int interval) {
        notifyModified();
        for(Object temp : super.getListeners()) {
            try {
                PatternListener listener = (PatternListener) temp;
                listener.intervalChanged(interval);
            } catch(ClassCastException c) {
                continue;
            }
        }
    }

    private void notifyUseExternalChanged() {
        notifyModified();
        for(Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                gui.setEnabled(useExternalDssFile);
            } catch(ClassCastException c) {
                continue;
            }
        }
    }

    private void notifyUnitSystemChanged(int unitSystem) {
        notifyModified();
        for(Object temp : super.getListeners()) {
            try {
                PairedDataView gui = (PairedDataView) temp;
                gui.setUnitSystem(unitSystem);
            } catch(ClassCastException c) {
                // Unlike the other notify methods, a listener of the wrong type is logged at
                // SEVERE before being skipped.
                logger.log(Level.SEVERE, c, c::getMessage);
                continue;
            }
        }
    }

    /**
     * Delegates to compareValues, so ordering follows the collator on pattern names; a
     * non-PairedData argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return this.compareValues((PairedData)other);
    }
}
// end of TimeStepPatternData
