/*
 * Keeps up to twelve per-month probability distributions and parameter-value names for one Monte
 * Carlo parameter, and samples from the distribution of the month in which a run ends. Each month
 * whose name resolves to a parameter-value record gets a MonthlyPairedDataView, so edits to that
 * record mark the owning parameter as updated; dispose releases these views. Distributions are
 * created or replaced through createDistribution, which parse calls once per Month block read from
 * file, and each replacement calls update on the spec before notifying MonthlySamplingObserver
 * listeners. When the start month holds an indexed-value distribution, sampling goes through a
 * cached SameIndexRandomGenerator until reset drops it.
 */
package hms.model.montecarlo;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.ParsedLine;
import hms.model.Parameter;
import hms.model.data.Month;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.DataRecord;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.IndexedValueDistributionData;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sampling configuration with one probability distribution per calendar
 * month within a Monte Carlo analysis. Each month can reference a parameter
 * value and store a {@link ProbabilityDistribution}.
 */
public class MonthlySamplingMethod extends SamplingMethodBase {
    /**
     * Twelve slots indexed by Month.getIndex(); a null slot means that month has no distribution.
     */
    private final ProbabilityDistribution[] monthlyDistributions;
    /**
     * Parameter-value name per month slot; null means no name has been set for that month.
     */
    private final String[] monthlyParameters;

    /**
     * A view exists only where the month's name resolved to a record, and it must be released
     * before its slot is cleared or reused.
     */
    private final MonthlyPairedDataView[] monthlyWatchers;
    /**
     * Built lazily by getTimeSettings and cleared by reset, so the first call after a reset builds
     * a new generator from the configured seed.
     */
    private SameIndexRandomGenerator cachedGenerator;

    public MonthlySamplingMethod(MonteCarloParameter spec) {
        super(spec);

        monthlyDistributions = new ProbabilityDistribution[12];
        monthlyParameters = new String[12];
        monthlyWatchers = new MonthlyPairedDataView[12];
    }

    /**
     * The names are cloned from the source, but watchers are rebuilt so they report to this
     * instance's spec. Distributions are copied through ProbabilityDistribution.copy and bound to
     * the new spec; the cached generator is not carried over.
     */
    public MonthlySamplingMethod(MonthlySamplingMethod source, MonteCarloParameter spec) {
    	super(spec);

        monthlyParameters = source.monthlyParameters.clone();

        monthlyWatchers = new MonthlyPairedDataView[12];
        // loadMonthlyRecord installs the watcher itself when the name resolves, so the null test
        // below finds the slot filled and skips a second view.
        for (int i = 0; i < 12; i++) {
            if (monthlyParameters[i] != null) {
                DataRecord record = loadMonthlyRecord(i);
                if (record != null && monthlyWatchers[i] == null) {
                    monthlyWatchers[i] = new MonthlyPairedDataView(this, record);
                }
            }
        }

        monthlyDistributions = new ProbabilityDistribution[12];
        for (Month m : Month.values()) {
            ProbabilityDistribution x = source.getDistributionForMonth(m);
            if (x != null) {
                monthlyDistributions[m.getIndex()] = copyDistribution(x);
            }
        }
    }

    @Override
    public SamplingMethodType getType() {
        return SamplingMethodType.MONTHLY_PDF;
    }

    public ProbabilityDistribution getDistributionForMonth(Month month) {
        return monthlyDistributions[month.getIndex()];
    }

