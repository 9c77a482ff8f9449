package hms.model.optimization.sampling;

import hec.heclib.dss.HecPairedData;

import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.TrialProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

/**
 * The chains of a Markov chain search: the initial sample from which the chains start, the
 * present state of each chain, and the generations kept every 25 evolutions for the convergence
 * test. The kept generations are written to the trial's DSS file as paired data (one curve per
 * variable and chain, x the evolution), and so is each variable's convergence statistic at the
 * tests.
 */
public class ChainHistory {
    /** Generations beyond this many are pruned to every other one. */
    private static final int MAXIMUM_GENERATIONS = 400;

    private final TrialProject trial;
    private SampleCollection samples;
    private final List<Generation> generations;
    /** The evolutions the convergence was tested at with the statistics of each test (no chain states). */
    private final List<Generation> tests;
    private Generation current;
    private int chainCount;
    private boolean convergenceTested;

    public ChainHistory(TrialProject trial) {
        this.trial = trial;
        this.samples = new SampleCollection();
        this.generations = new ArrayList<>();
        this.tests = new ArrayList<>();
        this.current = new Generation(0);
    }

    public SampleCollection getSampleCollection() {
        return samples;
    }

    /** Drops the initial sample, the chains and their generations. */
    public void reset() {
        samples = new SampleCollection();
        clear();
    }

    /** Drops the generations; the chains start again from the initial sample. */
    public void clear() {
        generations.clear();
        tests.clear();
        convergenceTested = false;
    }

    public void setChainCount(int count) {
        chainCount = count;
        current = new Generation(count);
    }

    /** @return the number of chains. */
    public int size() {
        return chainCount;
    }

    /**
     * Draws the initial sample of sampleSize points over the variables' constraints.
     */
    public void initialize(List<OptimizationVariable> variables, int sampleSize) {
        samples = new MaximinLhsSampler().sample(sampleSize, variables);
        samples.setParameters(variables);
    }

    /**
     * Starts each chain at one of the best points of the evaluated initial sample, the best first.
     */
    public void finishInitialization() {
        List<Sample> ranked = new ArrayList<>();
        for (int i = 0; i < samples.getSampleCount(); i++) {
            ranked.add(samples.getSample(i));
        }
        ranked.sort(Comparator.comparingDouble(Sample::getMean));
        current = new Generation(chainCount);
        for (int chain = 0; chain < chainCount && chain < ranked.size(); chain++) {
            current.setSample(chain, new Sample(ranked.get(chain)));
        }
        generations.clear();
    }

    /** @return the present states of the chains. */
    public Generation getCurrentGeneration() {
        return current;
    }

    /** @return the present state of one chain. */
    public Sample sampleAt(int chain) {
        return current.getSample(chain);
    }

    public void addGeneration(Generation generation) {
        current = generation;
        Generation kept = new Generation(generation.getSize());
        kept.setIndex(generation.getIndex());
        for (int chain = 0; chain < kept.getSize(); chain++) {
            kept.setSample(chain, new Sample(generation.getSample(chain)));
        }
        generations.add(kept);
    }

    public int getGenerationCount() {
        return generations.size();
    }

    public Generation generationAt(int i) {
        return generations.get(i);
    }

    /** @return the evolution of the last kept generation. */
    public int getLength() {
        return generations.isEmpty() ? 0 : generations.get(generations.size() - 1).getIndex();
    }

    /** Keeps the evolution and the statistics the test just set on the present generation. */
    public void resetConvergence() {
        convergenceTested = true;
        Generation test = new Generation(0);
        test.setIndex(current.getIndex());
        test.setValues(current.getValues());
        tests.add(test);
    }

    /** Keeps the later half of the generations once there are too many. */
    public void prune() {
        if (generations.size() > MAXIMUM_GENERATIONS) {
            generations.subList(0, generations.size() - MAXIMUM_GENERATIONS / 2).clear();
        }
    }

    public void compact() {
        ((ArrayList<Generation>) generations).trimToSize();
    }

    public HecPairedData getPairedData() {
        HecPairedData pd = new HecPairedData();
        pd.setDSSFileName(trial.getDssFile());
        pd.setPathname("//CHAINS/EVOLUTION-PARAMETER///" + trial.getOptimPathname() + "/");
        return pd;
    }

