/*
 * Holds one reservoir element's stage adjustment for a forecast and turns it into elevations for
 * the basin's route element. Each setter ignores unchanged input, then marks the run modified,
 * updates the timestamp and calls the registered AdjustmentListener objects. getValueAt and
 * getInitialValueAt read a named stage gage, replace readings outside the min and max limits with
 * the default, and otherwise fall back to the route element's initial condition or the forecast
 * results. applyToBasin and applyForecastToBasin push those values into the route element, while
 * attachToBasin wires adjusters that call updateForecastValue when the route changes, until
 * dispose detaches everything.
 */
package hms.model.blend;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterTypes;
import hms.ParameterValue;

import hms.cache.ForecastResults;
import hms.cache.ReservoirResult;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.PulReservoirRoute;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReservoirAdjustment extends AdjustmentRecord {
	/**
	 * The element is looked up in the run's basin only for its unit system, so it must already
	 * exist there when this runs; all five stage holders are created fresh in that unit system,
	 * with an empty gage name and reset turned off.
	 */
	public ReservoirAdjustment(String elementName, Forecast forecast) {
		super(forecast);
		_elementName = elementName;
		_stageGageName = "";
		int unitSystem = lookupBasinElement().getUnitSystem();
		_minimumValue = new ParameterValue(ParameterTypes.STAGE, unitSystem);
		_maximumValue = new ParameterValue(ParameterTypes.STAGE, unitSystem);
		_defaultValue = new ParameterValue(ParameterTypes.STAGE, unitSystem);
		_adjustedInitialValue = new ParameterValue(ParameterTypes.STAGE, unitSystem);
		_adjustedForecastTimeValue = new ParameterValue(ParameterTypes.STAGE, unitSystem);
		_resetStageAtForecastTime = false;
		_listeners = new ArrayList<AdjustmentListener>();
	}

	/**
	 * Each stage holder is a new ParameterValue built from the matching holder of obj; listeners
	 * are not carried over, so the copy starts with none.
	 */
	public ReservoirAdjustment(ReservoirAdjustment obj, String elementName, Forecast forecast) {
		super(obj, forecast);
		_elementName = elementName;
		_stageGageName = obj.getStageGageName();
		_minimumValue = new ParameterValue(obj.getMinimumValueHolder());
		_maximumValue = new ParameterValue(obj.getMaximumValueHolder());
		_defaultValue = new ParameterValue(obj.getDefaultValueHolder());
		_adjustedInitialValue = new ParameterValue(obj.getAdjustedInitialValueHolder());
		_adjustedForecastTimeValue = new ParameterValue(obj.getAdjustedForecastTimeValueHolder());
		_resetStageAtForecastTime = obj.isResetStageAtForecastTime();
		_listeners = new ArrayList<AdjustmentListener>();
	}

	/**
	 * Resolves the element through the run's basin, whereas getBasinElement asks the run directly;
	 * the constructor, getVariableType and getBasinInitialValue all use this basin path.
	 */
	private Reservoir lookupBasinElement() {
		return (Reservoir) getRun().getBasin().getElement(getName());
	}

	protected Reservoir getBasinElement() {
		return (Reservoir) getRun().getElement(getName());
	}

	public String getName() {
		return _elementName;
	}

	public ReservoirVariable getVariableType() {
		return lookupBasinElement().getRouteElement().getInitialVariable();
	}

	public ParameterValue getBasinInitialValue() {
		return lookupBasinElement().getRouteElement().getInitialValue();
	}

	public synchronized String getStageGageName() {
		return _stageGageName;
	}

	/**
	 * Names are compared with the DataUtil collator, so a name the collator treats as equal to the
	 * current one changes nothing and sends no notification.
	 */
	public synchronized void setStageGageName(String string) {
		if (DataUtil.getCollator().equals(_stageGageName, string)) return;
		_stageGageName = string;
		notifyStageGageNameChanged(_stageGageName);
	}

	public synchronized ParameterValue getMinimumValueHolder() {
		return _minimumValue;
	}

	/**
	 * Equality is judged on the string forms of the old and new values, so two values that print
	 * the same count as unchanged; the maximum and default setters follow the same rule.
	 */
	public synchronized void setMinimumValue(HecDouble value) {
		if (_minimumValue.getValue().toString().equals(value.toString())) return;
		_minimumValue.setValue(value);
		notifyMinimumValueChanged(_minimumValue);
	}

	/**
	 * The text is compared with the holder's string form case-sensitively; when it differs,
	 * setText parses it with the project settings' unit system as its second argument.
	 */
	public synchronized void setMinimumValueText(String text) {
		if (_minimumValue.toString().equals(text)) return;
		int precision = ProjectDataRegistry.getSettings().getUnitSystem();
		_minimumValue.setText(text, precision);
		notifyMinimumValueChanged(_minimumValue);
	}

	public synchronized ParameterValue getMaximumValueHolder() {
		return _maximumValue;
	}

	public synchronized void setMaximumValue(HecDouble value) {
		if (_maximumValue.getValue().toString().equals(value.toString())) return;
		_maximumValue.setValue(value);
		notifyMaximumValueChanged(_maximumValue);
	}

	public synchronized void setMaximumValueText(String text) {
		if (_maximumValue.toString().equals(text)) return;
		int precision = ProjectDataRegistry.getSettings().getUnitSystem();
		_maximumValue.setText(text, precision);
		notifyMaximumValueChanged(_maximumValue);
	}

	public synchronized ParameterValue getDefaultValueHolder() {
		return _defaultValue;
	}

	public synchronized void setDefaultValue(HecDouble value) {
		if (_defaultValue.getValue().toString().equals(value.toString())) return;
		_defaultValue.setValue(value);
		notifyDefaultValueChanged(_defaultValue);
	}

	public synchronized void setDefaultValueText(String text) {
		if (_defaultValue.toString().equals(text)) return;
		int precision = ProjectDataRegistry.getSettings().getUnitSystem();
		_defaultValue.setText(text, precision);
		notifyDefaultValueChanged(_defaultValue);
	}

	public synchronized ParameterValue getAdjustedInitialValueHolder() {
		if (_adjustedInitialValue == null) {
			_adjustedInitialValue = new ParameterValue(getBasinInitialValue());
			_adjustedInitialValue.setValue(new HecDouble());
		}
		return _adjustedInitialValue;
	}

	/**
	 * Returns 0 when the value equals the current one, otherwise the status from checkRange on the
	 * new value; listeners are notified even when checkRange reports a problem.
	 */
	public synchronized int setAdjustedInitialValue(HecDouble value) {
		int status;
		if (getAdjustedInitialValueHolder().getValue().equals(value)) return 0;
		_adjustedInitialValue.setValue(value);
		status = _adjustedInitialValue.checkRange();
		notifyAdjustedInitialChanged(_adjustedInitialValue);
		return status;
	}

	/**
	 * Unlike the minimum, maximum and default text setters, this comparison ignores case; the
	 * status from setText is returned and listeners are notified whatever it is.
	 */
	public synchronized int setAdjustedInitialValueText(String text) {
		int status;
		if (getAdjustedInitialValueHolder().toString().equalsIgnoreCase(text)) return 0;
		int precision = ProjectDataRegistry.getSettings().getUnitSystem();
		status = _adjustedInitialValue.setText(text, precision);
		notifyAdjustedInitialChanged(_adjustedInitialValue);
		return status;
	}

	/**
	 * Returns the reservoir elevation at the forecast time from the computed
	 * results; the value stays undefined for other initial variables or when
	 * no results are available.
	 * 
	 * @return the parameter value that holds the elevation
	 */
	public synchronized ParameterValue getDefaultInitialValue() {
		ReservoirVariable var = getVariableType();
		ParameterValue value = new ParameterValue(getBasinInitialValue());
		if (var.equals(ReservoirVariable.ELEVATION)) {
			Reservoir reservoir = (Reservoir) getRun().getElement(getName());
			// The precision of the basin's initial value is kept so the elevation read from the
			// results shows the same number of places.
			int precision = value.getValue().precision();
			value.setValue(new HecDouble());
			ReservoirResult result = (ReservoirResult) getResults().findElement(reservoir.getName());
			if (result != null) {
				HmsTimeSeries series = result.getSeries(SeriesType.forKind(SeriesKind.RESERVOIR_ELEVATION));
				if (series != null) {
					// The elevation series is sampled at the run's stored time, the same time
					// getInitialValue uses.
					value.setValue(series.value(getRun().getStoredTime(), new intContainer()), precision);
				}
			}
		} else {
			value.setValue(new HecDouble());
		}
		return value;
	}

	private ForecastResults getResults() {
		return (ForecastResults) getRun().getResults();
	}

	/**
	 * Same change test, range status and notification as setAdjustedInitialValue, applied to the
	 * forecast-time holder.
	 */
	public synchronized int setAdjustedForecastTimeValue(HecDouble value) {
		int status;
		if (getAdjustedForecastTimeValueHolder().getValue().equals(value)) return 0;
		_adjustedForecastTimeValue.setValue(value);
		status = _adjustedForecastTimeValue.checkRange();
		notifyAdjustedForecastChanged(_adjustedForecastTimeValue);
		return status;
	}

	public synchronized int setAdjustedForecastTimeValueText(String text) {
		int status;
		if (getAdjustedForecastTimeValueHolder().toString().equalsIgnoreCase(text)) return 0;
		int precision = ProjectDataRegistry.getSettings().getUnitSystem();
		status = _adjustedForecastTimeValue.setText(text, precision);
		notifyAdjustedForecastChanged(_adjustedForecastTimeValue);
		return status;
	}

	public synchronized ParameterValue getAdjustedForecastTimeValueHolder() {
		if (_adjustedForecastTimeValue == null) {
			_adjustedForecastTimeValue = new ParameterValue(getDefaultInitialValue());
			_adjustedForecastTimeValue.setValue(new HecDouble());
		}
		return _adjustedForecastTimeValue;
	}

	public synchronized boolean isResetStageAtForecastTime() {
		return _resetStageAtForecastTime;
	}

	/**
	 * This flag gates applyForecastToBasin; listeners hear of it only when the value actually
	 * flips.
	 */
	public synchronized void setResetStageAtForecastTime(boolean flag) {
		if (_resetStageAtForecastTime == flag) return;
		_resetStageAtForecastTime = flag;
		notifyResetChanged(_resetStageAtForecastTime);
	}

	/**
	 * Returns the adjusted value at the forecast start time by calling
	 * getValueAt().
	 * 
	 * @return the adjustment value
	 */
	public HecDouble getForecastStartValue() {
		return getValueAt(getRun().getStartTime().getLocalDateTime());
	}

	/**
	 * Returns the parameter value holder for the given date and time.
	 * 
	 * @param time
	 *            of the adjusted initial value
	 * @return the adjustment value
	 */
	public HecDouble getValueAt(LocalDateTime time) {
		HecDouble value;
		if (hasStageGage()) {
			// Worked case: with minimum 100, maximum 120 and a reading of 125, the maximum test
			// fails and the default, say 110, replaces the reading; a reading equal to the
			// constant getStageGageValue returns when no entry is found is replaced too, and a
			// limit equal to that constant skips its test.
			double gageStage = getStageGageValue(time);
			double min = getMinimumValueHolder().toDouble();
			double max = getMaximumValueHolder().toDouble();
			if (gageStage == -3.4028234663852886E38
					|| (min != -3.4028234663852886E38 && gageStage < min)
					|| (max != -3.4028234663852886E38 && gageStage > max)) {
				gageStage = getDefaultValueHolder().toDouble();
			}
			// Fix the precision to match the users expected value
			int precision = -1;
			HecDouble dv = getDefaultValueHolder().getValue();
			if (dv.isDefined()) {
				precision = dv.precision();
			}
			value = new HecDouble(gageStage, precision);
			// When the gage-based value is not defined, the route element's initial condition from
			// computeDefaultInitialValue is used instead.
			if (!value.isDefined()) {
				value = computeDefaultInitialValue();
			}
		} else {
			// Without a stage gage the value comes from the route element's initial condition, not
			// from the forecast results.
			value = computeDefaultInitialValue();
		}
		return value;
	}

	/**
	 * Called by the outflow adjusters when their route changes; sends the recomputed start-time
	 * value to every listener's onValueChanged, marking the run modified on the way.
	 */
	final void updateForecastValue() {
		notifyValueChanged(getForecastStartValue());
	}

	/**
	 * Returns the adjusted value at the forecast time.
	 * 
	 * @return the adjusted initial value
	 */
	public HecDouble getInitialValue() {
		return getInitialValueAt(getRun().getStoredTime().getLocalDateTime());
	}

	/**
	 * Returns the parameter value holder for the given date and time.
	 * 
	 * @param time
	 *            of the adjusted initial value
	 * @return the adjusted initial value
	 */
	public HecDouble getInitialValueAt(LocalDateTime time) {
		HecDouble value;
		// Same gage reading, limit test and precision rule as getValueAt, but an undefined result
		// is returned as is with no fallback.
		if (hasStageGage()) {
			double gageStage = getStageGageValue(time);
			double min = getMinimumValueHolder().toDouble();
			double max = getMaximumValueHolder().toDouble();
			if (gageStage == -3.4028234663852886E38
					|| (min != -3.4028234663852886E38 && gageStage < min)
					|| (max != -3.4028234663852886E38 && gageStage > max)) {
				gageStage = getDefaultValueHolder().toDouble();
			}
			// Fix the precision to match the users expected value
			int precision = -1;
			HecDouble dv = getDefaultValueHolder().getValue();
			if (dv.isDefined()) {
				precision = dv.precision();
			}
			value = new HecDouble(gageStage, precision);
		} else {
			// Without a gage the elevation comes from the forecast results at the stored time
			// through getDefaultInitialValue, rather than from the route element as getValueAt
			// does.
			value = getDefaultInitialValue().getValue();
		}
		return value;
	}

	/**
	 * Derives a value from the route element of the run's element: an elevation initial condition
	 * is copied, storage or outflow is turned back into a value with the route's
	 * inverseInterpolate, the two remaining variables yield a fresh ParameterValue's value, and
	 * any other variable throws.
	 */
	private HecDouble computeDefaultInitialValue() {
		HecDouble value;
		ReservoirVariable var = getVariableType();
		double dvalue;
		int precision = 2;
		switch (var) {
		case ELEVATION:
			ParameterValue defaultValue = getBasinElement().getRouteElement()
					.getInitialValue();
			value = new HecDouble(defaultValue.getValue());
			break;
		case STORAGE:
		case OUTFLOW:
			ReservoirEvent event = getBasinElement().getRouteElement();
			dvalue = event.inverseInterpolate(var, event.getInitialValue());
			// For unit system 1 a defined result is scaled by the HecDataConversion factor between
			// codes 100 and 200 and kept to precision 1; otherwise precision stays 2.
			if (getBasinElement().getUnitSystem() == 1 && (dvalue != -3.4028234663852886E38)) {
				dvalue *= HecDataConversion.conversionFactor(100, 200);
				precision = 1;
			}
			value = new HecDouble(dvalue, precision);
			break;
		case OUTFLOW_EQUALS_INFLOW:
		case UNSPECIFIED_VARIABLE:
			defaultValue = new ParameterValue();
			value = new HecDouble(defaultValue.getValue());
			break;
		default:
			throw new IllegalArgumentException("Unknown initial variable: " + var);
		}
		return value;
	}

	/**
	 * A null or empty name means no gage, which sends getValueAt and getInitialValueAt down their
	 * fallback paths.
	 */
	private boolean hasStageGage() {
		String stageGageName = getStageGageName();
		if ((stageGageName == null) || (stageGageName.length() == 0)) return false;
		return true;
	}

	/**
	 * Returns -3.4028234663852886E38 when no gage is named or the registry holds no stage gage
	 * entry by that name; otherwise reads the one value at the given time, in the element's unit
	 * system, into a container.
	 */
	public double getStageGageValue(LocalDateTime time) {
		double gageStage = -3.4028234663852886E38;
		String stageGageName = getStageGageName();
		int units = getBasinElement().getUnitSystem();
		if ((stageGageName != null) && (stageGageName.length() > 0)) {
			DataEntry entry = ProjectDataRegistry.getGageData().find(stageGageName,
					GageType.STAGE_GAGE);
			if (entry != null) {
				doubleContainer foo = new doubleContainer();
				entry.getView().readValues(time, time, units, 0, foo);
				gageStage = foo.value;
			}
		}
		return gageStage;
	}

	@Override
	public void writeTo(PrintWriter out) {
		out.println();
		out.println("     Reservoir Adjustment: " + getName());
		super.writeTo(out);
		String str = getStageGageName();
		if ((str != null) && (str.length() > 0)) {
			out.println("     Stage Gage Name: " + str);
		}
		out.println("     Reset Stage At Forecast Time: " +
				(isResetStageAtForecastTime() ? "Yes" : "No"));
		ParameterValue param = getMinimumValueHolder();
		if ((param != null) && param.isDefined()) {
			out.println("     Minimum Value: " + param.format(2));
		}
		param = getMaximumValueHolder();
		if ((param != null) && param.isDefined()) {
			out.println("     Maximum Value: "
					+ param.format(2));
		}
		param = getDefaultValueHolder();
		if ((param != null) && param.isDefined()) {
			out.println("     Default Value: "
					+ param.format(2));
		}
		param = getAdjustedInitialValueHolder();
		if ((param != null) && param.isDefined()) {
			out.println("     Adjusted Initial Value: " + param.format(2));
		}
		param = getAdjustedForecastTimeValueHolder();
		if ((param != null) && param.isDefined()) {
			out.println("     Adjusted Forecast Time Value: " + param.format(2));
		}
		out.println("     End Reservoir Adjustment:");
	}

	@Override
	public void readRecords(List<ParsedLine> list) {
		super.readRecords(list);
		super.setAutoStamp(false);
		ParsedLine pl;
		// One holder is reused to parse every numeric value at precision 2 before its value goes
		// to the matching setter.
		ParameterValue param = new ParameterValue();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			pl = (ParsedLine) iter.next();
			if (pl.used) continue;
			if (pl.key.equalsIgnoreCase("StageGageName")) {
				setStageGageName(pl.value);
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("ResetStageAtForecastTime")) {
				// Any value other than Yes, in any case, turns reset off.
				setResetStageAtForecastTime(pl.value.equalsIgnoreCase("Yes"));
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("MinimumValue")) {
				param.setText(pl.value, 2);
				setMinimumValue(param.getValue());
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("MaximumValue")) {
				param.setText(pl.value, 2);
				setMaximumValue(param.getValue());
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("DefaultValue")) {
				param.setText(pl.value, 2);
				setDefaultValue(param.getValue());
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("AdjustedInitialValue")) {
				param.setText(pl.value, 2);
				setAdjustedInitialValue(param.getValue());
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("AdjustedForecastTimeValue")) {
				param.setText(pl.value, 2);
				setAdjustedForecastTimeValue(param.getValue());
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("EndReservoirAdjustment")) {
				pl.used = true;
				break;
			}
		}
		super.setAutoStamp(true);
	}

	/**
	 * Applies one precision to all five stage holders, creating the adjusted holders through their
	 * getters if needed.
	 */
	protected void setPrecision(int i) {
		getDefaultValueHolder().setPrecision(i);
		getMinimumValueHolder().setPrecision(i);
		getMaximumValueHolder().setPrecision(i);
		getAdjustedInitialValueHolder().setPrecision(i);
		getAdjustedForecastTimeValueHolder().setPrecision(i);
	}

	@Override
	public int validate() {
		// Adds one error, reported with the element name, when both limits are defined and the
		// maximum is below the minimum; equal limits pass.
		int errors = super.validate();
		if (_minimumValue.isDefined() && _maximumValue.isDefined()) {
			if (_maximumValue.isLessThan(_minimumValue)) {
				Object[] ob = { getName() };
				ErrorProcessor.notifyError(17350, ob,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		return errors;
	}

	private void markDirty() {
		getRun().setModifiedNow();
	}

	private void notifyStageGageNameChanged(String value) {
		// Every notify method keeps this order: mark the run modified, update the timestamp, then
		// call the listeners present when the copy is taken, so a listener that detaches inside
		// its callback does not alter the list being iterated.
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onStageGageNameChanged(value);
		}
	}

	private void notifyMinimumValueChanged(ParameterValue value) {
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onMinimumChanged(value);
		}
	}

	private void notifyMaximumValueChanged(ParameterValue value) {
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onMaximumChanged(value);
		}
	}

	private void notifyDefaultValueChanged(ParameterValue value) {
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onDefaultChanged(value);
		}
	}

	private void notifyAdjustedInitialChanged(ParameterValue value) {
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onAdjustedInitialChanged(value);
		}
	}

	private void notifyAdjustedForecastChanged(ParameterValue value) {
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onAdjustedForecastChanged(value);
		}
	}

	private void notifyResetChanged(boolean value) {
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onResetChanged(value);
		}
	}

	private void notifyValueChanged(HecDouble value) {
		markDirty();
		updateTimestamp();
		List array = copyListeners();
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).onValueChanged(value);
		}
	}

	/**
	 * Listeners are detached from a copy because each detach calls removeListener on this list;
	 * the clear then drops any that remain, and both adjusters are detached and released.
	 */
	public void dispose() {
		Iterator iter = copyListeners().iterator();
		while (iter.hasNext()) {
			((AdjustmentListener) iter.next()).detach();
		}
		_listeners.clear();
		if (_simpleAdjuster != null) {
			_simpleAdjuster.detach();
			_simpleAdjuster = null;
		}
		if (_outflowAdjuster != null) {
			_outflowAdjuster.detach();
			_outflowAdjuster = null;
		}
	}

	/**
	 * Called from the AdjustmentListener constructor and its detach; the list's own monitor guards
	 * it, separate from the lock the synchronized methods take on this object.
	 */
	protected void addListener(AdjustmentListener listener) {
		synchronized (_listeners) {
			_listeners.add(listener);
		}
	}

	protected void removeListener(AdjustmentListener listener) {
		synchronized (_listeners) {
			_listeners.remove(listener);
		}
	}

	private List<AdjustmentListener> copyListeners() {
		synchronized (_listeners) {
			return new ArrayList<AdjustmentListener>(_listeners);
		}
	}

	protected void applyToBasin(Reservoir reservoir) {
		if (!reservoir.isRoutingEnabled()) return;
		ReservoirEvent routeElement = reservoir.getRouteElement();
		ParameterValue adjInitialValue = getAdjustedInitialValueHolder();
		if (adjInitialValue.isDefined()) {
			// If the user specified an initial value, then override the
			// initial condition value (and turn off initial condition)
			HecDouble value = new HecDouble(adjInitialValue.getValue());
			routeElement.setInitialValueFromDouble(ReservoirVariable.ELEVATION, value);
			routeElement.setEnabled(false);
		} else {
			// Without an adjusted value the forecast-start value from getValueAt is used, and an
			// undefined one leaves the route element untouched.
			HecDouble value = getForecastStartValue();
			if (value.isDefined()) {
				value = new HecDouble(value);
				routeElement.setInitialValueFromDouble(ReservoirVariable.ELEVATION, value);
				// When we have a stage gage in the adjustment, just turn off
				// initial condition automatically.
				if (this.hasStageGage()) {
					routeElement.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Acts only when routing is enabled and reset at forecast time is on. A defined forecast-time
	 * holder is copied and set as the elevation state at ts; otherwise the gage or results value
	 * at the stored time goes into a copy of that holder, and nothing is set when it is undefined
	 * too.
	 */
	protected void applyForecastToBasin(TimeStep ts, Reservoir reservoir) {
		if (!reservoir.isRoutingEnabled()) return;
		if (!isResetStageAtForecastTime()) return;
		ParameterValue pv = getAdjustedForecastTimeValueHolder();
		if (pv.isDefined()) {
			// If the user specified a value, then use it
			ParameterValue pv2 = new ParameterValue(pv);
			reservoir.getRouteElement().setRoutingState(ts,	ReservoirVariable.ELEVATION, pv2);
		} else {
			HecDouble value = getInitialValue();
			if (value.isDefined()) {
				ParameterValue pv2 = new ParameterValue(pv);
				pv2.setValue(value);
				reservoir.getRouteElement().setRoutingState(ts,	ReservoirVariable.ELEVATION, pv2);
			}
		}
	}

	/**
	 * Follows a rename only for stage gages whose old name the collator matches to the current
	 * gage name; setStageGageName then notifies listeners.
	 */
	protected void onStageGageRenamed(String oldName, String newName, GageType type) {
		if (type.equals(GageType.STAGE_GAGE)) {
			String gageID = getStageGageName();
			if (DataUtil.getCollator().equals(oldName, gageID)) {
				setStageGageName(newName);
			}
		}
	}

	/**
	 * Previous adjusters are detached before replacement; the outflow adjuster is chosen from the
	 * reservoir's route element.
	 */
	void attachToBasin(Reservoir reservoir) {
		if (_simpleAdjuster != null) {
			_simpleAdjuster.detach();
		}
		_simpleAdjuster = createElevationAdjuster(reservoir);
		// Once we attach to the owner, we can create the outflow adjuster
		if (_outflowAdjuster != null) {
			_outflowAdjuster.detach();
		}
		_outflowAdjuster = createOutflowAdjuster(reservoir.getRouteElement());
	}

	private BaseSeries createElevationAdjuster(Reservoir reservoir) {
		return new BaseSeries(reservoir, this);
	}

	private OutflowAdjustmentListener createOutflowAdjuster(ReservoirEvent reservoir) {
		OutflowAdjustmentListener outflowAdjuster = null;
		// One adjuster type per route mode; any other mode yields null, which
		// updateOutflowAdjuster later treats as needing creation.
		switch (reservoir.getRouteMode()) {
		case CONTROLLED_OUTFLOW:
			ControlledOutflowRoute basinElement = (ControlledOutflowRoute) reservoir;
			outflowAdjuster = new ControlledOutflowAdjustment(basinElement, this);
			break;
		case SPECIFIED_OUTFLOW:
			outflowAdjuster = new SpecifiedOutflowAdjustment((SpecifiedOutflowRoute) reservoir, this);
			break;
		case RULE_BASED:
			RuleBasedRelease ruleBased = (RuleBasedRelease) reservoir;
			outflowAdjuster = new RuleBasedAdjustment(ruleBased, this);
			break;
		case MODIFIED_PULS:
			PulReservoirRoute modifiedRelease = (PulReservoirRoute) reservoir;
			outflowAdjuster = new ModifiedPulsAdjustment(modifiedRelease, this);
			break;
		default:
			break;
		}
		return outflowAdjuster;
	}

	/**
	 * Creates an adjuster when none exists and replaces it only when the current one observes a
	 * different route element; when creation yields null the field stays null.
	 */
	void updateOutflowAdjuster(ReservoirEvent reservoir) {
		if (_outflowAdjuster == null) {
			_outflowAdjuster = createOutflowAdjuster(reservoir);
		} else if (!reservoir.equals(_outflowAdjuster.getReservoir())) {
			_outflowAdjuster.detach();
			_outflowAdjuster = createOutflowAdjuster(reservoir);
		}
	}

	private final String _elementName;
	/**
	 * Empty means no stage gage; a set name is looked up among the registry's stage gage entries.
	 */
	private String _stageGageName;
	private final ParameterValue _minimumValue;
	private final ParameterValue _maximumValue;
	private final ParameterValue _defaultValue;
	private boolean _resetStageAtForecastTime;
	/**
	 * When defined, applyToBasin uses this value ahead of any gage or default value.
	 */
	private ParameterValue _adjustedInitialValue;
	/**
	 * When defined and reset is on, applyForecastToBasin sets this as the elevation state.
	 */
	private ParameterValue _adjustedForecastTimeValue;

	/**
	 * Elevation adjuster made by attachToBasin; replaced on the next attach and released by
	 * dispose.
	 */
	private BaseSeries _simpleAdjuster;
	private OutflowAdjustmentListener _outflowAdjuster;
	/**
	 * Guarded by its own monitor in addListener, removeListener and copyListeners.
	 */
	private final List<AdjustmentListener> _listeners;
}
