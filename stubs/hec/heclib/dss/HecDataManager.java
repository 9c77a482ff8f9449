// Stand-in for hec.heclib.dss.HecDataManager (outside library, not served): a DSS file access with a current pathname, record lookup (exists, type, catalog with "*" wildcards, last write time) over the DssStore file.
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import java.util.logging.Logger;

public class HecDataManager extends HecDSSFileAccess {

    private static final Logger LOGGER = Logger.getLogger(HecDataManager.class.getName());

    protected DSSPathname _dssPathname = new DSSPathname();

    public HecDataManager() {
    }

    /** Opens the file, making an empty one when none is there (as opening a DSS file does). */
    public HecDataManager(String dssFileName) {
        super(dssFileName);
        DssStore.create(file());
    }

    public static void setMessageFile(String pathname) {
        LOGGER.fine(() -> "DSS messages file: " + pathname);
    }

    public static void zset(String parameter, String value, int number) {
        LOGGER.fine(() -> "DSS setting " + parameter + " = " + value + " " + number);
    }

    // ---- pathname ----

    public int setPathname(String pathname) {
        return _dssPathname.setPathname(pathname);
    }

    public void setPathnameParts(String pathname) {
        _dssPathname.setPathnameParts(pathname);
    }

    public String pathname() {
        return _dssPathname.pathname();
    }

    public void setAPart(String s) {
        _dssPathname.setAPart(s);
    }

    public void setBPart(String s) {
        _dssPathname.setBPart(s);
    }

    public void setCPart(String s) {
        _dssPathname.setCPart(s);
    }

    public void setDPart(String s) {
        _dssPathname.setDPart(s);
    }

    public int setEPart(String s) {
        _dssPathname.setEPart(s);
        return 0;
    }

    public void setFPart(String s) {
        _dssPathname.setFPart(s);
    }

    public String aPart() {
        return _dssPathname.aPart();
    }

    public String bPart() {
        return _dssPathname.bPart();
    }

    public String cPart() {
        return _dssPathname.cPart();
    }

    public String dPart() {
        return _dssPathname.dPart();
    }

    public String ePart() {
        return _dssPathname.ePart();
    }

    public String fPart() {
        return _dssPathname.fPart();
    }

    // ---- records ----

    public boolean recordExists(String pathname) {
        return DssStore.recordExists(file(), pathname);
    }

    /** Record type of a pathname: 100 regular and 110 irregular time series, 200 paired data, 300 text, 420 grid, 0 none. */
    public int recordType(String pathname) {
        return DssStore.recordType(file(), pathname);
    }

    public int recordType() {
        return recordType(pathname());
    }

    public boolean isGridRecord(String pathname) {
        return recordType(pathname) == DssStore.GRID;
    }

    /** Pathnames in the file matching the filter (parts may be "*" or hold "*"); a blank filter lists all. */
    public String[] getCatalog(boolean sorted, String filter) {
        String[] c = DssStore.catalog(file(), filter);
        if (sorted) {
            java.util.Arrays.sort(c, HecDataManager::comparePathnames);
        }
        return c;
    }

    /** Orders by the A, B, C and F parts, then by the times in the D and E parts. */
    private static int comparePathnames(String p1, String p2) {
        java.util.Vector<String> a = DSSPathname.parseDssPath(p1);
        java.util.Vector<String> b = DSSPathname.parseDssPath(p2);
        for (int i : new int[]{0, 1, 2, 5, 3, 4}) {
            int c;
            if (i >= 3 && i <= 4) {
                HecTime ta = partTime(a.get(i));
                HecTime tb = partTime(b.get(i));
                c = ta != null && tb != null ? ta.compareTimes(tb) : a.get(i).compareToIgnoreCase(b.get(i));
            } else {
                c = a.get(i).compareToIgnoreCase(b.get(i));
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static HecTime partTime(String part) {
        String p = part.trim();
        int colon = p.indexOf(':');
        HecTime t = new HecTime();
        int status = colon > 0 ? t.set(p.substring(0, colon), p.substring(colon + 1)) : t.set(p);
        return status == 0 && t.isDefined() ? t : null;
    }

    public String[] getPathnameList(boolean sorted) {
        return getCatalog(sorted, null);
    }

    /** When the current pathname's record was last written; undefined when there is none. */
    public HecTime getLastWriteTime() {
        return getLastWriteTime(pathname());
    }

    public HecTime getLastWriteTime(String pathname) {
        HecTime t = new HecTime(10);
        long ms = DssStore.lastWritten(file(), pathname);
        if (ms > 0) {
            t.setTimeInMillis(ms);
        }
        return t;
    }

    public long getLastWriteTimeMillis() {
        return DssStore.lastWritten(file(), pathname());
    }

    /** When the file was last changed. */
    public HecTime getFileLastWriteTime() {
        HecTime t = new HecTime(10);
        java.io.File f = new java.io.File(file());
        if (f.isFile()) {
            t.setTimeInMillis(f.lastModified());
        }
        return t;
    }
}
