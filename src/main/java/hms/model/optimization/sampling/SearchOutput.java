package hms.model.optimization.sampling;

import hec.heclib.dss.HecPairedData;

import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.TrialProject;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The states the chains of a Markov chain search take after equilibrium: the sample of the
 * posterior distribution of the variables. Kept in memory and written to the trial's DSS file.
 */
public class SearchOutput {
    private final TrialProject trial;
    private final List<Sample> records;
    private int written;

    public SearchOutput(TrialProject trial) {
        this.trial = trial;
        this.records = new ArrayList<>();
    }

    public void clear() {
        records.clear();
        written = 0;
    }

    /** Keeps the states of all chains of the generation. */
    public void record(Generation generation) {
        for (int chain = 0; chain < generation.getSize(); chain++) {
            Sample sample = generation.getSample(chain);
            if (sample != null) {
                records.add(new Sample(sample));
            }
        }
    }

    public int getCount() {
        return records.size();
    }

    /**
     * Writes the kept states: x the record number, one y curve per variable.
     */
    public void flush() {
        int count = records.size();
        if (count == 0 || count == written) {
            return;
        }
        int variableCount = records.get(0).getValues().length;
        double[] x = new double[count];
        double[] y = new double[count * variableCount];
        for (int i = 0; i < count; i++) {
            x[i] = i + 1;
            for (int v = 0; v < variableCount; v++) {
                y[v * count + i] = records.get(i).getValue(v);
            }
        }
        HecPairedData pd = new HecPairedData();
        pd.setDSSFileName(trial.getDssFile());
        pd.setPathname("//POSTERIOR/SAMPLE-PARAMETER///" + trial.getOptimPathname() + "/");
        pd.setXType("UNT");
        pd.setYType("UNT");
        pd.write(x, y, count, true);
        written = count;
    }

    public void close() {
        flush();
    }

    public void appendXml(Element parent) {
        Element el = new Element("PosteriorSampleCount");
        el.addContent(Integer.toString(records.size()));
        parent.addContent(el);
    }

    /**
     * Adds the mean and range of the kept values of the variable.
     */
    public void appendXml(Element parent, OptimizationVariable variable) {
        int index = variable.getIndex();
        if (records.isEmpty() || index < 0) {
            return;
        }
        double sum = 0.0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Sample sample : records) {
            double value = sample.getValue(index);
            sum += value;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        Element el = new Element("Posterior");
        el.setAttribute("mean", Double.toString(sum / records.size()));
        el.setAttribute("minimum", Double.toString(min));
        el.setAttribute("maximum", Double.toString(max));
        parent.addContent(el);
    }
}