    /**
     * Sets the month's name to an empty string and swaps its watcher for one on the record that
     * name resolves to. It then returns the existing distribution if it already has the requested
     * type; otherwise it builds a new one, stores it and notifies listeners.
     */
    public ProbabilityDistribution createDistribution(Month month, DistributionType type) {
        int index = month.getIndex();
        monthlyParameters[index] = "";

        if (monthlyWatchers[index] != null) {
            monthlyWatchers[index].release();
            monthlyWatchers[index] = null;
        }

        DataRecord record = ProjectDataRegistry.getDataRecord(monthlyParameters[month.getIndex()], PairedDataType.PARAMETER_VALUE);
        if (record != null) {
            monthlyWatchers[index] = new MonthlyPairedDataView(this, record);
        }

        ProbabilityDistribution probabilityDistribution = getDistributionForMonth(month);

        // A matching type keeps the existing instance and its settings, and no notification is
        // sent; asking twice for the same type returns the same object.
        if (probabilityDistribution != null) {
            if (probabilityDistribution.getType().equals(type)) {
                return probabilityDistribution;
            }

            // Detaching first means the discarded distribution stops notifying its observers
            // before its slot is overwritten.
            probabilityDistribution.detachObservers();
            monthlyDistributions[month.getIndex()] = null;
        }

        ProbabilityDistribution result = ProbabilityDistribution.create(type, getSpec(), false);
        monthlyDistributions[month.getIndex()] = result;
        notifyDistributionChanged(month, result);
        return result;
    }

    private ProbabilityDistribution copyDistribution(ProbabilityDistribution probabilityDistribution) {
        return ProbabilityDistribution.copy(probabilityDistribution, this.getSpec());
    }

    @Override
    public void dispose() {
        super.dispose();

        for (int i = 0; i < 12; i++) {
            if (monthlyWatchers[i] != null) {
                monthlyWatchers[i].release();
                monthlyWatchers[i] = null;
            }
        }
    }

    /**
     * If the stored name and the new name compare equal under the shared collator, the call
     * returns without touching the watcher or notifying anyone. A null name clears the stored name
     * and releases the watcher with no replacement, and every accepted change ends in
     * refreshDistributions.
     */
    public synchronized void setParameterValue(String name, int monthIndex) {

        if (this.monthlyParameters[monthIndex] != null && name != null && DataUtil.getCollator().compare(this.monthlyParameters[monthIndex], name) == 0) {
            return;
        }
        this.monthlyParameters[monthIndex] = name;

        if (this.monthlyWatchers[monthIndex] != null) {
            this.monthlyWatchers[monthIndex].release();
            this.monthlyWatchers[monthIndex] = null;
        }
        if (name != null) {
            DataRecord record = ProjectDataRegistry.getDataRecord(name, PairedDataType.PARAMETER_VALUE);
            if (record != null) {
                this.monthlyWatchers[monthIndex] = new MonthlyPairedDataView(this, record);
            }
        }
        this.refreshDistributions();
    }

    /**
     * Calls update on the spec, then onMonthRefresh on each monthly observer in turn.
     */
    private void refreshDistributions() {
        getSpec().update();
        for (MonthlySamplingObserver o : getObservers()) {
            o.onMonthRefresh();
        }
    }