    /**
     * Writes the kept generations: x the evolution, y the chains' mean likelihood.
     */
    public void finish() {
        int count = generations.size();
        if (count == 0 || chainCount == 0) {
            return;
        }
        int variableCount = current.getSample(0) == null ? 0 : current.getSample(0).getValues().length;
        double[] x = new double[count];
        double[] y = new double[count * chainCount * variableCount];
        double[] likelihood = new double[count];
        for (int g = 0; g < count; g++) {
            Generation generation = generations.get(g);
            x[g] = generation.getIndex();
            for (int chain = 0; chain < chainCount; chain++) {
                Sample sample = generation.getSample(chain);
                likelihood[g] += (sample == null) ? 0.0 : sample.getMean() / chainCount;
                for (int v = 0; v < variableCount; v++) {
                    y[(v * chainCount + chain) * count + g] = (sample == null) ? 0.0 : sample.getValue(v);
                }
            }
        }
        HecPairedData pd = getPairedData();
        pd.setXType("UNT");
        pd.setYType("UNT");
        pd.write(x, likelihood, count, true);
        // and each chain's trace of each variable in a record of its own, which the trial's
        // results name (ChainTraceRecord)
        for (int v = 0; v < variableCount; v++) {
            for (int chain = 0; chain < chainCount; chain++) {
                int start = (v * chainCount + chain) * count;
                HecPairedData trace = getTraceData(v, chain);
                trace.setXType("UNT");
                trace.setYType("UNT");
                trace.write(x, Arrays.copyOfRange(y, start, start + count), count, true);
            }
        }
        // and each variable's statistic at the tests (GelmanRubinRecord)
        double[] evolutions = new double[tests.size()];
        double[] statistics = new double[tests.size()];
        for (int v = 0; v < variableCount; v++) {
            for (int t = 0; t < tests.size(); t++) {
                evolutions[t] = tests.get(t).getIndex();
                statistics[t] = tests.get(t).getValues()[v];
            }
            HecPairedData statistic = getStatisticData(v);
            statistic.setXType("UNT");
            statistic.setYType("UNT");
            statistic.write(evolutions, statistics, tests.size(), true);
        }
    }

    /** The record of the convergence statistic of the variable of the given index. */
    private HecPairedData getStatisticData(int variable) {
        HecPairedData pd = new HecPairedData();
        pd.setDSSFileName(trial.getDssFile());
        pd.setPathname("//CONVERGENCE/EVOLUTION-PARAMETER " + (variable + 1) + "///"
                + trial.getOptimPathname() + "/");
        return pd;
    }

    /** The record of one chain's trace of the variable of the given index. */
    private HecPairedData getTraceData(int variable, int chain) {
        HecPairedData pd = new HecPairedData();
        pd.setDSSFileName(trial.getDssFile());
        pd.setPathname("//CHAIN " + (chain + 1) + "/EVOLUTION-PARAMETER " + (variable + 1) + "///"
                + trial.getOptimPathname() + "/");
        return pd;
    }

    /**
     * Adds the last state of each chain for the variable and names the records of its statistic
     * and traces.
     */
    public void appendXml(Element parent, OptimizationVariable variable) {
        Element chains = new Element("Chains");
        for (int chain = 0; chain < chainCount; chain++) {
            Sample sample = current.getSample(chain);
            if (sample != null) {
                Element el = new Element("Chain");
                el.setAttribute("index", Integer.toString(chain));
                el.addContent(Double.toString(sample.getValue(variable.getIndex())));
                chains.addContent(el);
            }
        }
        parent.addContent(chains);
        Element statistic = new Element("GelmanRubinRecord");
        double[] values = current.getValues();
        statistic.setAttribute("value", values.length > variable.getIndex() ? Double.toString(values[variable.getIndex()]) : "");
        Element statisticFile = new Element("DssFileName");
        statisticFile.addContent(trial.getDssFile());
        statistic.addContent(statisticFile);
        Element statisticPath = new Element("DssPathname");
        statisticPath.addContent(getStatisticData(variable.getIndex()).pathname());
        statistic.addContent(statisticPath);
        parent.addContent(statistic);
        Element traces = new Element("ChainTraceRecord");
        Element file = new Element("DssFileName");
        file.addContent(trial.getDssFile());
        traces.addContent(file);
        for (int chain = 0; chain < chainCount; chain++) {
            Element path = new Element("DssPathname");
            path.addContent(getTraceData(variable.getIndex(), chain).pathname());
            traces.addContent(path);
        }
        parent.addContent(traces);
    }
}
