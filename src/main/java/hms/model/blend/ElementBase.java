/*
 * Holds one parameter adjustment of a Forecast: the target model parameter, how it is adjusted
 * (VALUE, INCREMENT or FACTOR), the amount, a label, and a flag that chooses where the unadjusted
 * value comes from. readRecords fills these fields from key/value lines, and writeTo prints them
 * in the order that readRecords needs. Changing the parameter or the type resets the amount to a
 * default for the type. setValue and setAdjustment both end in updateAdjustment, which notifies
 * the run, updates the timestamp and calls each registered LimitBase with the new value. The
 * listener list has its own lock, and notifications go over a copy of it.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.DefaultOption;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelMethodFactory;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ElementBase extends AdjustmentRecord {
	private String label;
	/**
	 * When true, lookupValue asks the run for a computed base value; when false, it reads the
	 * current value from the basin element named by the label. isOverrideZoneAdjustment is its
	 * inverse.
	 */
	private boolean noZoneAdjustment;
	private ModelParameter parameter;
	private AdjustmentType adjustmentType;
	private ParameterValue adjustment;
	/**
	 * LimitBase objects add themselves here in their constructor; every access locks on this list.
	 */
	private List<LimitBase> listeners;

	public ElementBase(Forecast run) {
		super(run);
		this.label = ""; //$NON-NLS-1$
		noZoneAdjustment = true;
		parameter = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
		adjustmentType = AdjustmentType.VALUE;
		adjustment = new ParameterValue();
		listeners = new ArrayList<LimitBase>();
	}

	/**
	 * The parameter and adjustment are rebuilt from e's values, but listeners are not carried
	 * over, so limits attached to e stay with e and the new element starts with none.
	 */
	public ElementBase(ElementBase e, Forecast run) {
		super(e, run);
		this.label = e.getLabel();
		noZoneAdjustment = e.getNoZoneAdjustment();
		parameter = new ModelParameter(e.getParameter());
		adjustmentType = e.getAdjustmentType();
		adjustment = new ParameterValue(e.getAdjustment());
		listeners = new ArrayList<LimitBase>();
	}

	public void addListener(LimitBase limit) {
		synchronized (listeners) {
			listeners.add(limit);
		}
	}

	public void removeListener(LimitBase limit) {
		synchronized (listeners) {
			listeners.remove(limit);
		}
	}

	public boolean isFixed() {
		return false;
	}

	/** True for adjustments that carry their own minimum and maximum (see LimitElement). */
	public boolean hasLimits() {
		return false;
	}

	private int getUnitSystem() {
		// The value given to parameter creation in readRecords is the run's unit system.
		return this.getRun().getUnitSystem();
	}

	/**
	 * Changes the precision of both objects without notifying the run or the listeners.
	 */
	public void setDecimals(int digitCount) {
		getParameter().setDecimals(digitCount);
		getAdjustment().setDecimals(digitCount);
	}

	public String getParameterName() {
		return getParameter().getTypeName();
	}

	public AdjustmentType getAdjustmentType() {
		return adjustmentType;
	}

	public String getLabel() {
		return label;
	}

	public boolean isOverrideZoneAdjustment() {
		return !getNoZoneAdjustment();
	}

	public void setOverrideZoneAdjustment(boolean value) {
		this.noZoneAdjustment = !value;
	}

	public boolean getNoZoneAdjustment() {
		return noZoneAdjustment;
	}

	public void setNoZoneAdjustment(boolean value) {
		this.noZoneAdjustment = value;
	}

	public ParameterValue getAdjustment() {
		return adjustment;
	}

	/** @return whether the adjustment holds a value. */
	public boolean isSet() {
		return adjustment.isDefined();
	}

	public ModelParameter getParameter() {
		return parameter;
	}

	/**
	 * Category, method, parameter name and instance number are printed in this order because
	 * readRecords needs the category before it can resolve the method, and the method before it
	 * can resolve the parameter.
	 */
	@Override
	public void writeTo(PrintWriter s) {
		String override = (isOverrideZoneAdjustment() ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$

		s.println("     Override Zone Adjustment: " + override); //$NON-NLS-1$
		super.writeTo(s);
		s.println("     Method Category: " + this.getParameter().getType().getCategory()); //$NON-NLS-1$
		s.println("     Method: " + this.getParameter().getType()); //$NON-NLS-1$
		s.println("     Parameter Name: " + this.getParameter().getTypeName()); //$NON-NLS-1$
		s.println("     Instance Number: " + this.getParameter().getIndex()); //$NON-NLS-1$
		s.println("     Adjustment Type: " + getAdjustmentType()); //$NON-NLS-1$
		// Printed with two decimals, which matches the parse precision readRecords uses for this
		// key.
		s.println("     Value: " + getAdjustment().format(2)); //$NON-NLS-1$
	}

	@Override
	public void readRecords(List<ParsedLine> lines) {
		super.readRecords(lines);
		// Auto-stamping stays off while fields are loaded, and the finally block turns it back on
		// even if a line throws.
		setAutoStamp(false);
		int unitSystem = getUnitSystem();
		MethodCategory category = MethodCategory.UNDEFINED;
		ModelMethod method = null;
		// Scratch value used only to parse InstanceNumber and Value. It hides the field of the
		// same name.
		ParameterValue adjustment = new ParameterValue();

		try {
		for (ParsedLine line : lines) {
			// Lines already consumed, for example by super.readRecords, are skipped, and each line
			// handled here is marked used.
			if (line.used) {
				continue;
			}
			if (line.key.equalsIgnoreCase("OverrideZoneAdjustment")) { //$NON-NLS-1$
				setOverrideZoneAdjustment(line.value.equalsIgnoreCase("Yes")); //$NON-NLS-1$
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("MethodCategory")) { //$NON-NLS-1$
				// An unknown category name throws IllegalArgumentException and ends the whole
				// read.
				category = MethodCategory.fromName(line.value);
				line.used = true;
				if (category.equals(MethodCategory.UNDEFINED)) {
					throw new IllegalArgumentException("computation method category is undefined"); //$NON-NLS-1$
				}
				continue;
			}
			if (line.key.equalsIgnoreCase("Method")) { //$NON-NLS-1$
				// Uses the category from an earlier MethodCategory line. If Method comes first,
				// the category is still UNDEFINED.
				method = ModelMethodFactory.createMethod(category, line.value);
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("ParameterName")) { //$NON-NLS-1$
				// The parameter is replaced only when the factory returns a ModelParameter.
				// Otherwise the line is consumed and the old parameter stays.
				if (ModelMethodFactory.createParameter(method, line.value,
						unitSystem) instanceof ModelParameter modelParameter) {
					setParameter(modelParameter);
				}
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("InstanceNumber")) { //$NON-NLS-1$
				// The instance number is parsed through the scratch value and converted with
				// intValue before it is set as the parameter index.
				adjustment.parse(line.value, 2);
				int value = adjustment.intValue();

				getParameter().setIndex(value);
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("AdjustmentType")) { //$NON-NLS-1$
				// setParameter and setAdjustmentType both reset the amount, so a Value line read
				// before ParameterName or AdjustmentType would be overwritten. writeTo prints
				// Value last.
				setAdjustmentType(AdjustmentType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("Value")) { //$NON-NLS-1$
				// Goes through setValue, so loading a value also notifies the run and the
				// listeners.
				adjustment.parse(line.value, 2);
				setValue(adjustment.getValue());
				line.used = true;
			}
		}
		} finally {
			setAutoStamp(true);
		}
	}

	/**
	 * @param p
	 *            The parameter to set. A copy of it is stored.
	 */
	public void setParameter(ModelParameter p) {
		// An equal parameter returns early and keeps the current amount.
		if (this.parameter.equals(p)) {
			return;
		}
		parameter = new ModelParameter(p);
		// take the decimals of the new parameter and reset the adjustment for it
		adjustment.setDecimals(p.getParams().getDecimals());
		resetAdjustment(getAdjustmentType());
	}

	/**
	 * Sets the adjustment type and notifies listeners if the type changed.
	 * 
	 * @param type - The type of adjustment to make (i.e. VALUE, INCREMENT, FACTOR)
	 */
	public void setAdjustmentType(AdjustmentType type) {
		// An unchanged type returns with no reset and no notification. Otherwise resetAdjustment
		// fires onValueChanged, unless the new default equals the old amount, and only then does
		// onTypeChanged follow.
		if (this.adjustmentType.equals(type)) {
			return;
		}
		this.adjustmentType = type;
		resetAdjustment(this.adjustmentType);
		notifyTypeChanged(this.adjustmentType);
	}

	public void setLabel(String label) {
		if (this.label.equals(label)) {
			return;
		}
		this.label = label;
	}

	/**
	 * Resets the adjustment to the default value for the given adjustment type.
	 * 
	 * @param type  the adjustment type
	 */
	@SuppressWarnings("fallthrough")
	protected void resetAdjustment(AdjustmentType type) {
		// VALUE starts from the parameter's current value as found by lookupValue. INCREMENT
		// starts at 0.0 in the parameter's own setup. FACTOR uses a non-dimensional value that
		// starts at 1.0. Any other type throws.
		switch (type) {
		case VALUE: {
			ParameterValue value = new ParameterValue(getParameter().getParams());
			value.copyValue(lookupValue());
			setAdjustment(value);
			break;
		}
		case INCREMENT: {
			ParameterValue value = new ParameterValue(getParameter().getParams());
			value.setValue(new HecDouble(0.0, 2));
			setAdjustment(value);
			break;
		}
		case FACTOR: {
			ParameterValue value = new ParameterValue(0.0001, 5.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""); //$NON-NLS-1$ //$NON-NLS-2$

			value.setValue(new HecDouble(1.0, 2));
			setAdjustment(value);
			break;
		}
		default:
			throw new IllegalArgumentException(" adjustment type = " + type); //$NON-NLS-1$
		}
	}

	/**
	 * The label must name a basin element when noZoneAdjustment is false, because that branch
	 * looks the element up by label.
	 */
	protected ParameterValue lookupValue() {
		ParameterValue value;

		if (getNoZoneAdjustment()) {
			value = getRun().computeBaseValue(getLabel(), getParameter());
		} else {
			value = getRun().findBasinElement(getLabel()).getParameterValue((Parameter) getParameter());
		}
		return value;
	}

	/**
	 * Sets the adjustment value and notifies listeners
	 * 
	 * @param hecDouble the new value
	 * @return the status returned by the adjustment when setting the value
	 */
	public synchronized int setValue(HecDouble hecDouble) {
		// Values are compared by their string form, so a value that prints the same as the current
		// one returns 0 with no notification. A new value is stored before checkRange runs, so the
		// value is kept whatever status is returned.
		if (adjustment.getValue().toString().equals(hecDouble.toString())) {
			return 0;
		}
		int result = 0;
		adjustment.setValue(hecDouble);
		result = adjustment.checkRange();
		updateAdjustment(adjustment);
		return result;
	}

	/**
	 * Copies into the existing field object instead of replacing it, so a reference taken earlier
	 * from getAdjustment stays current.
	 */
	protected synchronized void setAdjustment(ParameterValue value) {
		if (adjustment.equals(value)) {
			return;
		}
		adjustment.copyValue(value);
		updateAdjustment(adjustment);
	}

	/**
	 * Callbacks loop over this copy, so a listener may call detach or add limits during a
	 * notification without disturbing the loop.
	 */
	protected List<LimitBase> getListeners() {
		List<LimitBase> result;

		synchronized (listeners) {
			result = new ArrayList<LimitBase>(listeners);
		}
		return result;
	}

	private void updateAdjustment(ParameterValue oldAdjustment) {
		if (this.isOverrideZoneAdjustment()) {
			this.getRun().notifyElementUpdated(this);
		} else {
			this.getRun().notifyElementUpdated(this);
		}
		this.updateTimestamp();
		List<LimitBase> cloneList = getListeners();
		// One ParameterValue is built from the adjustment and the same instance is passed to every
		// listener.
		ParameterValue newValue = new ParameterValue(oldAdjustment);

		for (LimitBase listener : cloneList) {
			listener.onValueChanged(newValue);
		}
	}

	/**
	 * Reports a type change through notifyElementModified, while value changes use
	 * notifyElementUpdated.
	 */
	private void notifyTypeChanged(AdjustmentType type) {
		this.getRun().notifyElementModified(this);
		this.updateTimestamp();

		for (LimitBase listener : getListeners()) {
			listener.onTypeChanged(type);
		}
	}
}
