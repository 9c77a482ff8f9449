package hms.model.met.evap;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponentType;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Contains evapotranspiration parameters for option 1 evapotranspiration =
 * Monthly Evapotranspiration
 * 
 */
public class MonthlyEvapState extends EtMethod {
	// Class Instance data
	private final ParameterValue[] panEvap = new ParameterValue[12];
	private final ParameterValue[] coefficients = new ParameterValue[12];

	/**
	 * Each of the 12 slots holds one calendar month, index 0 for January.
	 */
	public MonthlyEvapState( int unitSystem, SubbasinMet parent ) {
		super(unitSystem, parent);
    for (int i = 0; i < 12; i++) {
      panEvap[i] = new ParameterValue(ParameterDefinitions.PAN_EVAPORATION, unitSystem);
			coefficients[i] = new ParameterValue(ParameterDefinitions.ET_COEFFICIENT, unitSystem);
		}
	}

	public MonthlyEvapState(MonthlyEvapState old, SubbasinMet parent) {
		super(old, parent);
		for (int i = 0; i < 12; i++) {
			panEvap[i] = new ParameterValue(old.panEvap[i]);
      coefficients[i] = new ParameterValue(old.coefficients[i]);
    }
	}

	/**
	 * @see EtMethod
	 */
	@Override
	public EtType getType() {
		return EtType.MONTHLY_EVAP;
	}

	/**
	 * @see EtMethod
	 */
	@Override
	public Set<MetGageType> getSourceMethods() {
    return Collections.<MetGageType>emptySet();
	}

	/**
	 * Set the pan evaporation array for this subbasin
	 * 
	 * @param values
	 *            String array contains pan evap values
	 * @param count
	 *            number of pan evap values to use from array
	 * @return 0, or the last negative status of a value that could not be set
	 */
	public synchronized int setPanEvap( String[] values, int count ) {
		int sameCount = 0, status = 0, unitSys, i;
		for (i = 0; i < count && i < 12; i++) {
      // Compares as text ignoring case so an identical reload causes no change notification.
      if (panEvap[i].toString().compareToIgnoreCase(values[i]) == 0) sameCount++;
    }

		// Only returns early when every compared value matches; with count above 12 sameCount
		// never reaches count and the values are always reset.
		if (sameCount == count) return 0;

		unitSys = ProjectDataRegistry.getSettings().getUnitSystem();
		for (i = 0; i < count && i < 12; i++) {
			// All values are attempted even after a failure; the returned status is the last
			// negative result.
			int result = panEvap[i].setValue(values[i], unitSys);
			if (result < 0) {
        status = result;
      }
		}

		notifyPanEvapChanged();
    return status;
	}

	/**
	 * Set the pan evaporation array for this subbasin
	 * 
	 * @param values
	 *            HecDouble array contains pan evap values
	 * @param count
	 *            number of pan evap values to use from array
	 * @return 0, or the last negative status of a value that could not be set
	 */
	public synchronized int setPanEvap( HecDouble[] values, int count ) {
		int sameCount = 0, status = 0, i;
		for (i = 0; i < count && i < 12; i++) {
      if (panEvap[i].getValue().equals(values[i])) sameCount++;
    }

		if (sameCount == count) return 0;

		for (i = 0; i < count && i < 12; i++) {
			int result = panEvap[i].setValue(values[i]);
			if (result < 0) {
				status = result;
			}
		}

		notifyPanEvapChanged();
    return status;
	}

	/**
	 * Set the coefficient array for this subbasin
	 * 
	 * @param values
	 *            String array contains coefficient values
	 * @param count
	 *            number of coefficient values to use from array
	 * @return 0, or the last negative status of a value that could not be set
	 */
	public synchronized int setCoefficients( String[] values, int count ) {
		int sameCount = 0, status = 0, unitSys, i;
		for (i = 0; i < count && i < 12; i++) {
      if (coefficients[i].toString().compareToIgnoreCase(values[i]) == 0)
        sameCount++;
    }
    if (sameCount == count) return 0;

		unitSys = ProjectDataRegistry.getSettings().getUnitSystem();
		for (i = 0; i < count && i < 12; i++) {
			int result = coefficients[i].setValue(values[i], unitSys);
			if (result < 0) {
				status = result;
			}
		}

		notifyCoefficientsChanged();
    return status;
	}

	/**
	 * Set the coefficient array for this subbasin
	 * 
	 * @param values
	 *            HecDouble array contains coefficient values
	 * @param count
	 *            number of coefficient values to use from array
	 * @return 0, or the last negative status of a value that could not be set
	 */
	public synchronized int setCoefficients( HecDouble[] values, int count ) {
		int sameCount = 0, status = 0, i;
		for (i = 0; i < count && i < 12; i++) {
      if (coefficients[i].getValue().equals(values[i])) sameCount++;
    }

		if (sameCount == count) return 0;

		for (i = 0; i < count && i < 12; i++) {
			int result = coefficients[i].setValue(values[i]);
			if (result < 0) {
				status = result;
			}
		}

		notifyCoefficientsChanged();
    return status;
	}