    /**
     * Takes the month from the job's end time and draws from that month's distribution through the
     * generator chosen by getTimeSettings. Each draw is accepted only if it is not the undefined
     * marker and lies within the spec's minimum and maximum.
     */
    @Override
    public String getValue(int seed, Project2 job) {
        MonteCarloParameter spec = getSpec();
        double min = spec.getMinimumValue().getValue().value();
        double max = spec.getMaximumValue().getValue().value();

        Month month = Month.fromNumber(job.getEndTime().getLocalDateTime().getMonthValue());
        ProbabilityDistribution d = getDistributionForMonth(month);

        RandomValueGenerator randomGenerator = getTimeSettings();

        // n counts draws, capped at 100. With a minimum of 0 and a maximum of 10, a first draw of
        // 12 is rejected and a second draw of 4 is accepted with n equal to 2.
        int n = 0;
        boolean valid;
        double sample;
        // -3.4028234663852886E38 marks an undefined sample
        do {
            sample = randomGenerator.sample(seed, d);
            valid = (sample != -3.4028234663852886E38)
                    && (sample >= min)
                    && (sample <= max);
            n++;
        } while (!valid && n < 100);

        // After 100 rejected draws, a warning names the bounds and the parameter. A note with the
        // last sample and the seed is added only when that sample is a number and not the marker,
        // and the last sample is returned either way.
        if (!valid) {
            Parameter<?> component = spec.getDataContainer();
            ErrorProcessor.notifyError(16351, new Object[] {spec.getMinimumValue().format(1),
            		spec.getMaximumValue().format(1), component.getType().getDisplayName(), component.describe(false), spec.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            if (sample != -3.4028234663852886E38) {
                ErrorProcessor.notifyError(16352, new Object[] {
                        component.describe(true), new HecDouble(sample), Integer.toString(seed) },
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }

        return String.valueOf(sample);
    }

    /**
     * True as soon as any month's distribution has a fixed range; empty months are skipped.
     */
    @Override
    boolean usesSameIndex() {
    	for (ProbabilityDistribution dist : monthlyDistributions) {
    		if (dist != null && dist.isFixedRange()) return true;
    	}
        return false;
    }

    /**
     * Collects one default code per month slot, in month order.
     */
    @Override
	protected List<Integer> getIndexList() {
		List<Integer> indices = new ArrayList<>();
		for (ProbabilityDistribution dist : monthlyDistributions) {
			indices.add(dist.getDefaultCode());
		}
		return indices;
	}

	/**
	 * Builds a note from the slot's default code and units, the container description and the
	 * localized name of month i.
	 */
	@Override
	protected String describeIndex(int i) {
		int hhmm = monthlyDistributions[i].getDefaultCode();
		String parmName = monthlyDistributions[i].getUnits();
        String parmClass = getSpec().getDataContainer().describe(true);
		String monthName = Month.values()[i].getLocalizedName();
        return ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE,
        		15775, new Object[] {parmName, parmClass, monthName, hhmm});
	}

	/**
	 * Chooses by the month of the configuration's start time. An indexed-value distribution there
	 * gets the cached SameIndexRandomGenerator, which is created from the configured seed on first
	 * use; any other distribution gets the base generator.
	 */
	@Override
	protected RandomValueGenerator getTimeSettings() {
		ProbabilityDistribution d = getDistributionForMonth(Month.fromNumber(getConfig().getStartTime().getLocalDateTime().getMonthValue()));
    	if (d instanceof IndexedValueDistributionData) {
    		if (cachedGenerator == null) {
    			createGenerator(getConfig().getSeed());
    		}
    		return cachedGenerator;
    	}
		return super.getTimeSettings();
	}

	private void createGenerator(long seed) {
		cachedGenerator = new SameIndexRandomGenerator(seed, getConfig(), getSpec());
	}

	/**
	 * Dropping the cached generator forces the next getTimeSettings call to build a new one, with
	 * an empty index cache.
	 */
	@Override
	protected void reset() {
		super.reset();
		if (cachedGenerator != null) {
			cachedGenerator = null;
		}
	}

    /**
     * Without a watcher, it looks up the month's name and, if a record is found, installs a
     * watcher and returns that record; otherwise it returns null. With a watcher, it returns the
     * watcher's model when that model is a DataRecord, and otherwise looks the name up again.
     */
    private DataRecord loadMonthlyRecord(int i) {
        if (monthlyWatchers[i] == null) {
            if (monthlyParameters[i] != null) {
                DataRecord record = ProjectDataRegistry.getDataRecord(monthlyParameters[i], PairedDataType.PARAMETER_VALUE);
                if (record != null) {
                    monthlyWatchers[i] = new MonthlyPairedDataView(this, record);
                    return record;
                }
            }
            return null;
        }

        if (monthlyWatchers[i].getDataModel() instanceof DataRecord record) {
            return record;
        } else {
            return ProjectDataRegistry.getDataRecord(monthlyParameters[i], PairedDataType.PARAMETER_VALUE);
        }
    }

    /**
     * Reads lines in order until EndSamplingMethod and skips lines already marked used. A Month
     * line selects the month; a ProbabilityDistribution line sets the type and starts collecting;
     * EndProbabilityDistribution appends itself and applies the collected lines. For example,
     * Month January, a type line, lines a and b, then the end line give
     * createDistribution(January, type) with properties [a, b, end].
     */
    @Override
    public void parse(List<ParsedLine> fileLines) {

        List<ParsedLine> val = new ArrayList<>();
        boolean trace = false;

        DistributionType distributionType = DistributionType.UNDEFINED;
        Month month = null;

        for (ParsedLine parsedLine : fileLines) {
            if (parsedLine.used) continue;

            if (parsedLine.key.equalsIgnoreCase("EndSamplingMethod")) {
                parsedLine.used = true;
                break;
            } else if (parsedLine.key.equalsIgnoreCase("Month")) {
                parsedLine.used = true;
                month = Month.fromName(parsedLine.value);
                val.clear();
                distributionType = DistributionType.UNDEFINED;
            } else if (parsedLine.key.equalsIgnoreCase("ProbabilityDistribution")) {
                parsedLine.used = true;
                distributionType = DistributionType.fromInternalName(parsedLine.value);
                val.clear();
                trace = true;
            } else if (parsedLine.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                val.add(parsedLine);
                if (distributionType != DistributionType.UNDEFINED && month != null) {
                    ProbabilityDistribution d = createDistribution(month, distributionType);
                    d.applyProperties(val);
                }

                // Clearing the month means each distribution block needs its own Month line; a
                // block that has none is collected and then discarded at its end line.
                month = null;
                distributionType = DistributionType.UNDEFINED;
                trace = false;
            } else if (trace) {
                val.add(parsedLine);
            }
        }
    }

    /**
     * Prints a Month line followed by the distribution's own output for each month that has a
     * distribution; empty months are left out.
     */
    @Override
    public void write(PrintWriter writer) {
        writer.println();
        writer.println("     Sampling Method: " + getType().toString());
        for (Month m : Month.values()) {
            ProbabilityDistribution d = this.getDistributionForMonth(m);
            if (d != null) {
                writer.println("     Month: " + m);
                d.print(writer);
            }
        }

        writer.println("     End Sampling Method:");
    }

    /**
     * Passes the decimal count to each month that has a distribution.
     */
    @Override
    public void setDecimals(int decimals) {
    	for (Month m : Month.values()) {
            ProbabilityDistribution d = this.getDistributionForMonth(m);
            if (d != null) {
                d.setDecimals(decimals);
            }
    	}
    }

    /**
     * Counts one error when the owner's start date is defined and its month has no distribution,
     * plus each distribution's own error count. For example, a March start with no March
     * distribution and a January distribution that reports 2 errors returns 3.
     */
    @Override
    public int validate() {
    	int invalid = 0;

        //  Check for month defined for start time
        HecTime timeWindow = getSpec().getOwner().getStartTime();
        if (timeWindow.isDateDefined()) {
            Month month = Month.fromNumber(timeWindow.month());
            ProbabilityDistribution distribution = getDistributionForMonth(month);
            if (distribution == null) {
                MonteCarloParameter spec = getSpec();
                ErrorProcessor.notifyError(16350,
                        new Object[] {spec.getDataContainer().describe(true), spec.getName(),
                                month.getLocalizedName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                invalid++;
            }
        }

    	for (Month m : Month.values()) {
            ProbabilityDistribution d = this.getDistributionForMonth(m);
            if (d != null) {
            	int denials = d.validate();
            	invalid += denials;

                if (denials > 0) {
                    ErrorProcessor.notifyError(16353,
                            new Object[] {Integer.toString(denials), m.getLocalizedName()},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
    	}
    	return invalid;
    }

	/**
	 * Copies the matching listeners while holding the lock on listeners, so the callbacks run on
	 * the copy and outside the lock.
	 */
	private List<MonthlySamplingObserver> getObservers() {
		List<MonthlySamplingObserver> obs = new ArrayList<>();
        synchronized (listeners) {
            for (Observer listener : listeners) {
            	if (listener instanceof MonthlySamplingObserver) {
            		obs.add((MonthlySamplingObserver) listener);
            	}
            }
        }
		return obs;
	}

	/**
	 * Calls update on the spec before the observers are told, so they see the parameter already
	 * marked as updated.
	 */
	private void notifyDistributionChanged(Month month, ProbabilityDistribution distribution) {
        getSpec().update();
        for (MonthlySamplingObserver o : getObservers()) {
            o.onMonthDistributionChanged(month, distribution);
        }
	}
}
