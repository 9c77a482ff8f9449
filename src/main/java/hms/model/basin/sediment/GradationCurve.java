package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.ModelException2;
import hms.model.basin.BasinElement2;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Encapsulates the settings of the gradation scale selection.
 */
public class GradationCurve {
    private final BasinElement2 basin;

	private boolean dirty;
	
	private double[] diameters;
    private String curveName;
	private GradeScale2 gradationSource;

	private GradationCurveTableListener curveTable;

	private boolean active;

	/**
	 * This list contains all the observers which need to be informed upon
	 * the change of the information
	 */
	final List<GradationCurveObserver> observers;

	public GradationCurve(final BasinElement2 basin, final GradeScale2 gradationScale) {
		this.basin = basin;
		setGradationSource(gradationScale);
		curveName = "";
		dirty = true;
		active = true;
		observers = new ArrayList<GradationCurveObserver>();
	}

    /**
	 * Creates a copy of the given curve's settings for another basin element.
     * @param basin the basin the curve will belong to
	 * @param another the curve to copy
	 */
	public GradationCurve(BasinElement2 basin, final GradationCurve another) {
		this.basin = basin;
		setGradationSource(another.gradationSource);
		curveName = another.curveName;
		dirty = true;
		active = true;
		observers = new ArrayList<GradationCurveObserver>();
	}

	/**
	 * Detaches all observers and releases the cached fractions and the grade scale.
	 */
	public void dispose() {
		// Iterates over a copy because detach() removes the observer from this same list.
		if ((observers != null) && !observers.isEmpty()) {
			synchronized (observers) {
				for (GradationCurveObserver observer : new ArrayList<GradationCurveObserver>(observers)) {
					observer.detach();
				}

				observers.clear();
			}
		}

        if (curveTable != null) {
            curveTable.detach();
            curveTable = null;
        }

        this.diameters = null;
        this.gradationSource = null;
	}

