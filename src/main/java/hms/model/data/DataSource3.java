/*
 * Holds one data source's settings: a name, either a gage type or a grid type, a DSS file and
 * pathname, and optional link fields. It also tracks whether these changed since the last load or
 * write, and keeps a last-modified stamp. Each setter ignores a value equal to the current one;
 * any other value marks the source dirty, which restamps lastModified while autoTimestamp is on.
 * load reads one block of parsed key/value lines into the fields with stamping paused, then
 * applies the stored stamp. printDataSource writes the fields back out and clears the dirty flag.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

public class DataSource3 {

    /**
     * Changed only by the constructors, by updateLastModified and by load through
     * setLastModifiedTime; getLastModified hands out copies.
     */
    private HecTime lastModified;
    /**
     * While false, updateLastModified does nothing, so setters called during load do not overwrite
     * the stamp read from the file.
     */
    private boolean autoTimestamp;

    private String name;

    private GageType gageType;

    private DataType gridType;

    private String dssFileName;
    private String dssPathname;

    private String linkToModel;
    private String linkName;
    private String linkParameter;
    private String linkDssFileName;
    private boolean useLink;

    /**
     * True from construction until load or printDataSource clears it; DataVariant.isDirty polls it
     * to decide whether the variant needs saving.
     */
    private boolean dirty;
    
    /**
     * A new source has every text field empty, both type fields UNKNOWN and no link in use. It is
     * stamped with the current time and starts dirty, so the next save writes it.
     */
    public DataSource3() {
        lastModified = new HecTime(10);
        lastModified.setCurrent();
        autoTimestamp = true;

        name = "";
        gageType = GageType.UNKNOWN;
        gridType = DataType.UNKNOWN;
        dssFileName = "";
        dssPathname = "";
        linkToModel = "";
        linkName = "";
        linkParameter = "";
        linkDssFileName = "";
        useLink = false;
        dirty = true;
    }

    /**
     * Copies every field from other, including its stamp, but turns autoTimestamp on whatever
     * other's flag is.
     */
    public DataSource3(DataSource3 other) {
        lastModified = new HecTime(other.lastModified);
        autoTimestamp = true;

        name = other.getName();
        gageType = other.getGageType();
        gridType = other.getGridType();
        dssFileName = other.getDssFileName();
        dssPathname = other.getDssPathname();
        linkToModel = other.getLinkToModel();
        linkName = other.getLinkName();
        linkParameter = other.getLinkParameter();
        linkDssFileName = other.getLinkDssFileName();
        useLink = other.isUseLink();
        
        // A copy always starts out dirty.
        dirty = true;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Names are compared with the shared collator rather than String.equals, so a name the
     * collator treats as equal leaves the dirty flag and stamp untouched.
     */
    protected void setName(String name) {
        if (DataUtil.getCollator().equals(name, this.name)) {
            return;
        }
        this.name = name;
        setDirty(true);
    }

    public GageType getGageType() {
        return this.gageType;
    }

    /**
     * Setting a gage type clears the grid type, and setGridType does the reverse, so through these
     * setters a source never has both set. Passing the current value changes nothing.
     */
    protected void setGageType(GageType aGageType) {
        if (gageType.equals(aGageType)) {
            return;
        }
        this.gageType = aGageType;
        this.gridType = DataType.UNKNOWN;
        setDirty(true);
    }

    /**
     * printDataSource uses this test and hasGridType to pick which type line it writes.
     */
    private boolean hasGageType() {
        return gageType != GageType.UNKNOWN;
    }

    private boolean hasGridType() {
        return gridType != DataType.UNKNOWN;
    }

    public DataType getGridType() {
        return this.gridType;
    }

    protected void setGridType(DataType gridType) {
        if (this.gridType.equals(gridType)) {
            return;
        }
        this.gridType = gridType;
        this.gageType = GageType.UNKNOWN;
        setDirty(true);
    }

    public String getDssFileName() {
        return dssFileName;
    }

    /**
     * Like the other string setters, this compares with equals against the current value, so only
     * a real change marks the source dirty and restamps it.
     */
    public void setDssFileName(String dssFileName) {
        if (this.dssFileName.equals(dssFileName)) {
            return;
        }
        this.dssFileName = dssFileName;
        setDirty(true);
    }

    public String getDssPathname() {
        return dssPathname;
    }

    public void setDssPathname(String dssPathname) {
        if (this.dssPathname.equals(dssPathname)) {
            return;
        }
        this.dssPathname = dssPathname;
        setDirty(true);
    }

    public String getLinkToModel() {
        return this.linkToModel;
    }

    public void setLinkToModel(String linkToModel) {
        if (this.linkToModel.equals(linkToModel)) {
            return;
        }
        this.linkToModel = linkToModel;
        setDirty(true);
    }

    public String getLinkName() {
        return this.linkName;
    }

    public void setLinkName(String linkName) {
        if (this.linkName.equals(linkName)) {
            return;
        }
        this.linkName = linkName;
        setDirty(true);
    }

    public String getLinkParameter() {
        return this.linkParameter;
    }

    public void setLinkParameter(String linkParameter) {
        if (this.linkParameter.equals(linkParameter)) {
            return;
        }
        this.linkParameter = linkParameter;
        setDirty(true);
    }

    public String getLinkDssFileName() {
        return this.linkDssFileName;
    }

    public void setLinkDssFileName(String linkDssFileName) {
        if (this.linkDssFileName.equals(linkDssFileName)) {
            return;
        }
        this.linkDssFileName = linkDssFileName;
        setDirty(true);
    }

    public boolean isUseLink() {
        return this.useLink;
    }

    public void setUseLink(boolean useLink) {
        if (this.useLink == useLink) {
            return;
        }
        this.useLink = useLink;
        setDirty(true);
    }

    /**
     * Protected so DataVariant can read it when deciding whether to save.
     */
    protected boolean isDirty() {
        return dirty;
    }

    private void setDirty(boolean isdirty) {
        dirty = isdirty;
        // Marking dirty refreshes the timestamp, unless auto-timestamping is off.
        if (isdirty) {
            updateLastModified();
        }
    }

    /**
     * Consumes the still-unused lines of one source block. Each recognized line is marked used,
     * and the loop stops after EndDataSource; lines with unknown keys stay unused. Stamping is
     * paused for the whole loop so the setters called here keep the old time, and the stored date
     * and time are applied only afterwards.
     */
    protected boolean load(List<ParsedLine> parseResults, String pathSep, String filePathSep, HashMap<String, String> parameters) {
        setAutoTimestampFlag(false);
        HecTime last = new HecTime(0);
        boolean gridMessageIssued = false;
        for (ParsedLine line : parseResults) {
            if (!line.used) {
                String key = line.key;
                if (key.equalsIgnoreCase("lastmodifieddate")) {
                    // A date or time line with an empty value is left unused and does not touch
                    // last.
                    if (line.value != null && line.value.length() > 0) {
                        last.setDate(line.value);
                        line.used = true;
                    }
                } else if (key.equalsIgnoreCase("lastmodifiedtime")) {
                    if (line.value != null && line.value.length() > 0) {
                        last.setTime(line.value);
                        line.used = true;
                    }
                } else if (key.equalsIgnoreCase("DSSFileName")) {
                    // The existence check only reports; the name is stored either way. The error
                    // carries the source name and file, with one code for gage sources and another
                    // for grid sources. DataVariant sets the type before calling load, so the type
                    // is already known here.
                    String fileName = line.getValue();
                    File dssFile = new File(fileName);
                    if (!dssFile.exists()) {
                        Object[] error = new Object[] {name, fileName};
                        if (!gageType.equals(GageType.UNKNOWN)) {
                            ErrorProcessor.notifyError(17700, error, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        } else if (!gridType.equals(DataType.UNKNOWN)) {
                            ErrorProcessor.notifyError(17701, error, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        }
                    }
                    setDssFileName(fileName);
                    line.used = true;
                } else if (key.equalsIgnoreCase("DSSPathname")) {
                    setDssPathname(line.value);
                    line.used = true;
                } else if (key.equalsIgnoreCase("LinkToModel")) {
                    setLinkToModel(line.value);
                    line.used = true;
                } else if (key.equalsIgnoreCase("LinkName")) {
                    setLinkName(line.value);
                    line.used = true;
                } else if (key.equalsIgnoreCase("LinkParameter")) {
                    setLinkParameter(line.value);
                    line.used = true;
                } else if (key.equalsIgnoreCase("LinkDSSFileName")) {
                    setLinkDssFileName(line.value);
                    line.used = true;
                } else if (key.equalsIgnoreCase("UseLink")) {
                    // Only Yes, in any letter case, turns the link on; any other value turns it
                    // off.
                    setUseLink(line.value.equalsIgnoreCase("Yes"));
                    line.used = true;
                } else if (key.equalsIgnoreCase("EndDataSource")) {
                    line.used = true;
                    break;
                }
            }
        }
        // The stored time is converted with FileUtil.fromStoredTime, matching the toStoredTime
        // conversion used when printing.
        if (last.isDefined()) {
            setLastModifiedTime(FileUtil.fromStoredTime(last));
        }
        // Clears the dirt left by the setters above; setDirty(false) does not restamp, so a
        // freshly loaded source counts as unchanged and keeps the stored time.
        if (!gridMessageIssued) {
            setDirty(false);
        }
        // Stamping is turned back on only after the stored time is in place and the flag is
        // cleared.
        setAutoTimestampFlag(true);
        return gridMessageIssued;
    }

    private void setAutoTimestampFlag(boolean isAuto) {
        autoTimestamp = isAuto;
    }

    private void setLastModifiedTime(HecTime hecTime) {
        lastModified.set(hecTime);
    }

    /**
     * Writes nothing when the time is not defined, so the written block then has no date or time
     * lines.
     */
    private void printLastModified(PrintWriter writer) {
        HecTime time = getLastModified();
        if (time.isDefined()) {
            HecTime t = FileUtil.toStoredTime(time);
            writer.println("     Last Modified Date: " + t.date());
            writer.println("     Last Modified Time: " + t.time());
        }
    }

    /**
     * Public so callers can restamp directly; it does nothing while load is running.
     */
    public void updateLastModified() {
        if (!autoTimestamp) return;
        lastModified.setCurrent();
    }

    /**
     * Returns a copy so callers cannot change the stored stamp through the result.
     */
    public HecTime getLastModified() {
        return new HecTime(lastModified);
    }

    /**
     * Writes a header with the name, one type line (the gage type wins if set), the stamp, each
     * non-empty string field, then Use Link as Yes or No and the end line. Empty string fields are
     * left out, so reading the block back leaves them at their empty defaults.
     */
    protected void printDataSource(PrintWriter writer) {
        writer.println();
        writer.println("Data Source: " + getName());

        if (hasGageType()) {
            writer.println("     Gage Type: " + getGageType());
        } else if (hasGridType()) {
            writer.println("     Grid Type: " + getGridType());
        }

        printLastModified(writer);

        String s3 = getDssFileName();
        if (s3.length() > 0) {
            writer.println("     DSS File Name: " + s3);
        }

        s3 = getDssPathname();
        if (s3.length() > 0) {
            writer.println("     DSS Pathname: " + s3);
        }

        s3 = getLinkToModel();
        if (s3.length() > 0) {
            writer.println("     Link To Model: " + s3);
        }

        s3 = getLinkName();
        if (s3.length() > 0) {
            writer.println("     Link Name: " + s3);
        }

        s3 = getLinkParameter();
        if (s3.length() > 0) {
            writer.println("     Link Parameter: " + s3);
        }

        s3 = getLinkDssFileName();
        if (s3.length() > 0) {
            writer.println("     Link DSS File Name: " + s3);
        }

        writer.println("     Use Link: " + (isUseLink() ? "Yes" : "No"));

        writer.println("End Data Source: " + getName());
        // Writing the source marks it clean. lastModified keeps the value that was printed.
        setDirty(false);
    }

}
