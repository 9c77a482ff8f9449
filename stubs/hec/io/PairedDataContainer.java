// Stand-in for hec.io.PairedDataContainer (outside library, not served): the public-field record of one paired-data table (x ordinates, one or more y curves, units, types, labels) passed to and from the DSS store.
package hec.io;

import java.io.Serializable;

/**
 * Holds one paired-data table in public fields: x ordinates, one array of y values per curve,
 * units, types and labels. setXOrdinates and setValues also set the counts from the array lengths,
 * and copy clones every array, including each curve.
 */
public class PairedDataContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fullName;
    public String fileName;
    public String location;
    public String version;
    public String xparameter;
    public String yparameter;
    public String xunits = "";
    public String yunits = "";
    public String xtype = "";
    public String ytype = "";
    public int xprecision = -1;
    public int yprecision = -1;
    public int numberOrdinates;
    public int numberCurves;
    public double[] xOrdinates;
    public double[][] yOrdinates;
    public boolean labelsUsed;
    public String[] labels;
    public boolean storedAsdoubles;

    public PairedDataContainer() {
    }

    public void setName(String name) {
        fullName = name;
    }

    public void setFullName(String name) {
        fullName = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setXUnits(String u) {
        xunits = u;
    }

    public void setYUnits(String u) {
        yunits = u;
    }

    public String getYUnits() {
        return yunits;
    }

    public void setXType(String t) {
        xtype = t;
    }

    public void setYType(String t) {
        ytype = t;
    }

    public int getNumberCurves() {
        return numberCurves;
    }

    public void setNumberCurves(int n) {
        numberCurves = n;
    }

    public int getNumberOrdinates() {
        return numberOrdinates;
    }

    public void setNumberOrdinates(int n) {
        numberOrdinates = n;
    }

    public void setXOrdinates(double[] x) {
        xOrdinates = x;
        numberOrdinates = x == null ? 0 : x.length;
    }

    public double[][] getYOridnates() {
        return yOrdinates;
    }

    public void setValues(double[] x, double[][] y) {
        xOrdinates = x;
        yOrdinates = y;
        numberOrdinates = x == null ? 0 : x.length;
        numberCurves = y == null ? 0 : y.length;
    }

    public void setStoreAsDoubles(boolean b) {
        storedAsdoubles = b;
    }

    /** A deep copy. */
    public PairedDataContainer copy() {
        PairedDataContainer c = new PairedDataContainer();
        c.fullName = fullName;
        c.fileName = fileName;
        c.location = location;
        c.version = version;
        c.xparameter = xparameter;
        c.yparameter = yparameter;
        c.xunits = xunits;
        c.yunits = yunits;
        c.xtype = xtype;
        c.ytype = ytype;
        c.xprecision = xprecision;
        c.yprecision = yprecision;
        c.numberOrdinates = numberOrdinates;
        c.numberCurves = numberCurves;
        c.xOrdinates = xOrdinates == null ? null : xOrdinates.clone();
        if (yOrdinates != null) {
            c.yOrdinates = new double[yOrdinates.length][];
            for (int i = 0; i < yOrdinates.length; i++) {
                c.yOrdinates[i] = yOrdinates[i] == null ? null : yOrdinates[i].clone();
            }
        }
        c.labelsUsed = labelsUsed;
        c.labels = labels == null ? null : labels.clone();
        c.storedAsdoubles = storedAsdoubles;
        return c;
    }
}