	@Override
	public synchronized void setIndex( int index ) {
		super.setIndex(index);
		// Only pan evaporation gets the time step; coefficients are not updated here.
		for (int i = 0; i < 12; i++)
			// set up the monthly parameters
			panEvap[i].setTimeStep(index);
	}

	/**
	 * method to get the monthly evapotranspiration coefficient of this subbasin
	 * 
	 * @param index
	 *            index of the month to be retrieved (1-12)
	 * @return a copy of the coefficient for the selected index
	 */
	public synchronized ParameterValue getCoefficient( int index ) {
		// index is 1 for January; 0 or values above 12 throw ArrayIndexOutOfBoundsException.
		return new ParameterValue(coefficients[index - 1]);
	}

	/**
	 * method to get monthly pan evaporation of this subbasin
	 * 
	 * @param pan
	 *            HecDouble array that receives the pan evap values
	 * @return number of values in the array
	 */
	public synchronized int getPanEvapValues( HecDouble[] pan ) {
		// pan must hold at least 12 entries.
		for (int i = 0; i < 12; i++)
			pan[i] = panEvap[i].getValue();
		return 12;
	}

	/**
	 * method to get monthly pan evaporation of this subbasin
	 * 
	 * @param index
	 *            index of the month to be retrieved (1-12)
	 * @return a copy of the pan evaporation for the selected index
	 */
	public synchronized ParameterValue getPanEvap( int index ) {
		return new ParameterValue(panEvap[index - 1]);
	}

	@Override
	public MetComponentType getCategory() {
		return MetComponentType.MONTHLY_EVAPOTRANSPIRATION;
	}

