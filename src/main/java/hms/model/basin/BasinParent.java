/*
 * Manages the list of soil moisture units for one project, together with its file in the working
 * directory. Construction reads the unit system from settings and immediately loads the file if it
 * exists, creating units by name through getOrCreateUnit. Changes are tracked by a basin-level
 * dirty flag together with each unit's modified flag. save writes only when either flag reports
 * changes, and clears both after a successful write. Listeners registered through
 * BasinElementBaseParent hear about added units and unit system changes, and clear detaches them
 * all.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.Project;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinParent
{
    private static Logger logger = Logger.getLogger(BasinParent.class.getName());

    protected Project project;

    /**
     * 1 means English and 2 means Metric, as set by setUnitSystemByName and written by writeFile;
     * the starting value comes from the project settings.
     */
    protected int unitSystem;

    /**
     * Created on the first write and restamped with the current time at each write.
     */
    protected HecTime lastModified;

    /**
     * Basin-level change flag, set when a unit is added and cleared by setDirty; each unit also
     * keeps its own modified flag.
     */
    protected boolean dirty;

    /**
     * Null whenever no unit exists. The constructor nulls it before loading, clear nulls it again,
     * and getOrCreateUnit creates it on demand.
     */
    protected Vector<BasinHandlerParent> units = new Vector<BasinHandlerParent>();

    protected Vector<BasinElementBaseParent> listeners = new Vector<BasinElementBaseParent>();

    public BasinParent(Project namedProject)
    {
        project = namedProject;

        unitSystem = ProjectDataRegistry.getSettings().getUnitSettings().getUnitSystem();
        units = null;

        dirty = true;
        // Loading runs inside the constructor, so units read from the file exist before any
        // listener can register, and listeners never get onUnitAdded for them.
        load();
    }

    public void dispose()
    {
        clear();
    }

    /**
     * Drops every unit, then detaches each listener. detach calls removeListener, so the loop
     * walks a copy of the list.
     */
    public void clear()
    {
        if (units != null)
        {
            units.clear();
            units = null;
        }

        List<BasinElementBaseParent> v = new Vector<BasinElementBaseParent>();
        v.addAll(listeners);
        for (BasinElementBaseParent l : v)
        {
            l.detach();
        }
        listeners.clear();

    }

    /**
     * Does nothing while there are no units; otherwise sets the basin flag and copies the same
     * value to every unit's modified flag.
     */
    public void setDirty(boolean d)
    {
        if (units == null)
        {
            return;
        }

        dirty = d;
        int count = units.size();
        for (int i = 0; i < count; i++)
        {
            units.elementAt(i).setModified(d);
        }

    }

    /**
     * Matches case-insensitively by substring and checks english first. English Units gives 1, SI
     * or Metric gives 2, and any other text leaves the unit system unchanged.
     */
    public void setUnitSystemByName(String us)
    {
        String lc = us.toLowerCase();
        if (lc.indexOf("english") != -1)
        {
            setUnitSystem(1);
        }
        else
            if (lc.indexOf("si") != -1 || lc.indexOf("metric") != -1)
                setUnitSystem(2);

    }

    public void setUnitSystem(int us)
    {
        applyUnitSystem(us);
    }

    public Vector<BasinHandlerParent> getUnits()
    {
        return units;
    }

    /**
     * Returns the unit whose name the collator rates equal to nam, or null when none matches or
     * there are no units.
     */
    public BasinHandlerParent getUnit(String nam)
    {
        if (units == null)
            return null;
        int count = units.size();
        for (int i = 0; i < count; i++)
        {
            BasinHandlerParent s = units.elementAt(i);
            if (DataUtil.getCollator().compare(nam, s.getName()) == 0)
                return s;
        }
        return null;
    }

    /**
     * Reports no changes when no units exist, even if dirty is set; otherwise either the basin
     * flag or any modified unit counts as a change.
     */
    public boolean hasChanges()
    {
        if (units == null)
            return false;
        if (dirty)
            return true;

        int count = units.size();
        for (int i = 0; i < count; i++)
        {
            if (units.elementAt(i).isModified())
                return true;
        }

        return false;
    }

    /**
     * An empty name reports an error and returns null. An existing unit whose name the collator
     * rates equal is returned as is. Otherwise a new unit is appended, the basin is marked dirty
     * and every listener is told through onUnitAdded.
     */
    public BasinHandlerParent getOrCreateUnit(String nam)
    {
        if (nam.length() == 0)
        {
            ErrorProcessor.notifyError(42120, null, ErrorLevel.ERROR,
        ErrorDestination.DISPLAYLIST);
            return null;
        }

        if (units == null)
            units = new Vector<BasinHandlerParent>();

        int count = units.size();
        for (int i = 0; i < count; i++)
        {
            BasinHandlerParent s = units.elementAt(i);
            if (DataUtil.getCollator().compare(nam, s.getName()) == 0)
                return s;
        }

        BasinHandlerParent utus = new BasinHandlerParent(unitSystem);
        utus.setName(nam);
        units.add(utus);
        dirty = true;

        List<BasinElementBaseParent> v = new Vector<BasinElementBaseParent>();
        v.addAll(listeners);
        for (BasinElementBaseParent l : v)
        {
            l.onUnitAdded(utus);
        }

        return utus;
    }

    /**
     * Does nothing when us equals the current system, so listeners hear only real changes.
     * Otherwise each unit receives us through setPrecision, which marks it modified, and only then
     * is the new value stored and listeners notified.
     */
    public void applyUnitSystem(int us)
    {
        if (unitSystem == us)
        {
            return;
        }

        if (units != null)
        {

            int count = units.size();
            for (int i = 0; i < count; i++)
            {
                BasinHandlerParent u = units.elementAt(i);
                u.setPrecision(us);
            }

        }

        unitSystem = us;

        List<BasinElementBaseParent> v = new Vector<BasinElementBaseParent>();
        v.addAll(listeners);
        for (BasinElementBaseParent l : v)
        {
            l.onUnitSystemChanged(us);
        }

    }

    /**
     * Returns 0 without writing when there is nothing to save, and -1 on failure. An existing file
     * must be writable; a missing file is created. Dirty flags are cleared
     * only after a successful write.
     */
    public int writeFile(String filePath)
    {

        if (units == null)
        {
            return 0;
        }

        if (!hasChanges())
        {
            return 0;
        }

        PrintWriter fout = null;

        File smu = new File(filePath);

        if (smu.exists() && !smu.canWrite())
        {
            ErrorProcessor.notifyError(42129, new Object[] { filePath },
        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        try
        {
            fout = new PrintWriter(new FileWriter(smu));
            // The timestamp is refreshed at every write, so the header records the time of this
            // save.
            if (lastModified == null)
            {
                lastModified = new HecTime();
                lastModified.setCurrent();
            }
            else
            {
                lastModified.setCurrent();
            }
            fout.println("Soil Moisture Unit List:");

            if (lastModified.isDefined())
            {
                fout.println("     Last Modified Date: " + lastModified.date());
                fout.println("     Last Modified Time: " + lastModified.time());
            }
            fout.println("     Hms Version: " + HmsVersion.getVersion(3));
            // The unit system name goes on the same line as this label.
            fout.print("     Unit System: ");
            if (unitSystem == 1)
            {
                fout.println("English");
            }
            else
            {
                fout.println("Metric");
            }
            fout.println("End:");

            if (units.size() > 0)
            {
                for (BasinHandlerParent sp : units)
                {
                    sp.write(fout);
                }
            }

            // PrintWriter hides write errors, so checkError is turned into an IOException to reach
            // the failure path, which leaves the dirty flags set.
            if (fout.checkError())
            {
                throw new java.io.IOException("Error writing " + filePath);
            }

        }
        catch (java.io.IOException ie) {
            logger.log(Level.WARNING, ie, ie::getMessage);
            System.out.println("File IO Exception: " + filePath);
            System.out.println(ie.getMessage());
            ie.printStackTrace();
            ErrorProcessor.notifyError(42130, new Object[] { filePath },
        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        finally
        {
            if (fout != null)
                fout.close();
        }

        setDirty(false);

        return 0;
    }

    /**
     * Makes the project name file-safe, gives it the .smu extension and joins it to the working
     * directory; save and load both use this path.
     */
    public String getFilePath()
    {
        String fp = FileUtil.buildSafeFileName(project.name(), ".smu");
        return FileUtil.joinPath(DataUtil.getWorkingDir(), fp);
    }

    /**
     * Writes to getFilePath only when hasChanges reports something; writeFile repeats the same
     * check.
     */
    public int save()
    {
        if (!hasChanges())
        {
            return 0;
        }

        return writeFile(getFilePath());
    }

    /**
     * Reads the project's unit file if present; a missing file returns 0 and leaves no units. An
     * unreadable or read-only file, an empty file, or an unknown first key reports an error and
     * returns -1. The file must start with either a unit list header or a unit record, and each
     * record read after that becomes one unit.
     */
    public int load()
    {

        FileReader fip = null;

        String filePath = getFilePath();
        File infile = new File(filePath);

        if (!infile.exists())
        {
            return 0;
        }

        if (!infile.canRead())
        {
            ErrorProcessor.notifyError(42131, new Object[] { filePath },
        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // A read-only file is rejected here too, even though loading itself only reads.
        if (!infile.canWrite())
        {
            ErrorProcessor.notifyError(42129, new Object[] { filePath },
        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        try
        {
            fip = new FileReader(infile);
        }
        catch (FileNotFoundException ex) {logger.log(Level.WARNING, ex, ex::getMessage);
            System.out.println("File Not Found Exception: " + infile.getName());
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            return -1;
        }

        List<ParsedLine> lines = new ArrayList<ParsedLine>(25);

        BufferedReader bfrdr = new BufferedReader(fip);

        // readRecords fills lines with the first record, and a count of 0 means the file yielded
        // nothing.
        int count = FileUtil.readRecords(bfrdr, lines, false,
            false);

        if (count == 0)
        {
            ErrorProcessor.notifyError(42132, new Object[] { infile.getName() },
        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            try
            {
                fip.close();
            }
            catch (java.io.IOException ie) {logger.log(Level.WARNING, ie, ie::getMessage);
            }
            return -1;
        }

        Iterator<ParsedLine> iter = lines.iterator();
        ParsedLine line;

        line = iter.next();

        if (line == null || line.key.compareToIgnoreCase("soilmoistureunitlist") != 0)
        {
            // without the list header the file must start directly with a unit
            if (line == null || line.key.compareToIgnoreCase("soilmoistureunit") != 0)
            {
                ErrorProcessor.notifyError(42132, new Object[] { filePath },
        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }
        else
        {
            // Header lines set only the unit system; the date, time and version lines are consumed
            // without being used. After the header, the next record is read before units are
            // parsed.
            line.processed = true;

            // read the header
            while (iter.hasNext())
            {
                line = iter.next();

                if (line.key.compareToIgnoreCase("lastmodifieddate") == 0)
                {
                    line.processed = true;

                }
                else
                    if (line.key.compareToIgnoreCase("lastmodifiedtime") == 0)
                    {
                        line.processed = true;
                    }
                    else
                    {
                        if (line.key.compareToIgnoreCase("hmsversion") == 0)
                        {
                            line.processed = true;
                        }
                        else
                        {
                            if (line.key.compareToIgnoreCase("unitsystem") == 0)
                            {
                                setUnitSystemByName(line.value);
                                line.processed = true;
                            }
                            else
                            {
                                if (line.key.compareToIgnoreCase("end") == 0)
                                {
                                    line.processed = true;
                                }

                            }
                        }
                    }
            }

            // read soil moisture unit records

            FileUtil.readRecords(bfrdr, lines, false, false);
        }

        // Each pass scans the current lines for the unit name and End markers, then hands the
        // lines to that unit, whose load skips lines already marked. A record without a unit name
        // creates nothing. The loop ends when readRecords yields no more records.
        do
        {
            String sName = "";
            iter = lines.iterator();
            while (iter.hasNext())
            {
                line = (iter.next());

                if (line.key.compareToIgnoreCase("soilmoistureunit") == 0)
                {
                    sName = line.value;
                    line.processed = true;

                }
                else
                {
                    if (line.key.compareToIgnoreCase("end") == 0)
                    {
                        line.processed = true;

                    }

                }
            }

            if (sName.length() > 0)
            {
                BasinHandlerParent unit = getOrCreateUnit(sName);
                if (unit != null)
                {
                    unit.load(lines);
                    // A nonzero unitSystem is passed through setPrecision after the values are
                    // loaded.
                    if (unitSystem != 0)
                        unit.setPrecision(unitSystem);
                }
            }

        } while (FileUtil.readRecords(bfrdr, lines, false, false) > 0);

        try
        {
            fip.close();
        }
        catch (java.io.IOException ie) {logger.log(Level.WARNING, ie, ie::getMessage);

            System.out.println("File IO Exception: " + filePath);
            System.out.println(ie.getMessage());
            ie.printStackTrace();
            ErrorProcessor.notifyError(42133, new Object[] { filePath },
        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // Loading marks the basin dirty and each unit modified through its setters, so both are
        // reset here to match the file.
        setDirty(false);

        return 0;
    }

    public void addListener(BasinElementBaseParent l)
    {
        listeners.add(l);
    }

    public void removeListener(BasinElementBaseParent l)
    {
        listeners.remove(l);
    }

}
