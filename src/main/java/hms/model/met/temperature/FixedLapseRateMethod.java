/*
 * Holds one fixed lapse rate as a model parameter, with labels in degrees per 1000 m or per 1000
 * ft. Changes come through setLapseRateValue, setLapseRateText or readProperties under the
 * inherited lock, and listeners and the owner are told after the lock is released. update copies
 * the current value into a cache that getValue returns, so a new rate reaches getValue only after
 * the next update. toEnglish and toSi convert the rate between unit systems for the parameter
 * value.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.LapseRateMetMethod;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.met.MetComponent2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FixedLapseRateMethod extends TemperatureComponent implements LapseRateMetMethod {

	/**
	 * Built once and copied by each instance, so edits to one method never change the shared
	 * default.
	 */
	private static final ModelParameter defaultParameters;
	private ModelParameter parameters;
	/**
	 * Set only by update, so it is 0.0 until the first update and keeps the old rate after an edit
	 * until update runs again.
	 */
	private double cachedLapseRate;
	
	static {
		defaultParameters = new ModelParameter(LapseRateParameter.LAPSE_RATE, new ParameterValue(-30.0, 30.0, 4, 
				UnitDimension.OTHER_DIMENSION, "DEG C/1000 M", "DEG F/1000 FT"));
	}
	
	public FixedLapseRateMethod(MetComponent2 owner) {
		super(owner);
		parameters = new ModelParameter(defaultParameters);
		// Links the copied value back to this method; the copy constructor does the same for its
		// own copy.
		parameters.getValue().setLapseRateMethod(this);
		parameters.setIndex(owner.getUnitSystem());
	}

	public FixedLapseRateMethod(MetComponent2 owner, HecDouble lapseRate) {
		this(owner);
		parameters.setValue(lapseRate);
	}
	
	public FixedLapseRateMethod(FixedLapseRateMethod method, MetComponent2 owner) {
		super(owner);
		// Copies the other method's parameter, but the cached rate still waits for update.
		parameters = new ModelParameter(method.getParameters());
		parameters.getValue().setLapseRateMethod(this);
	}

	@Override
	public LapseRateMode getTemperatureMethod() {
		return LapseRateMode.FIXED;
	}

	private ModelParameter getParameters() {
		return parameters;
	}

	@Override
	public int getCount() {
		// Returns 0 or 1. An undefined rate logs 25650, and a defined rate with a nonzero status
		// logs 25651. The owner must be set, since its name goes into the message.
		int errors = 0;
		MessageLog owner = getOwner();
		Object[] args = new Object[] { getOwner().getName() };
		ParameterValue temp = getParameters().getParameterValue();
		if (!temp.isDefined()) {
			owner.logMessage(25650, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		} else if (temp.getStatus() != 0) {
			owner.logMessage(25651, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		return errors;
	}

	@Override
	public void update() {
		cachedLapseRate = this.getParameters().getParameterValue().value();
	}

	@Override
	public void setBandIndex(int index) {
		getParameters().setIndex(index);
	}

	@Override
	public double getValue() {
		return cachedLapseRate;
	}

	public ParameterValue copyParameters() {
		lock.lock();
		try {
			return new ParameterValue(getParameters().getParameterValue());
		} finally {
			lock.unlock();
		}
	}

	public void setLapseRateValue(HecDouble lapseRate) {
		boolean changed = false;
		lock.lock();
		try {
			HecDouble oldRate = getParameters().getParameterValue().getHecValue();
			// Only an equal value with equal precision counts as unchanged. Example: 6.5 at
			// precision 1 against 6.5 at precision 2 is stored again and notified.
			if (oldRate.precision() == lapseRate.precision() && oldRate.equals(lapseRate)) {
				return;
			}
			getParameters().setValue(lapseRate);
			changed = true;
		} finally {
			// Listeners are told after the lock is released, and not at all on the early return,
			// because changed is still false then.
			lock.unlock();
			if (changed) {
				notifyListeners(getParameters().getParameterValue());
			}
		}
	}

	public void setLapseRateText(String text) {
		boolean changed = false;
		lock.lock();
		try {
			// Notification depends on setText reporting a change, so text that leaves the value as
			// it was sends nothing.
			if (getParameters().setText(text)) {
				changed = true;
			}
		} finally {
			lock.unlock();
			if (changed) {
				notifyListeners(getParameters().getParameterValue());
			}
		}
	}

	@Override
	public HecDouble toEnglish(ParameterValue value) {
		HecDouble result = new HecDouble(value.getHecValue());
		// Only the LAPSE_RATE key in unit system 2 is converted; unit system 1 and other keys come
		// back as an unchanged copy.
		if ((value.getUnitSystem() != 1) && (value.getParameterKey().equals(LapseRateParameter.LAPSE_RATE))) {
			double fahrenheit = value.getHecValue().value();
			int place = value.getHecValue().precision();
			if (value.getUnitSystem() == 2) {
				if (fahrenheit == 0.0) {
					result.set(fahrenheit, place);
				} else {
					// 1.8 degrees F per degree C, 0.3048 m per ft
					double rate = fahrenheit * 1.8 * 0.3048;
					result.set(rate, place);
				}
			}
		}
		return result;
	}

	@Override
	public HecDouble toSi(ParameterValue value) {
		HecDouble result = new HecDouble(value.getHecValue());
		// Only the LAPSE_RATE key in unit system 1 is converted; unit system 2 and other keys come
		// back as an unchanged copy.
		if ((value.getUnitSystem() != 2) && (value.getParameterKey().equals(LapseRateParameter.LAPSE_RATE))) {
			double metric = value.getHecValue().value();
			int place = value.getHecValue().precision();
			if (value.getUnitSystem() == 1) {
				if (metric == 0.0) {
					result.set(metric, place);
				} else {
					// 0.3048 m per ft, 5/9 degree C per degree F
					double rate = (metric / 0.3048) * 0.5555555555555556;
					result.set(rate, place);
				}
			}
		}
		return result;
	}

	@Override
	public void readProperties(List<ParsedLine> lines) {
		for (ParsedLine current : lines) {
			if (current.used)
				continue;
			// The mode line is only marked used, since the caller has already chosen this method
			// from it.
			if (current.key.equalsIgnoreCase("LapseRateMethod")) {
				current.used = true;
			} else if (current.key.equalsIgnoreCase("LapseRate")) {
				// Goes through setLapseRateValue, so reading a stored rate notifies the owner and
				// listeners like an edit does.
				setLapseRateValue(ModelParameter.parseLapseRate(current.value));
				current.used = true;
			} else if (current.key.equalsIgnoreCase("EndLapseRateMethod")) {
				current.used = true;
				break;
			}
		}
	}

	@Override
	public void printParameters(PrintWriter writer) {
		writer.println("     Lapse Rate Method: " + getTemperatureMethod());
		// A snapshot taken under the lock. The rate line is written with two decimals and left out
		// when undefined.
		ParameterValue value = copyParameters();
		if (value.isDefined()) {
			writer.println("     Lapse Rate: " + value.formatValue(2));
		}
		writer.println("     End Lapse Rate Method:");
	}

	private List<LapseRateListener2> getListeners() {
		List<LapseRateListener2> result = new ArrayList<>();
		List<ListEntry> entries = getEntries();
		// Entries are filtered while the shared list is locked, and a separate list is returned,
		// so notification runs without holding that lock.
		synchronized (entries) {
			for (ListEntry entry : entries) {
				if (entry instanceof LapseRateListener2) {
					result.add((LapseRateListener2)entry);
				}
			}
		}
		return result;
	}
	
	private void notifyListeners(ParameterValue value) {
		MetComponent2 owner = getOwner();
		if (owner != null) {
			// The owner is marked modified before any listener runs.
			owner.notifyModified();
		}
		for (LapseRateListener2 listener : getListeners()) {
			listener.onParametersChanged(value);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}
		FixedLapseRateMethod other = (FixedLapseRateMethod)obj;
		ModelParameter me = this.parameters;
		ModelParameter them = other.getParameters();
		ParameterValue pvMe = me.getParameterValue();
		ParameterValue pvThem = them.getParameterValue();
		// Values are compared within 1e-6, so hashCode uses only the key and units label.
		return	(Math.abs(pvMe.value() - pvThem.value()) < 0.000001) && 
				Objects.equals(pvMe.getParameterKey(), pvThem.getParameterKey()) && 
				Objects.equals(pvMe.getUnitsLabel(), pvThem.getUnitsLabel());
	}

	@Override
	public int hashCode() {
		ParameterValue pv = parameters.getParameterValue();
		// Two equal methods always have equal key and units label, so this hash agrees with the
		// tolerant equals.
		return Objects.hash(pv.getParameterKey(), pv.getUnitsLabel());
	}
}