	/**
	 * Check the data
	 * 
	 * @param messageLog the message log to use for error checking/warnings
	 * 
	 * @return error count
	 */
	public int check(MessageLog messageLog) {
		int errorCount = 0;
		Object[] arguments = new Object[1];
		
		// An unset curve is reported once and stops further checks.
		if ((curveName == null) || (curveName.length() == 0)) {
			messageLog.add(43454,
						arguments,
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
			
			return ++errorCount;
		}
		
		DataObserver table = ProjectDataRegistry.getTypedElement(curveName, PairedDataType.DIAMETER_PERCENT_TABLE);
		
		if (table == null) {
			arguments[0] = curveName;
			messageLog.add(43455,
						arguments,
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
			errorCount++;
			return errorCount;
		}
		else {
			errorCount += table.countInvalidFields();
		}
		
		HecDoubleArray diameters = new HecDoubleArray();
		HecDoubleArray percents = new HecDoubleArray();
		
		table.readOrdinates(diameters, percents);
				
		if ((diameters.numberValidElements() == 0) || (percents.numberValidElements() == 0) ) {
			arguments[0] = curveName;
			messageLog.add(43456,
						arguments,
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
			
			return ++errorCount;
		}
		
        double[] dValues = diameters.getDoubleArray();
        double[] pValues = percents.getDoubleArray();

		// The direction follows the first two diameters; both columns must then move the same way
		// as the diameter.
		if (dValues.length > 1) {
            boolean sortUp = (dValues[1] > dValues[0]);
			boolean monotonic = true;

            if (sortUp) {
				// check to ensure that the diameter and percents are monotonically increasing
				
                for (int z = 1; z < dValues.length; z++) {
                    if ((dValues[z] < dValues[z - 1]) || (pValues[z] < pValues[z - 1])) {
						monotonic = false;
						break;
					}
				}
				
				if (!monotonic) {
					arguments[0] = curveName;
					messageLog.add(43457,
								arguments,
								ErrorLevel.ERROR, 
								ErrorDestination.DISPLAYLIST);
					
					return ++errorCount;
				}
			}
			else {
                for (int z = 1; z < dValues.length; z++) {
                    if ((dValues[z] > dValues[z - 1]) || (pValues[z] > pValues[z - 1])) {
						monotonic = false;
						break;
					}
				}
				
				if (!monotonic) {
					arguments[0] = curveName;
					messageLog.add(43458,
								arguments,
								ErrorLevel.ERROR, 
								ErrorDestination.DISPLAYLIST);
					
					return ++errorCount;
				}
			}
        }

		return errorCount;
	}
	
	protected void setGradationSource(GradeScale2 gradationSource) {
        if (gradationSource == null) {
            this.gradationSource = null;
			return;
        }

        // only change it if it has changed
        if ((this.gradationSource != null) && this.gradationSource.getGradingScale().equals(gradationSource.getGradingScale())) {
            return;
        }

		// Save reference to scale that calls for values:
		this.gradationSource = gradationSource;
	}
			
	private void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Compute the amounts of gradation
	 */
	private void computeFractions() {
        this.diameters = new double[gradationSource.getGrainCount()];

		double[] dValues, pValues;
		double sum = 0;

		DataObserver table = ProjectDataRegistry.getTypedElement(curveName, PairedDataType.DIAMETER_PERCENT_TABLE);
		
		if (table == null) {
			// this should never happen, and should be caught earlier. but just in case...
			dirty = false;
			return;
		}
        
        HecDoubleArray values1 = new HecDoubleArray();
        HecDoubleArray values2 = new HecDoubleArray();
		
		table.readOrdinates(values1, values2);
		
        dValues = values1.getDoubleArray();
        pValues = values2.getDoubleArray();
		
        String units = table.getXUnits().toUpperCase();
        int unitSystem = HecDataConversion.getUnitSystem(units);

        // adjust units to English, if needed
        if (unitSystem == 1) {
            if (!units.startsWith("IN")) {
                Object[] args = new Object[1];
				args[0] = curveName;
                ErrorProcessor.notifyError(43459, args, ErrorLevel.ERROR,
                                           ErrorDestination.DISPLAYLIST);
                throw new ModelException2(ErrorProcessor.getMessage(43459,
                                                                   args));
            }
			else {
                HecDataConversion.convertDoubleUnits(dValues, dValues.length, 201, 101);
			}
        }

        // if the diameter may be reversed, flip it
        if ((dValues.length > 1) && (dValues[1] < dValues[0])) {
            // Both columns are sorted on their own, which equals reversing them only if both are
            // monotonic.
            Arrays.sort(dValues);
            Arrays.sort(pValues);
        }

		// adjust the double curve to meet the grain size boundaries
        double[] dValues2;
        double[] pValues2;
        double firstGrainSize = gradationSource.getGrain(0).getMinimumSize().doubleValue();

        // Adds a leading point at 0 percent at the first grain size so interpolation starts from
        // zero.
        if (pValues[0] > 0.0) {
            dValues2 = new double[dValues.length + 1];
            pValues2 = new double[dValues.length + 1];

            dValues2[0] = firstGrainSize;
            pValues2[0] = 0.0;
            System.arraycopy(dValues, 0, dValues2, 1, dValues.length);
            System.arraycopy(pValues, 0, pValues2, 1, pValues.length);
        }
        else {
            dValues2 = dValues;
            pValues2 = pValues;
        }

        // if the lowest grain size is less than the smallest diameter, reset it. 
        if (dValues2[0] < firstGrainSize) {
            dValues2[0] = firstGrainSize;
        }

        // make sure the values are strictly increasing
        for (int i = 1; i < dValues2.length; ++i) {
            if (dValues2[i] <= dValues2[i - 1]) {
                // Raises equal or falling diameters by 1 percent so the log spacing below never
                // divides by zero.
                dValues2[i] = dValues2[i - 1]*1.01;
            }
        }

        // Interpolates the percent finer at each grain boundary on log diameter; beyond the table
        // it stays at 100.
        for (int index = 0; index < gradationSource.getGrainCount(); ++index) {
            double x = gradationSource.getGrain(index).getMaximumSize().doubleValue();

            double p = 100.0;
            for (int i = 0; i < dValues2.length; ++i) {
                if (x <= dValues2[i]) {
                    // interpolate
                    if (i == 0) {
                        p = 0.0;
                    }
					else {
                        double d1 = Math.log(dValues2[i - 1]);
                        double d2 = Math.log(dValues2[i]);
                        double x2 = Math.log(x);
                        // Example: between 1 mm at 10 percent and 10 mm at 50 percent, a 3.16 mm
                        // boundary gives 30 percent.
                        p = (pValues2[i] - pValues2[i - 1]) * (x2 - d1) / (d2 - d1)
                                   + pValues2[i - 1];
                    }
						
                    break;
					}
				}
			
            // Fraction is the cumulative percent minus the previous boundary's, so all fractions
            // sum to the last cumulative percent.
            diameters[index] = (p - sum);
            sum = p;
		}
			
		dirty = false;
	}
		
	/**
	 * Returns gradation amount of given gradation size
     * 
     * @param index the grain size index
     * 
	 * @return gradation amount, a double value specifies amount of grade in percentage. For example, 75 means 75%
	 */
    public double getFraction(final int index) {
        // Throws NullPointerException if the curve was disposed, since the source is then null.
        if (dirty) {
			computeFractions();
		}

        return diameters[index];
    }
    
    /**
     * Returns grain size fraction percentages.
     * 
     * @return the fraction percentages
     */
    public double[] getFractions() {
    	if (dirty) {
			computeFractions();
		}

    	// Returns the cached array itself, not a copy.
    	return diameters;
    }

	public boolean hasCurveName() {
		return ((curveName != null) && (curveName.length() > 0));
	}
	
	public String getCurveName() {
		return curveName;
	}
	
	/**
	 * Set gradation name and cached gradation series which stores the 
	 * gradation series
	 * 
	 * @param curve name of the gradation series
	 * 
	 * @return a status code
	 */
	public synchronized int setCurveName(String curve) {
		// Paths compare with the path comparator, so equal names by that rule cause no change and
		// no notice.
		if ((this.curveName != null) &&
				(curve != null) &&
				(DataUtil.getCollator().compare(this.curveName, curve) == 0)) {
			return 0;
		}

		this.curveName = curve;
		
		// The old table listener is detached before a new table is watched.
		if (curveTable != null) {
			curveTable.detach();
			curveTable = null;
		}
		
		if ((curveName != null) && (curveName.length() > 0)) {
			DataObserver table = ProjectDataRegistry.getTypedElement(this.curveName,
																PairedDataType.DIAMETER_PERCENT_TABLE);
			
			if (table != null) {
				curveTable = new GradationCurveTableListener(this, table);
			}
		}
		
		/* Set dirty flag, 
		 * next request will automatically compute gradation amount again.
		 */
		dirty = true;
		setActive(true);
		notifyCurveNameChanged();
		
		return 0;
	}
	
	/** The curve name, as the editors name it. */
	public String getGradeCurveName() {
		return getCurveName();
	}

	/** The curve name, as the editors name it. */
	public String getName() {
		return getCurveName();
	}

	/** Sets the curve name, as the editors name it. */
	public int setGradeCurveName(String curve) {
		return setCurveName(curve);
	}

	/** Sets the curve name, as the editors name it. */
	public int setName(String curve) {
		return setCurveName(curve);
	}

	/** Sets the curve name, as the editors name it. */
	public int setLabel(String curve) {
		return setCurveName(curve);
	}

	public void readProperties(List<ParsedLine> items) {
		String value;
		
		for (ParsedLine item : items) {
			if (item.used) {
				continue;
			}
			
			if (item.key.equalsIgnoreCase("GradationCurveName")) {
				value = item.value;
				setCurveName(value);
				item.used = true;
				
				// Only the first unused curve name line is taken.
				break;
			}
		}
	}
	
	public synchronized void writeCurveName(PrintWriter printWriter) {
		printWriter.println("     Gradation Curve Name: " + curveName);
	}

	public void addObserver(final GradationCurveObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}

	public void removeObserver(final GradationCurveObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	/**
	 * Copies the observer list under the lock so callbacks run without holding it.
	 */
	final void invalidate() {
		this.dirty = true;
		
		setActive(true);
		
		List<GradationCurveObserver> listeners;
		
		synchronized (observers) {
			listeners = new ArrayList<GradationCurveObserver>(observers);
		}

		listeners.stream()
            .filter(GradationCurveObserver.class::isInstance)
			.map(GradationCurveObserver.class::cast)
			.forEach(observer -> observer.onCurveChanged());
	}

	/**
	 * Notify all current observers that the curve name has changed.
	 */
	private void notifyCurveNameChanged() {
        this.basin.notifyChanged();

		List<GradationCurveObserver> listeners;
		
		synchronized (observers) {
			listeners = new ArrayList<GradationCurveObserver>(observers);
		}

		listeners.stream()
	            .filter(GradationCurveObserver.class::isInstance)
				.map(GradationCurveObserver.class::cast)
				.forEach(observer -> observer.onCurveNameChanged(curveName));
	}

	/**
	 * Registers the selected curve table with the given collector.
	 * 
	 * @param collector the collector to register the table with
	 */
	public void registerTable(DataSource2 collector) {
		if ((curveName == null) || (curveName.length() <= 0)) {
			return;
		}
		
		// An empty curve skips registration even with a null collector.
		Objects.requireNonNull(collector);
		
		collector.register(new GageReference(collector, curveName, PairedDataType.DIAMETER_PERCENT_TABLE));
	}

	public int onTableRenamed(String oldPath, String newPath, PairedDataType type) {
		int rc = 0;
		
		// Ensure we only react to a rename of our selected curve:
		if (type.equals(PairedDataType.DIAMETER_PERCENT_TABLE) && 
				DataUtil.getCollator().equals(oldPath, getCurveName())) {
			// Change the curve name to the new path:
			setCurveName(newPath);

			rc++;
		}
		
		return rc;
	}

	public int onTableDeleted(String path, PairedDataType type) {
		int rc = 0;
		
		// Ensure we only react to a delete of our selected curve:
		if (type.equals(PairedDataType.DIAMETER_PERCENT_TABLE) && 
				DataUtil.getCollator().equals(path, getCurveName())) {
			// Change the curve name to empty, and notify listeners of the change:
			setCurveName("");

			rc++;
		}
		
		return rc;
	}

	/*
	 * The forms the sediment methods and editors use.
	 */

	public String getLabel() {
		return getCurveName();
	}

	/** The curve name, as the reach tables name it. */
	public String getDescription() {
		return getCurveName();
	}

	/** Sets the curve name, as the reach tables name it. */
	public int setDescription(String curve) {
		return setCurveName(curve);
	}

	/** The curve name, as the reach tables name it. */
	public String getValue() {
		return getCurveName();
	}

	public String getGradationCurveName() {
		return getCurveName();
	}

	public int setGradationCurveName(String curve) {
		return setCurveName(curve);
	}

	/** Applies an edited curve name; returns the status of setCurveName. */
	public int compareName(String curve) {
		return setCurveName(curve);
	}

	public void readRecords(List<ParsedLine> items) {
		readProperties(items);
	}

	public void writeSummary(PrintWriter printWriter) {
		writeCurveName(printWriter);
	}

	/** Checks the curve, as the sediment methods name it; returns the number of errors. */
	public int routeFlow(MessageLog messageLog) {
		return check(messageLog);
	}
}
