// Stand-in for hec.heclib.dss.HecDss (outside library, not served): an opened DSS file (DssStore) that records can be deleted from.
package hec.heclib.dss;

public class HecDss extends HecDataManager {

    private HecDss(String dssFileName) {
        super(dssFileName);
    }

    public static HecDss open(String dssFileName) {
        return new HecDss(dssFileName);
    }

    /** Deletes the records (for time series, every block); returns how many were found. */
    public int delete(String[] pathnames) {
        int n = 0;
        for (String p : pathnames) {
            if (DssStore.remove(file(), p)) {
                n++;
            }
        }
        return n;
    }
}