	@Override
	public int validate() {
		int count = 0;
		String months, badMonths = "";
		int i = 0;
		int[] monthsUsed = new int[12];
		for (int mo = 0; mo < 12; mo++)
			monthsUsed[mo] = 0;

		Project2 model = getMet().getProject();
		HecTime time = new HecTime(model.getStartDate());
		int timeIntervalMin = model.getIntervalMinutes();
		// Starts one interval after the start date, so the months checked are those of each step's
		// end time.
		time.add(timeIntervalMin);
		int intervals = model.getStepCount();
		time.addMinutes(0);
		for (i = 0; i < intervals; i++) {
			// Marks every month touched by the run; only those months must have values.
			monthsUsed[time.month() - 1] = 1;
			time.addMinutes(timeIntervalMin);
		}
		String monthLabel[] = { "January", "February", "March", "April", "May",
				"June", "July", "August", "September", "October", "November",
				"December" };

		for (int m = 0; m < 12; m++) {
			if (monthsUsed[m] == 1) {
				if (!panEvap[m].isSet()) {
					reportError(20450,
							new Object[] { monthLabel[m], getName() },
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					count++;
				}
				if (!coefficients[m].isSet()) {
					reportError(20451,
							new Object[] { monthLabel[m], getName() },
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					count++;
				}
			}
		}

		// Bad-value checks run only when no used month is unset, so unset and invalid months are
		// never reported together.
		if (count == 0) { // no undefined months; check for bad data
			months = "";
			badMonths = "";
			int panCount = 0, coeffCount = 0;
			for (int j = 0; j < 12; j++) {
				if (monthsUsed[j] == 1) {
					if (panEvap[j].getStatus() != 0) {
						if (panCount > 0) {
							months = months.concat(", ");
						}
						months = months.concat(monthLabel[j]);
						count++;
						panCount++;
					}
					if (coefficients[j].getStatus() != 0) {
						if (coeffCount > 0) {
							badMonths = badMonths.concat(", ");
						}
						badMonths = badMonths.concat(monthLabel[j]);
						count++;
						coeffCount++;
					}
				}
			}
			if (panCount > 0) {
				reportError(20452,
						new Object[] { getName(), Integer.toString(panCount),
								months }, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			}
			if (coeffCount > 0) {
				reportError(20453,
						new Object[] { getName(), Integer.toString(coeffCount),
								badMonths }, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			}
		}
		return count;
	}

	/**
	 * @see EtMethod#computeLegacy
	 * @see MonthlyEvapState#computeForUnit
	 */
	@Deprecated @Override public int computeLegacy() {
    throw new UnsupportedOperationException();
  }

  @Override public void onProjectChanged( Project2 project ) {
    LocalDateTime end = project.getEndTime().getLocalDateTime();
    TimeStep step = TimeStep.first(project);
    for (; step.getStart().isBefore(end); step = step.next()) {
      LocalDate date = step.getDate();
      int index = date.getMonthValue();
      // Monthly depth is spread in proportion to step length: pan 6.2 times coefficient 0.7 over a
      // 60 minute step in January gives 4.34 * 60 / 44640 ≈ 0.0058. The pan depth is taken in mm
      // (SI), whatever unit system the met model holds it in.
      double et = panEvap[index - 1].getSiValue().value() *
              coefficients[index - 1].getQuantity().value() *
              step.getDuration() / daysInMonth(date);
      getSeriesSource().setValue(step, et);
    }
    // Values are pushed only after the whole run is written.
    getSeriesSource().refreshBuffer();
  }

  @Override
  public void onUnitChanged( TimeStep step ) {
    // No-op
  }

	@Override
	public synchronized int writeSummary(PrintWriter pw) {
		pw.println();
		pw.println("     Begin Et: " + getType().toString());
		for (int i = 0; i < 12; i++)
			pw.println("     Pan Evaporation: " + panEvap[i].format(2));
		for (int i = 0; i < 12; i++)
      pw.println("     Evapotranspiration Coefficient: " + coefficients[i].format(2));
    pw.println("     End Et:");
		return 0;
	}

	/**
	 * @see EtMethod#readProperties
	 */
	@Override
	public void readProperties(List<ParsedLine> lines) {
		setNotificationsEnabled(false);
		HecDouble[] panEvap = new HecDouble[12];
		HecDouble[] coeffs = new HecDouble[12];
		// Counts of pan evaporation and coefficient lines read; values past the twelfth are
		// reported as warnings and dropped.
		int METegs = 0, METcos = 0;
		ParsedLine line;
		ParameterValue pv = new ParameterValue();
		int size = lines.size();
		for (int i = 0; i < size; i++) {
			line = lines.get(i);
			if (!line.used) {
				if (line.key.equalsIgnoreCase("panevaporation")) {
					if (METegs < 12) {
						// Parsed with the fixed unit system 2, not the model's unit system.
						pv.setValue(line.value, 2);
            panEvap[METegs++] = new HecDouble(pv.getValue());
          } else {
						ErrorProcessor.notifyError(
                    20454,
								new Object[]{getName()}, ErrorLevel.WARNING,
								ErrorDestination.DISPLAYLIST);
          }
          line.used = true;
        } else if (line.key.equalsIgnoreCase("evapotranspirationcoefficient")) {
          if (METcos < 12) {
            pv.setValue(line.value, 2);
            coeffs[METcos++] = new HecDouble(pv.getValue());
          } else {
						ErrorProcessor.notifyError(
                20455,
								new Object[]{getName()}, ErrorLevel.WARNING,
								ErrorDestination.DISPLAYLIST);
          }
					line.used = true;
				} else if (line.key.equalsIgnoreCase("endet")) {
					line.used = true;
				}
			}
		}
		// Only months present are set; with fewer than 12 lines the later months keep their old
		// values.
		if (METegs > 0)
      setPanEvap(panEvap, METegs);
    if (METcos > 0)
      setCoefficients(coeffs, METcos);

    setNotificationsEnabled(true);
  }

  /**
   * @return the number of minutes in the month of the given date
   */
  protected int daysInMonth(LocalDate date) {
    switch (date.getMonthValue()) {
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        return 31 * 1440;
      case 4:
      case 6:
      case 9:
      case 11:
        return 30 * 1440;
      case 2:
        int year = date.getYear();
        boolean isLeap = false;
        // Gregorian rule: 1900 is not a leap year, 2000 is.
        if (year % 4 == 0) {
          if (year % 100 == 0) {
            if (year % 400 == 0) {
              isLeap = true;
            }
          } else {
            isLeap = true;
          }
        }
        if (isLeap) {
          return 29 * 1440;
        } else {
          return 28 * 1440;
        }
      default:
        // Unreachable for a LocalDate, whose month is always 1 to 12.
        return 0;
    }
  }

  /**
	 * notify the registered listeners that the set of evap coefficients
	 * has been changed
	 */
	private void notifyCoefficientsChanged() {
		// Notification is also called onBeforeChange even though values are already set.
		resetListeners();
		List<?> cpy;
		// copy list in case listener list changes while iterating
		synchronized (getListeners()) {
			cpy = new ArrayList<>(getListeners());
		}
		for (Object lis : cpy) {
			try {
				((EvapListener) lis).onBeforeChange();
			} catch (ClassCastException ex) {
				// ignore listeners of other types
			}
		}
	}

	/**
	 * notify the registered listeners that the set of pan evap values
	 * has been changed
	 */
	private void notifyPanEvapChanged() {
		resetListeners();
		List<?> cpy;
		// copy list in case listener list changes while iterating
		synchronized (getListeners()) {
			cpy = new ArrayList<>(getListeners());
		}
		for (Object lis : cpy) {
			try {
				((EvapListener) lis).onAfterChange();
			} catch (ClassCastException ex) {
				// ignore listeners of other types
			}
		}
	}

  @Override public int computeForUnit( TimeStep step ) {
    // Same formula as onProjectChanged, but stores one step's value instead of filling the series.
    LocalDate date = step.getDate();
    int index = date.getMonthValue();
    double et = panEvap[index - 1].getSiValue().value() *
            coefficients[index - 1].getQuantity().value() *
            step.getDuration() / daysInMonth(date);
    setUnitValue(step, et);
    return 0;
  }

  @Override public void pushSeriesData() {
    super.pushSeriesData();
	}
}
