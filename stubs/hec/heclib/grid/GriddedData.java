// Stand-in for hec.heclib.grid.GriddedData (outside library, not served): reads and writes grid records (header and cell values) of a DSS file (DssStore); the D and E parts hold the grid's start and end times as "01JAN2000:0100".
package hec.heclib.grid;

import hec.heclib.dss.DssStore;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import java.io.Serializable;

public class GriddedData extends HecDataManager {

    private static final class Stored implements Serializable {
        private static final long serialVersionUID = 1L;
        GridInfo info;
        float[] data;
    }

    public GriddedData() {
    }

    /** Sets the A, B, C and F parts, leaving the time parts to the grid times. */
    public void setGriddedPathnameParts(String a, String b, String c, String f) {
        _dssPathname.setAPart(a);
        _dssPathname.setBPart(b);
        _dssPathname.setCPart(c);
        _dssPathname.setFPart(f);
    }

    private static String gridTime(HecTime t) {
        HecTime c = new HecTime(t);
        return c.date(104) + ":" + c.hourMinutes();
    }

    /** An instantaneous grid: the time goes in the D part, the E part is blank. */
    public void setGridTime(HecTime time) {
        _dssPathname.setDPart(gridTime(time));
        _dssPathname.setEPart("");
    }

    /** A grid over a time span: start in the D part, end in the E part. */
    public void setGriddedTimeWindow(HecTime start, HecTime end) {
        _dssPathname.setDPart(gridTime(start));
        _dssPathname.setEPart(gridTime(end));
    }

    /** Stores the grid under the current pathname. */
    public void storeGriddedData(GridInfo info, GridData data) {
        Stored s = new Stored();
        s.info = info.copy();
        s.data = data.getData() == null ? new float[0] : data.getData().clone();
        s.info.computeStatistics(s.data);
        DssStore.put(file(), pathname(), new DssStore.Record(DssStore.GRID, s));
    }

    private Stored stored() {
        DssStore.Record r = DssStore.get(file(), pathname());
        if (r == null || !(r.data instanceof Stored)) {
            setError("No grid " + pathname() + " in " + file());
            return null;
        }
        return (Stored) r.data;
    }

    /** The header of the current pathname's grid; null when there is none. */
    public GridInfo retrieveGriddedData() {
        Stored s = stored();
        return s == null ? null : s.info.copy();
    }

    /** Fills data with the current pathname's grid (values only when withData); status[0] gets 0, or -1 when there is none. */
    public void retrieveGriddedData(boolean withData, GridData data, int[] status) {
        Stored s = stored();
        if (status != null && status.length > 0) {
            status[0] = s == null ? -1 : 0;
        }
        if (s != null) {
            data.set(withData ? s.data.clone() : null, s.info.copy());
        }
    }
}
