/*
 * Provides a canopy interception method whose storage capacity is a single fixed parameter. The
 * capacity is set from parsed input lines or from editor text and numbers, checked by
 * getParameterCount, written after the superclass description, and copied between instances
 * through its unit-converted range. Each change reaches the owning canopy first and then every
 * registered CapacityHandler.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitType;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Interception method with a fixed storage capacity.
 */
public class InterceptionModel extends InterceptionCapacityMethod {
	private static final Logger LOGGER = Logger.getLogger(InterceptionModel.class.getName());
	private static final ModelParameter CAPACITY_DEFINITION = new ModelParameter(InterceptionParameter.STORAGE_CAPACITY, new ParameterValue(0.0, 1500.0, 4, UnitType.LENGTH_SHORT, "MM", "IN"));

	private static List<Parameter<?>> PARAMETERS = new ArrayList<>();

	static {
		PARAMETERS.add(CAPACITY_DEFINITION);
	}

	private ModelParameter _capacity;

	/**
	 * Create a new fixed interception capacity method.
	 *
	 * @param discretization the canopy this is defined on.
	 */
	public InterceptionModel(Canopy discretization) {
		super(discretization);
		// The subbasin's getDecimals value goes into the new parameter; the copy constructor below
		// does not read it and starts from the source's parameter instead.
		int interval = discretization.getSubbasin().getDecimals();
		_capacity = new ModelParameter(CAPACITY_DEFINITION, interval);
	}

	/**
	 * Make a copy of the input canopy method.
	 *
	 * @param source the interception model to copy
	 */
	public InterceptionModel(InterceptionModel source, Canopy discretization) {
		super(discretization);
		_capacity = new ModelParameter(source.getCapacity());
	}

	@Override
	public InterceptionCapacityType getType() {
		return InterceptionCapacityType.FIXED;
	}

	@Override
	public void dispose() { super.dispose();	}

	private ModelParameter getCapacity() {
		return _capacity;
	}

	public int indexOfName(String name) {
		return applyStringParameter(getCapacity(),name);
	}

	public int indexOfValue(HecDouble value) {
		return applyDoubleParameter(getCapacity(),value);
	}

	public ParameterValue getRange() {
		// The unit switch is made on a new ParameterValue built from the stored one, and that new
		// object is what callers receive.
		final ParameterValue range = new ParameterValue(getCapacity().getParameterValue());
		// the capacity is typed in its subbasin's units
		range.setUnitSystem(getOwner().getSubbasin().getUnitSystem(), false);
		return range;
	}

	@Override
	protected void update() {
		// this interception method requires no runtime update
	}

	/**
	 * @return the storage capacity value
	 */
	@Override
	public double getValue() {
		// Goes through getRange, so the capacity comes back as an SI number whatever unit system
		// the subbasin uses.
		return getRange().getSiValue().value();
	}

	@Override
	public synchronized void setStoragePercent(int percent) {
		getCapacity().setTimeInterval(percent);
	}

	@Override
	public int getParameterCount() {
		// Returns 0 or 1: an invalid capacity reports 45030, and a valid one whose status is
		// nonzero reports 45031; both messages name the canopy's element.
		int errors = 0;
		Object[] parms = new Object[]{getOwner().getElement().getName()};

		ParameterValue capacity = getCapacity().getParameterValue();
		if (!capacity.isValid()) {
			this.reportError(45030, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		} else if (capacity.getStatus() != 0) {
			this.reportError(45031, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		return errors;
	}

	@Override
	public synchronized void copyFrom(InterceptionCapacityMethod other) {
		// Sources of any other method type are ignored; a matching source hands over its range, so
		// the value arrives in the source subbasin's unit system.
		if (other instanceof InterceptionModel) {
			InterceptionModel source = (InterceptionModel) other;
			getCapacity().setValue(source.getRange());
		}
	}

	@Override
	protected void notifyParameter(Parameter<?> parameter) {
		getOwner().parameterChanged(parameter);
		// The value is copied once, and that same copy goes to each CapacityHandler; other
		// listener types are skipped.
		List<MethodListener> listeners = copyListeners();
		ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
		InterceptionParameter t = (InterceptionParameter) parameter.getDescriptor();
		listeners.stream().
				filter(CapacityHandler.class::isInstance).
				map(CapacityHandler.class::cast).
				forEach(capacityHandler -> {
					// The switch runs inside the loop, so a descriptor other than STORAGE_CAPACITY
					// throws only when at least one CapacityHandler is registered.
					switch (t) {
						case STORAGE_CAPACITY -> capacityHandler.setCapacity(value);
						default -> throw new IllegalArgumentException("parameter type = " + t);
					}
				});
	}

	/**
	 * Load interception parameters from a list of parsed input lines;
	 * only load recognized keys.
	 *
	 * @param list the list of parsed lines
	 */
	@Override
	public void loadParameters(List<ParsedLine> list) {
		// Lines already used are skipped. A key equal to STORAGE_CAPACITY's blank-free name,
		// ignoring case, has its value parsed as text and is marked used. Reading stops at the
		// first unused EndCanopy line, leaving later lines for other readers.
		for (ParsedLine line : list) {
			if (line.used) continue;
			InterceptionParameter parm = InterceptionParameter.fromName(line.key);
			switch (parm) {
				case STORAGE_CAPACITY -> {
					indexOfName(line.value);
					line.used = true;
				}
				default -> {
					// do nothing
				}
			}
			if (!line.used) {
				if (line.key.equalsIgnoreCase("EndCanopy")) {
					break;
				}
			}
		}
	}

	@Override
	public synchronized void writeDescription(PrintWriter pw) {
		super.writeDescription(pw);
		getCapacity().write(pw);
	}

	// Forms the canopy editors call

	public ParameterValue getFixedStorage() {
		return getRange();
	}

	/**
	 * These editor setters return whatever applyStringParameter or applyDoubleParameter returns;
	 * setCapacity and setValue make the same call.
	 */
	public int setFixedStorage(String text) {
		return indexOfName(text);
	}

	public int setCapacity(HecDouble value) {
		return indexOfValue(value);
	}

	public int setValue(HecDouble value) {
		return indexOfValue(value);
	}
}
