// Stand-in for hec.heclib.dss.HecDSSUtilities (outside library, not served): record housekeeping on a DSS file (delete, copy into another file, duplicate, rename, squeeze) over the DssStore file.
package hec.heclib.dss;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HecDSSUtilities extends HecDataManager {

    public HecDSSUtilities() {
    }

    /** Deletes the records (for time series, every block of each pathname); returns how many were found. */
    public int delete(Vector<String> pathnames) {
        int n = 0;
        for (Object p : pathnames) {
            if (p != null && DssStore.remove(file(), p.toString())) {
                n++;
            }
        }
        return n;
    }

    public int delete(String pathname) {
        return DssStore.remove(file(), pathname) ? 1 : 0;
    }

    private static List<String> strings(Vector<?> v) {
        List<String> out = new ArrayList<>();
        if (v != null) {
            for (Object o : v) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    /** Copies the records from this file into the other one; returns the number copied. */
    public int copyRecordsInto(HecDataManager to, Vector<String> pathnames) {
        return DssStore.copy(file(), strings(pathnames), to.file(), null);
    }

    public int copyRecordsInto(String toFile, Vector<String> pathnames) {
        return DssStore.copy(file(), strings(pathnames), toFile, null);
    }

    /** Copies the records from this file into the other one (the direction the callers use); returns the number copied. */
    public int copyRecordsFrom(HecDSSUtilities to, Vector<String> pathnames) {
        return DssStore.copy(file(), strings(pathnames), to.file(), null);
    }

    /** Copies the records from this file into the other one under new pathnames; returns the number copied. */
    public int copyRecordsFrom(HecDSSUtilities to, Vector<String> pathnames, Vector<String> newPathnames) {
        return DssStore.copy(file(), strings(pathnames), to.file(), strings(newPathnames));
    }

    /** Copies records within this file under new pathnames. */
    public void duplicateRecords(Vector<String> pathnames, Vector<String> newPathnames) {
        DssStore.copy(file(), strings(pathnames), file(), strings(newPathnames));
    }

    /** Renames records within this file; returns the number renamed. */
    public int renameRecords(Vector<?> pathnames, Vector<?> newPathnames) {
        List<String> from = strings(pathnames);
        List<String> to = strings(newPathnames);
        int n = DssStore.copy(file(), from, file(), to);
        for (int i = 0; i < from.size(); i++) {
            if (i < to.size() && !DssStore.key(from.get(i)).equals(DssStore.key(to.get(i)))) {
                DssStore.remove(file(), from.get(i));
            }
        }
        return n;
    }

    /** Rewrites the file (the store keeps no free space, so this only reloads it). */
    public void squeeze() {
        DssStore.forget(file());
    }
}
