/*
 * Holds one probability distribution for a Monte Carlo parameter and draws bounded samples from
 * it. createDistribution replaces the distribution only when the type changes, calling update on
 * the spec and then notifying PdfSamplingObserver listeners. parse reads a ProbabilityDistribution
 * block from file and applies its lines once the loop ends, while write, validate and setDecimals
 * all act on the single stored distribution.
 */
package hms.model.montecarlo;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.ParsedLine;
import hms.model.Parameter;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sampling method that stores a single {@link ProbabilityDistribution} for the
 * Monte Carlo analysis.
 */
public class PdfSamplingMethod extends SamplingMethodBase {
    /**
     * Null until a distribution is created or copied in; validate reports an error while it is
     * null.
     */
    private ProbabilityDistribution distribution;

    public PdfSamplingMethod(MonteCarloParameter spec) {
        super(spec);
        distribution = null;
    }

    /**
     * The copy is bound to the new spec through ProbabilityDistribution.copy.
     */
    public PdfSamplingMethod(PdfSamplingMethod source, MonteCarloParameter spec) {
        super(spec);
        this.distribution = copyDistribution(source.getDistribution());
    }

    public ProbabilityDistribution getDistribution() {
        return this.distribution;
    }

    @Override
    public SamplingMethodType getType() {
        return SamplingMethodType.PDF;
    }

    /**
     * Returns the current distribution unchanged when its type already matches. Otherwise it
     * detaches the old one, creates a new one and notifies listeners.
     */
    public ProbabilityDistribution createDistribution(DistributionType type) {
        if (distribution != null) {
            if (distribution.getType().equals(type)) {
                return distribution;
            }
            distribution.detachObservers();
            distribution = null;
        }

        distribution = ProbabilityDistribution.create(type, getSpec(), false);
        notifyDistributionChanged(distribution);
        return distribution;
    }

    private ProbabilityDistribution copyDistribution(ProbabilityDistribution probabilityDistribution) {
        return ProbabilityDistribution.copy(probabilityDistribution, this.getSpec());
    }

    /**
     * Detaches the distribution's observers before dropping it, so it stops reporting changes.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (distribution != null) {
            distribution.detachObservers();
            distribution = null;
        }
    }

    /**
     * Returns 1 when no distribution exists; otherwise it returns the distribution's own error
     * count.
     */
    @Override
    public int validate() {
		int invalid = 0;
        if (getDistribution() == null) {
            MonteCarloParameter spec = getSpec();
            ErrorProcessor.notifyError(16250,
                    new Object[] {spec.getDataContainer().describe(true), spec.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            invalid += 1;
        } else {
            invalid += getDistribution().validate();
        }
        return invalid;
	}

    @Override
	public void setDecimals(int decimals) {
    	ProbabilityDistribution d = getDistribution();
        if (d != null) {
            d.setDecimals(decimals);
        }
	}

	/**
	 * Draws until a sample is neither the undefined marker nor outside the spec's minimum and
	 * maximum, up to 100 draws. If every draw fails, it posts a warning, plus a note with the last
	 * sample and seed when that sample is a number, and still returns the last sample.
	 */
	@Override
    public String getValue(int seed, Project2 job) {
        RandomValueGenerator randomGenerator = getTimeSettings();

        int n = 0;
        double sample;
        boolean valid;

        MonteCarloParameter spec = getSpec();
        double min = spec.getMinimumValue().getValue().value();
        double max = spec.getMaximumValue().getValue().value();

        ProbabilityDistribution d = getDistribution();
        // -3.4028234663852886E38 marks an undefined sample
        do {
        	sample = randomGenerator.sample(seed, d);
            valid = (sample != -3.4028234663852886E38)
                    && (sample >= min)
                    && (sample <= max);
            n++;
        } while (!valid && n < 100);

        if (!valid) {
            Parameter<?> component = spec.getDataContainer();
            ErrorProcessor.notifyError(16251, new Object[] {spec.getMinimumValue().format(1),
            		spec.getMaximumValue().format(1), component.getType().getDisplayName(), component.describe(false), spec.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            if (sample != -3.4028234663852886E38) {
                ErrorProcessor.notifyError(16252, new Object[] {
                        component.describe(true), new HecDouble(sample), Integer.toString(seed) },
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }

        return String.valueOf(sample);
    }

    /**
     * Collects lines between ProbabilityDistribution and its end line, stopping at
     * EndSamplingMethod. A distribution is created only once, after the loop, from the last type
     * read and its lines. A later ProbabilityDistribution line clears what was collected before,
     * so only the last block takes effect.
     */
    @Override
    public void parse(List<ParsedLine> fileLines) {

        List<ParsedLine> val = new ArrayList<>();
        boolean trace = false;

        DistributionType distributionType = DistributionType.UNDEFINED;

        for (ParsedLine parsedLine : fileLines) {
            if (parsedLine.used) continue;

            if (parsedLine.key.equalsIgnoreCase("EndSamplingMethod")) {
                parsedLine.used = true;
                break;
            } else if (parsedLine.key.equalsIgnoreCase("ProbabilityDistribution")) {
                parsedLine.used = true;
                distributionType = DistributionType.fromInternalName(parsedLine.value);
                val.clear();
                trace = true;
            } else if (parsedLine.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                val.add(parsedLine);
                trace = false;
            } else if (trace) {
                val.add(parsedLine);
            }
        }

        if (distributionType != DistributionType.UNDEFINED) {
            ProbabilityDistribution d = createDistribution(distributionType);
            d.applyProperties(val);
        }
    }

    @Override
    public void write(PrintWriter writer) {
        writer.println();
        writer.println("     Sampling Method: " + getType().toString());
        ProbabilityDistribution d = this.getDistribution();
        if (d != null) {
            d.print(writer);
        }
        writer.println("     End Sampling Method:");
    }

	/**
	 * Copies the matching listeners while holding the lock on listeners, so the callbacks run on
	 * the copy and outside the lock.
	 */
	private List<PdfSamplingObserver> getObservers() {
		List<PdfSamplingObserver> obs = new ArrayList<>();
        synchronized (listeners) {
            for (Observer listener : listeners) {
            	if (listener instanceof PdfSamplingObserver) {
            		obs.add((PdfSamplingObserver) listener);
            	}
            }
        }
		return obs;
	}

	private void notifyDistributionChanged(ProbabilityDistribution distribution) {
        getSpec().update();
        for (PdfSamplingObserver o : getObservers()) {
            o.onDistributionChanged(distribution);
        }
	}
}
