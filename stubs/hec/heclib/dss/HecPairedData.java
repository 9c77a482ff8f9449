// Stand-in for hec.heclib.dss.HecPairedData (outside library, not served): reads and writes paired-data tables (x ordinates with one or more y curves, units and types) of a pathname in a DSS file (DssStore).
package hec.heclib.dss;

import hec.heclib.util.HecDoubleArray;
import hec.io.PairedDataContainer;

public class HecPairedData extends HecDataManager {

    private String unitsX = "";
    private String unitsY = "";
    private String typeX = "";
    private String typeY = "";
    private int localUnitSystem;
    private boolean storeDoubles = true;
    private PairedDataContainer data;

    public HecPairedData() {
    }

    public HecPairedData(String dssFileName) {
        super(dssFileName);
    }

    public String unitsX() {
        return unitsX;
    }

    public String unitsY() {
        return unitsY;
    }

    public String typeX() {
        return typeX;
    }

    public String typeY() {
        return typeY;
    }

    public void setXUnits(String u) {
        unitsX = u == null ? "" : u;
    }

    public void setYUnits(String u) {
        unitsY = u == null ? "" : u;
    }

    public void setXType(String t) {
        typeX = t == null ? "" : t;
    }

    public void setYType(String t) {
        typeY = t == null ? "" : t;
    }

    public int localUnitSystem() {
        return localUnitSystem;
    }

    public void setLocalUnitSystem(int system) {
        localUnitSystem = system;
    }

    public void setStoreDoubles(boolean b) {
        storeDoubles = b;
    }

    @Override
    public int setPathname(String pathname) {
        data = null;
        return super.setPathname(pathname);
    }

    /** Forgets the table read. */
    public void clear() {
        data = null;
    }

    private String path(PairedDataContainer pdc) {
        return pdc != null && pdc.fullName != null && !pdc.fullName.trim().isEmpty() ? pdc.fullName : pathname();
    }

    private PairedDataContainer load(String path) {
        DssStore.Record r = DssStore.get(file(), path);
        if (r == null || !(r.data instanceof PairedDataContainer)) {
            setError("No paired data " + path + " in " + file());
            return null;
        }
        PairedDataContainer p = ((PairedDataContainer) r.data).copy();
        unitsX = p.xunits == null ? "" : p.xunits;
        unitsY = p.yunits == null ? "" : p.yunits;
        typeX = p.xtype == null ? "" : p.xtype;
        typeY = p.ytype == null ? "" : p.ytype;
        // The record's unit system, from its x units or else its y units (0 when neither is known).
        localUnitSystem = HecDataConversion.getUnitSystem(unitsX) != 0 ? HecDataConversion.getUnitSystem(unitsX)
                : HecDataConversion.getUnitSystem(unitsY);
        return p;
    }

    /** Fills the container with the table of its fullName (or else the current pathname); returns 0, or -1 when there is none. */
    public int read(PairedDataContainer pdc) {
        PairedDataContainer p = load(path(pdc));
        if (p == null) {
            return -1;
        }
        String name = path(pdc);
        pdc.fullName = new DSSPathname(name).pathname();
        pdc.fileName = file();
        pdc.location = p.location;
        pdc.version = p.version;
        pdc.xparameter = p.xparameter;
        pdc.yparameter = p.yparameter;
        pdc.xunits = p.xunits;
        pdc.yunits = p.yunits;
        pdc.xtype = p.xtype;
        pdc.ytype = p.ytype;
        pdc.xprecision = p.xprecision;
        pdc.yprecision = p.yprecision;
        pdc.numberOrdinates = p.numberOrdinates;
        pdc.numberCurves = p.numberCurves;
        pdc.xOrdinates = p.xOrdinates;
        pdc.yOrdinates = p.yOrdinates;
        pdc.labelsUsed = p.labelsUsed;
        pdc.labels = p.labels;
        pdc.storedAsdoubles = true;
        return 0;
    }

    /** Reads the x ordinates and the first curve of the current pathname; returns 0, or -1 when there is none. */
    public int read(HecDoubleArray x, HecDoubleArray y) {
        if (data == null) {
            data = load(pathname());
        }
        if (data == null || data.xOrdinates == null) {
            x.setSize(0);
            y.setSize(0);
            return -1;
        }
        x.set(data.xOrdinates);
        x.setPrecision(data.xprecision);
        y.set(data.yOrdinates != null && data.yOrdinates.length > 0 ? data.yOrdinates[0] : new double[0]);
        y.setPrecision(data.yprecision);
        return 0;
    }

    /** Writes the container to its fullName (or else the current pathname); returns 0, or -1 when it has no ordinates. */
    public int write(PairedDataContainer pdc) {
        String path = path(pdc);
        if (pdc.xOrdinates == null || path.replace("/", "").trim().isEmpty()) {
            setError("Nothing to write to " + path);
            return -1;
        }
        PairedDataContainer p = pdc.copy();
        p.fullName = new DSSPathname(path).pathname();
        if (p.numberOrdinates <= 0 || p.numberOrdinates > p.xOrdinates.length) {
            p.numberOrdinates = p.xOrdinates.length;
        }
        if (p.numberCurves <= 0 && p.yOrdinates != null) {
            p.numberCurves = p.yOrdinates.length;
        }
        if (p.xunits == null || p.xunits.isEmpty()) {
            p.xunits = unitsX;
        }
        if (p.yunits == null || p.yunits.isEmpty()) {
            p.yunits = unitsY;
        }
        if (p.xtype == null || p.xtype.isEmpty()) {
            p.xtype = typeX;
        }
        if (p.ytype == null || p.ytype.isEmpty()) {
            p.ytype = typeY;
        }
        DssStore.put(file(), path, new DssStore.Record(DssStore.PAIRED_DATA, p));
        data = null;
        return 0;
    }

    /** Writes n x and y ordinates as one curve to the current pathname with the units and types set. */
    public int write(double[] x, double[] y, int n, boolean flag) {
        PairedDataContainer p = new PairedDataContainer();
        p.fullName = pathname();
        p.setValues(java.util.Arrays.copyOf(x, n), new double[][]{java.util.Arrays.copyOf(y, n)});
        return write(p);
    }
}
