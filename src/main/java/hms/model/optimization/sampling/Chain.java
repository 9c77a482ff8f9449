/*
 * Records index and value pairs for one parameter of one chain in fixed arrays, then writes or
 * reads them as one paired-data record in a DSS file. The pathname is built from the chain number,
 * the parameter's name and display name, and the D and F parts, so the parameter must be set
 * before getPathname, writeToDss or readFromDss. writeToDss stores only the entries added so far.
 * readFromDss replaces the arrays only when the stored record has ordinates.
 */
package hms.model.optimization.sampling;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.optimization.OptimizationVariable;

import java.text.NumberFormat;

/**
 * Holds the indexed values recorded by one chain for a single parameter and stores them in DSS.
 */
public class Chain {

    /**
     * Capacity fixed at construction; addEntry does no bound check, so callers must add at most
     * size entries.
     */
    private int size;
    private int[] indices;
    private double[] values;
    /**
     * Count of entries added so far, which is also the next slot addEntry fills.
     */
    private int recorded;
    private OptimizationVariable parameter;
    private String fPart;
    private String dPart;
    private int chainIndex;

    protected Chain(int sampleSize) {
        super();
        size = sampleSize;
        indices = new int[sampleSize];
        values = new double[sampleSize];
        recorded = 0;
        parameter = null;
        fPart = "";
        dPart = "";
        chainIndex = 0;
    }

    public void addEntry(int index, double value) {
        indices[recorded] = index;
        values[recorded] = value;
        ++recorded;
    }

    public int[] getIndices() {
        return indices;
    }

    /**
     * Casts truncate toward zero, so stored ordinates should be whole numbers; 3.0 becomes 3.
     */
    private void setIndicesFromDoubles(double[] value) {
        indices = new int[value.length];
        for (int i = 0; i < value.length; ++i) {
            indices[i] = (int)value[i];
        }
    }

    public double[] getValues() {
        return values;
    }

    private void setValues(double[] value) {
        values = value;
    }

    protected void setDPart(String value) {
        dPart = value;
    }

    private String getDPart() {
        return dPart;
    }

    protected void setFPart(String value) {
        fPart = value;
    }

    private String getFPart() {
        return fPart;
    }

    protected void setParameter(OptimizationVariable value) {
        parameter = value;
    }

    private OptimizationVariable getParameter() {
        return parameter;
    }

    protected void setChainIndex(int index) {
        chainIndex = index;
    }

    private int getChainIndex() {
        return chainIndex;
    }

    /**
     * Chains are numbered from one with at least two digits, so chain index 0 gives Chain-01 and
     * index 11 gives Chain-12.
     */
    private String chainLabel() {
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMinimumIntegerDigits(2);
        return "Chain-" + format.format(getChainIndex() + 1);
    }

    private int getSize() {
        return size;
    }

    /**
     * The A part is the chain label, B is the parameter name and C is Index- followed by the
     * display name; D and F come from their setters and default to empty.
     */
    protected String getPathname() {
        OptimizationVariable parameter = getParameter();
        DSSPathname pathname = new DSSPathname();
        pathname.setAPart(chainLabel());
        pathname.setBPart(parameter.getName());
        pathname.setCPart("Index-" + parameter.getDisplayName());
        pathname.setDPart(getDPart());
        pathname.setFPart(getFPart());
        return pathname.toString();
    }

    protected void writeToDss(String filename) {
        int[] chainIndices = getIndices();
        double[] chainValues = getValues();
        OptimizationVariable parameter = getParameter();
        String vPathname = getPathname();
        // Only the recorded slots are written; slots that addEntry never filled are skipped.
        int currentRecord = recorded;
        double[] xOrdinates = new double[currentRecord];
        double[] yValues = new double[currentRecord];
        for (int i = 0; i < currentRecord; ++i) {
            xOrdinates[i] = chainIndices[i];
            yValues[i] = chainValues[i];
        }
        PairedDataContainer container = new PairedDataContainer();
        container.fullName = vPathname;
        container.numberOrdinates = currentRecord;
        container.xOrdinates = xOrdinates;
        // A single curve holds the values as y against the indices as x.
        container.yOrdinates = new double[1][];
        container.yOrdinates[0] = yValues;
        container.numberCurves = 1;
        container.xunits = "";
        // The y units follow the parameter's own units, and x has none.
        container.yunits = parameter.getParameter().getUnits();
        HecPairedData pairedData = new HecPairedData();
        pairedData.setDSSFileName(filename);
        pairedData.setPathname(vPathname);
        pairedData.setStoreDoubles(true);
        pairedData.write(container);
    }

    protected void readFromDss(String filename) {
        String pathname = getPathname();
        PairedDataContainer container = new PairedDataContainer();
        HecPairedData pairedData = new HecPairedData();
        pairedData.setDSSFileName(filename);
        pairedData.setPathname(pathname);
        pairedData.read(container);
        // An empty or absent record leaves the current arrays and count unchanged.
        if (container.numberOrdinates > 0) {
            // Arrays taken from the file replace the allocated ones. Their length can then differ
            // from size, so the recorded count follows the stored record.
            setIndicesFromDoubles(container.xOrdinates);
            setValues(container.yOrdinates[0]);
            recorded = container.numberOrdinates;
        }
    }
}
