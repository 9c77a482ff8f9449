package hms.model.optimization.sampling;

/**
 * The states of all chains of a Markov chain search at one evolution, with the convergence
 * statistic of each variable computed at that evolution.
 */
public class Generation {
    private final Sample[] samples;
    private int index;
    private double[] values;

    public Generation(int size) {
        samples = new Sample[size];
        values = new double[0];
    }

    /**
     * A generation of the other's chain states, so a state set on one is set on the other.
     */
    public Generation(Generation other) {
        samples = other.samples;
        index = other.index;
        values = other.values.clone();
    }

    public int getSize() {
        return samples.length;
    }

    public Sample getSample(int chain) {
        return samples[chain];
    }

    public void setSample(int chain, Sample sample) {
        sample.setIndex(chain);
        samples[chain] = sample;
    }

    /** @return the evolution this generation was taken at. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int evolution) {
        index = evolution;
    }

    /** @return the convergence statistic of each variable. */
    public double[] getValues() {
        return values;
    }

    public void setValues(double[] statistics) {
        values = statistics.clone();
    }
}
