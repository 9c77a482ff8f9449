/*
 * Keeps an ordered list of samples and moves them to and from a DSS file as paired-data records.
 * writeToDss stores one record per parameter, with sample numbers 1 to N as x and that parameter's
 * values as y, plus a likelihood record holding each sample's mean. readFromDss reads the same
 * pathnames and grows the list as needed. setParameters must be called before either method, and
 * the F part selects which set of records is used.
 */
package hms.model.optimization.sampling;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.optimization.OptimizationVariable;

import java.util.ArrayList;
import java.util.List;

public class SampleCollection {

    private List<Sample> samples;
    private List<OptimizationVariable> parameters;
    private String fPart;
    private int count = 0;

    protected SampleCollection() {
        samples = new ArrayList<>();
    }

    protected void clearSamples() {
        samples.clear();
    }

    /**
     * The point is kept as given, with no check of its length against the parameter count.
     */
    protected void addSample(double[] point) {
        Sample sample = new Sample();
        sample.setValues(point);
        samples.add(sample);
    }

    protected int getSampleCount() {
        return samples.size();
    }

    protected double getSampleValue(int parameterIndex, int sampleIndex) {
        return samples.get(sampleIndex).getValue(parameterIndex);
    }

    private List<OptimizationVariable> getParameters() {
        return parameters;
    }

    protected void setParameters(List<OptimizationVariable> values) {
        parameters = values;
    }

    /**
     * Returns null past the end instead of throwing, which readFromDss uses to decide when to grow
     * the list.
     */
    protected Sample getSample(int sampleIndex) {
        if (sampleIndex < samples.size())
            return samples.get(sampleIndex);
        return null;
    }

    protected void writeToDss(String filename) {
        List<OptimizationVariable> parameters = getParameters();
        int parameterCount = parameters.size();
        int sampleCount = getSampleCount();
        // One pathname is reused for every record; A stays fixed, F comes from setFPart, and only
        // B and C change.
        DSSPathname mPathname = new DSSPathname();
        mPathname.setAPart("Initial Space");
        mPathname.setFPart(getFPart());
        for (int i = 0; i < parameterCount; ++i) {
            OptimizationVariable parameter = parameters.get(i);
            double[] xOrdinates = new double[sampleCount];
            double[] yOrdinates = new double[sampleCount];
            for (int j = 0; j < sampleCount; ++j) {
                // Sample numbers start at 1, so sample j is stored at x = j + 1.
                xOrdinates[j] = j + 1;
                yOrdinates[j] = getSampleValue(i, j);
            }
            mPathname.setBPart(parameter.getName());
            mPathname.setCPart("Index-" + parameter.getDisplayName());
            PairedDataContainer container = new PairedDataContainer();
            container.fullName = mPathname.toString();
            container.numberOrdinates = sampleCount;
            container.xOrdinates = xOrdinates;
            container.yOrdinates = new double[1][];
            container.yOrdinates[0] = yOrdinates;
            container.numberCurves = 1;
            container.xunits = "";
            container.yunits = parameter.getParameter().getUnits();
            HecPairedData pairedData = new HecPairedData();
            pairedData.setDSSFileName(filename);
            pairedData.setPathname(mPathname.toString());
            pairedData.setStoreDoubles(true);
            pairedData.write(container);
        }
        double[] xOrdinates = new double[sampleCount];
        double[] yOrdinates = new double[sampleCount];
        for (int i = 0; i < sampleCount; ++i) {
            xOrdinates[i] = i + 1;
            // Each sample's mean of added values; a sample with none gives NaN.
            yOrdinates[i] = getSample(i).getMean();
        }
        // An empty B part keeps the likelihood record apart from every parameter record.
        mPathname.setBPart("");
        mPathname.setCPart("Index-Likelihood");
        PairedDataContainer container = new PairedDataContainer();
        container.fullName = mPathname.toString();
        container.numberOrdinates = sampleCount;
        container.xOrdinates = xOrdinates;
        container.yOrdinates = new double[1][];
        container.yOrdinates[0] = yOrdinates;
        container.numberCurves = 1;
        container.xunits = "";
        container.yunits = "";
        HecPairedData pairedData = new HecPairedData();
        pairedData.setDSSFileName(filename);
        pairedData.setPathname(mPathname.toString());
        pairedData.setStoreDoubles(true);
        pairedData.write(container);
    }

    protected void readFromDss(String filename) {
        List<OptimizationVariable> parameters = getParameters();
        int parameterCount = parameters.size();
        DSSPathname mPathname = new DSSPathname();
        mPathname.setAPart("Initial Space");
        mPathname.setFPart(getFPart());
        for (int i = 0; i < parameterCount; ++i) {
            OptimizationVariable parameter = parameters.get(i);
            mPathname.setBPart(parameter.getName());
            mPathname.setCPart("Index-" + parameter.getDisplayName());
            PairedDataContainer container = new PairedDataContainer();
            HecPairedData pairedData = new HecPairedData();
            pairedData.setDSSFileName(filename);
            pairedData.setPathname(mPathname.toString());
            pairedData.read(container);
            // An empty or absent record leaves that parameter's values as they are.
            int sampleCount = container.numberOrdinates;
            if (sampleCount > 0) {
                double[] yOrdinates = container.yOrdinates[0];
                for (int j = 0; j < sampleCount; ++j) {
                    Sample sample = getSample(j);
                    // Samples with zeroed values are appended until index j exists, so a record
                    // longer than the list extends it.
                    while (sample == null) {
                        addSample(new double[parameterCount]);
                        sample = getSample(j);
                    }
                    sample.setValue(i, yOrdinates[j]);
                    // Each parameter record sets the index again from its truncated x ordinate, so
                    // the value from the last record read is the one kept.
                    sample.setIndex((int)container.xOrdinates[j]);
                }
            }
        }
        mPathname.setBPart("");
        mPathname.setCPart("Index-Likelihood");
        PairedDataContainer container = new PairedDataContainer();
        HecPairedData pairedData = new HecPairedData();
        pairedData.setDSSFileName(filename);
        pairedData.setPathname(mPathname.toString());
        pairedData.read(container);
        int sampleCount = container.numberOrdinates;
        if (sampleCount > 0) {
            double[] yOrdinates = container.yOrdinates[0];
            for (int j = 0; j < sampleCount; ++j) {
                Sample sample = getSample(j);
                while (sample == null) {
                    addSample(new double[parameterCount]);
                    sample = getSample(j);
                }
                // Likelihoods are added to the running statistics rather than replacing them, so a
                // sample that already holds 2 and reads a stored 4 ends with a mean of 3.
                sample.addValue(yOrdinates[j]);
            }
        }
    }

    private String getFPart() {
        return fPart;
    }

    protected void setFPart(String value) {
        fPart = value;
    }
}
