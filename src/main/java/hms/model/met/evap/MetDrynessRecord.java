/*
 * Holds one subbasin's Priestley-Taylor evapotranspiration settings: a dryness coefficient
 * parameter plus deprecated gage names kept for old files. A PriestleyTaylorCalc carries the
 * coefficient and turns the subbasin's air temperature and shortwave radiation into ET.
 * onProjectChanged fills the whole project series at once, while computeForUnit handles one step.
 * Either needs the calculator, which runWithCheck or onProjectChanged creates. A
 * PriestleyTaylorListener registered on the subbasin forwards gage renames to notifyGage, which
 * passes them to EtGageObserver listeners. applyToBasin copies one step's value into every element
 * of a gridded run.
 */
package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.SubbasinRunner;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.gage.GageType;
import hms.model.met.MetGageType;
import hms.model.met.MetComponentType;
import hms.model.met.MetListener;
import hms.model.met.SubbasinMet;
import hms.model.met.radiation.shortwave.GageShortwaveRadiation;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to store the dryness coefficient requests for the PriestleyTaylor method.
 * 
 *
 */
public class MetDrynessRecord extends EtMethod {

	///< The dryness coefficient parameter
	private static final ModelParameter drynessParam = 
			new ModelParameter(PriestleyTaylorParameter.DRYNESS_COEFF,
					new ParameterValue(0.25, 3.25, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	///< The parameters for this method
	private static final List<Parameter<?>> parameterList = new ArrayList<>();
	static {
		// The static list is shared by every instance and lists the single parameter this method
		// exposes.
		parameterList.add(drynessParam);
	};

	private final ModelParameter parameters;	///< The method's current parameters
	private PriestleyTaylorCalc calculator; ///< Does the heavy lifting
	private PriestleyTaylorListener listener; ///< Listens for changes to radiation/temperature

	@Deprecated
	private String cropGageName = ""; ///< The crop coefficient gage name if needed

	public MetDrynessRecord(int unitSystem, SubbasinMet sub) {
		super(unitSystem, sub);
		// The shared template parameter is rebuilt in this record's unit system, so each instance
		// owns its own value.
		this.parameters = new ModelParameter(drynessParam, unitSystem);
		// The listener adds itself to the subbasin inside its constructor; dispose removes it
		// again.
		listener = new PriestleyTaylorListener(sub, this);
	}

	public MetDrynessRecord(MetDrynessRecord other, SubbasinMet sub) {
		super(other, sub);
		listener = new PriestleyTaylorListener(sub, this);
		// Parameters come from the other record. The calculator is not copied and is created later
		// by runWithCheck or onProjectChanged.
		this.parameters = new ModelParameter(other.getParameters());
	}
	
	@Override
	public void dispose()
	{
	  // Clearing the field after detaching lets dispose be called more than once without touching
	  // the subbasin twice.
	  if (listener != null) {
	    listener.detach();
	    listener = null;
	  }
	  super.dispose();
	}

	@Override
	public EtType getType() {
		return EtType.PRIESTLEY_TAYLOR;
	}

	@Override
	public Set<MetGageType> getSourceMethods() {
		Set<MetGageType> dependencies = new HashSet<>();
		dependencies.add(MetGageType.AIR_TEMPERATURE);
		return dependencies;
	}

	@Deprecated
	public synchronized String getTemperatureGage() {
		SubbasinMet sub = getMetModel();
		// The gage name set through setTemperatureGage is kept in, and read back from, the
		// subbasin's air-temperature units field.
		return sub.getAirTemperatureUnits();
	}
	
	@Deprecated
	public synchronized String getCropGageName() {
		return cropGageName;
	}
	
	private ModelParameter getParameters() {
		return parameters;
	}
	
	public synchronized ParameterValue getDrynessCoefficient() {
		return new ParameterValue(getParameters().getParams());
	}
	
	@Deprecated
	public synchronized void setTemperatureGage(String in) {
		getMetModel().setAirTemperatureUnits(in);
	}
	
	@Deprecated
	public synchronized void setSolarGage(String in) {
		ShortwaveRadiationMethod chosenMethod = getMetModel().getShortwaveMethod();
		// The name is applied only when the shortwave method is gage-based; for any other method
		// it is dropped.
		if (chosenMethod != null && chosenMethod instanceof GageShortwaveRadiation) {
			((GageShortwaveRadiation)chosenMethod).setGageName(in);
		}
	}
	
	@Deprecated
	public synchronized void setCropGage(String in) {
		// When both names are non-null and the collator treats them as equal, nothing changes. A
		// null on either side always assigns.
		if (cropGageName != null && in != null) {
			if (DataUtil.getCollator().equals(cropGageName, in))
				return;
		}
		
		cropGageName = in;
	}

	public synchronized int setDrynessText(String in) {
		return setParameter(getParameters(), in);
	}

	/**
	 * Checks a dryness coefficient text against the coefficient's range without storing it.
	 * @return 0 when the text is a number in range, nonzero otherwise
	 */
	public synchronized int validateCoefficient(String in) {
		return getDrynessCoefficient().parse(in, 0);
	}
	
	/**
	 * Sets the dryness coefficient
	 * @param value The dryness coefficient
	 * @return Nonzero for any error
	 */
	public synchronized int setDryness(HecDouble value) {
		return setParameterValue(getParameters(), value);
	}
	
	@Override
	public MetComponentType getCategory() {
		return MetComponentType.PRIESTLEY_TAYLOR_EVAPOTRANSPIRATION;
	}

	@Override
	public int validate() {
		// At most one error is counted: an undefined coefficient gives 21679, and a defined one
		// out of range gives 21680. The result is therefore 0 or 1.
		int errorCount = 0;
		ParameterValue coeff = getParameters().getParams();
		if (!coeff.isDefined()) {
			++errorCount;
			reportError(21679, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else if (coeff.checkRange() != 0) {
			++errorCount;
			reportError(21680, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return errorCount;
	}

    @Override
    @Deprecated
    public int computeLegacy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onProjectChanged(Project2 project) {
      // The project interval is turned into seconds, the unit PriestleyTaylorCalc expects; for
      // example, 15 becomes 900.
      final double dt       = 60.0 * project.getInterval();

      // calculator is created in runWithCheck, or here when no run has created it yet; it must
      // exist before computeForUnit.
      if (calculator == null) {
        calculator = new PriestleyTaylorCalc();
        // The coefficient is set only when the calculator is first created here; runWithCheck sets
        // it again on every run.
        calculator.setCoefficient(getDrynessCoefficient().getValue().value());
      }
      final TemperatureTimeSeriesMethod tcontroller = getMetModel().getTemperatureMethod();
      final ShortwaveRadiationMethod scontroller = getMetModel().getShortwaveMethod();
      final LocalDateTime endDateTime = project.getEndTime().getLocalDateTime();
      TimeStep t = TimeStep.fromProject(project);

      // Starting at the project's first step, each step whose start is before the project end gets
      // one value written to the series source. The series is pushed once, after the loop.
      while (t.getStartTime().isBefore(endDateTime)) {
        final double temp = tcontroller.getAirTemperature(t);
        final double solar = scontroller.getShortwaveAt(t);
        final double v = calculator.computeEt(temp, solar, dt);
        getSeriesSource().setValueAfter(t, v);
        t = t.next();
      }
      
      pushSeriesData();
      
    }

    @Override
    public int runWithCheck() {
        if (calculator == null) {
            calculator = new PriestleyTaylorCalc();
        }
        // The coefficient is refreshed on each run, so an edit made since the last run takes
        // effect.
        calculator.setCoefficient(getDrynessCoefficient().getValue().value());
        return super.runWithCheck();
    }

    @Override
    public void onUnitChanged(TimeStep unit) {
        
    }
    
	@Override
    public int computeForUnit(TimeStep unit) {
      SubbasinMet sub     = getMetModel();
      double solar        = sub.getShortwaveMethod().getShortwaveAt(unit);
      double temp         = sub.getTemperatureMethod().getAirTemperature(unit);
      // Converts the unit's length in minutes to seconds, e.g. 60 minutes becomes 3600.
      final double dt     = 60.0 * unit.getIntervalMinutes();

      // Requires the calculator to already exist, created by runWithCheck or onProjectChanged.
      double v = calculator.computeEt(temp, solar, dt);
      setUnitValue(unit, v);
      return 0;
    }
	
	@Override
	public void collectData(DataSource2 data) {
		super.collectData(data);
		String tempGageName = getTemperatureGage();
		// A temperature gage reference is added only when the stored name is non-empty.
		if (tempGageName != null && tempGageName.length() > 0)
			data.addItem(new GageReference(data, tempGageName, GageType.TEMPERATURE_GAGE));
	}
	
	@Override
	public synchronized int writeSummary(PrintWriter writer) {
		writer.println();
		writer.println("     Begin Et: " + getType().toString());
		getParameters().writeSummary(writer);
		writer.println("     End Et:");
		return 0;
	}
	
	@Override
	public void readProperties(List<ParsedLine> lines) {
		// Events stay off while the lines are read. Each recognized key marks its line as used,
		// and reading stops at the first unused "EndEt".
		setEventsEnabled(false);
		for (ParsedLine line : lines) {
			if (line.used)
				continue;
			else if (line.key.equalsIgnoreCase("Priestley-TaylorCoefficient")) {
				ParameterValue coeff = new ParameterValue();
				// The text is parsed into a fresh ParameterValue, and its value is then stored
				// through setDryness.
				coeff.parse(line.value, 2);
				setDryness(coeff.copyValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("TemperatureGageName")) {
				setTemperatureGage(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("SolarRadiationGageName")) {
				setSolarGage(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("CropCoefficientGageName")) {
				setCropGage(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("EndEt")) {
				line.used = true;
				break;
			}
			
		}
		setEventsEnabled(true);
	}
	
	final void notifyGage(String newCropName) {
		// The record is marked modified before any listener hears of the new gage name.
		markModified();

		// Copy the listeners so they are notified outside the lock.
		final List<MetListener> listeners;
		synchronized (getListeners()) {
			listeners = new ArrayList<>(getListeners());
		}
		for (MetListener listener : listeners) {
			try {
				((EtGageObserver)listener).onGageChanged(newCropName);
			} catch(final ClassCastException exc) {
				// Listeners of other kinds are skipped.
			}
		}
	}

	@Override
	public int setParameter(Parameter<?> param, HecDouble newValue) {
		// After the base class handles the parameter, a dryness parameter is also stored here and
		// adds one to the count. Any other Priestley-Taylor parameter throws.
		int countSuccess = super.setParameter(param, newValue);
		if (param.getOwner() instanceof PriestleyTaylorParameter) {
			final PriestleyTaylorParameter ptParam = (PriestleyTaylorParameter)param.getOwner();
			switch (ptParam) {
			case DRYNESS_COEFF:
				setDryness(newValue);
				countSuccess++;
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + ptParam);
			}
		}
		return countSuccess;
	}
	
	private List<EtGageObserver> getCropListeners() {
		List<EtGageObserver> result = new ArrayList<>();
		List<MetListener> allListeners = getListeners();
		for (MetListener listener : allListeners) {
			if (listener instanceof EtGageObserver)
				result.add((EtGageObserver)listener);
		}
		return result;
	}

	@Override
	protected void valueChanged(Parameter<?> param) {
		// Each EtGageObserver receives a new ParameterValue built from the changed value. The cast
		// assumes the parameter's owner is a PriestleyTaylorParameter.
		ParameterValue value = new ParameterValue((ParameterValue)param.getValue());
		PriestleyTaylorParameter owner = (PriestleyTaylorParameter)param.getOwner();
		List<EtGageObserver> cropListeners = getCropListeners();
		for (EtGageObserver cropListener : cropListeners) {
			switch (owner) {
			case DRYNESS_COEFF:
				cropListener.onParameter(value);
				break;
			}
		}
		markModified();
	}

	public int applyToBasin(SubbasinRunner run, TimeStep t) {
		SubbasinMet series = getMetModel();
		// An undefined value for the step returns -1, and PriestleyTaylorMethod.evaluateBasins
		// passes that on as its error.
		double value = getValueFor(t);
		
		if (!FileUtil.isDefinedValue(value))
			return -1;
		
		// Every element in the run gets the same value for this step.
		for (BasinBase element : run.getElementList()) {
			EvapComponent sol = element.getEvapMethod();
			sol.setValue(value);
		}
		return 0;
	}

}
