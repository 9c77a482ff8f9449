/*
 * Holds one subbasin's initial-baseflow settings for a forecast run (gage name, minimum, maximum,
 * default, adjusted value, flow ratio) and reads and writes them as text records. Setters skip
 * unchanged values; otherwise they mark the run modified, update the timestamp and call each
 * BaseflowListener on a snapshot of the list. getValue uses a gage reading, scaled by the flow
 * ratio when within bounds and replaced by the default when not, and otherwise a flow/area ratio
 * from the subbasin's baseflow method times its area. updateHandlers attaches a method-specific
 * delegate whose callbacks run updateValue, which pushes the recomputed value to listeners.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.R;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.BasinContext;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InitialBaseflow extends AdjustmentRecord {
	private String elementName;
	private String flowGageName;
	private ParameterValue minimumValue;
	private ParameterValue maximumValue;
	private ParameterValue defaultValue;
	private ParameterValue flowRatio;
	private ParameterValue adjustedValue;
	/**
	 * Guarded by its own lock, separate from the monitor on this object that the getters and
	 * setters take.
	 */
	private List<BaseflowListener> listeners;
	/**
	 * Set by updateHandlers, which detaches and replaces it on each call.
	 */
	private ElementHandler elementListener;
	/**
	 * Null until updateHandlers or updateBaseflowDelegate runs, and stays null for baseflow
	 * methods that createBaseflowDelegate has no case for.
	 */
	private BaseflowDelegate baseflowDelegate;

	/**
	 * All values are held in the run's unit system. The gage name starts empty, so no
	 * gage is used until one is set.
	 */
	public InitialBaseflow(String elementName, Forecast run) {
		super(run);
		this.elementName = elementName;
		this.flowGageName = "";
		int unitSystem = run.getUnitSystem();
		this.minimumValue = new ParameterValue(R.FLOW, unitSystem);
		this.defaultValue = new ParameterValue(R.FLOW, unitSystem);
		this.maximumValue = new ParameterValue(R.FLOW, unitSystem);
		this.adjustedValue = new ParameterValue(R.FLOW, unitSystem);
		this.flowRatio = new ParameterValue(R.FLOW_RATIO, unitSystem);
		this.listeners = new ArrayList();
	}

	/**
	 * Settings go into new ParameterValue objects built from the source's; listeners start empty,
	 * and the element handler and baseflow delegate stay null until updateHandlers runs.
	 */
	public InitialBaseflow(final InitialBaseflow source, final Forecast run) {
		super(source, run);
		this.elementName = source.getElementName();
		this.flowGageName = source.getFlowGageName();
		this.minimumValue = new ParameterValue(source.getMinimumValue());
		this.maximumValue = new ParameterValue(source.getMaximumValue());
		this.defaultValue = new ParameterValue(source.getDefaultValue());
		this.adjustedValue = new ParameterValue(source.getAdjustedValue());
		this.flowRatio = new ParameterValue(source.getFlowRatio());
		this.listeners = new ArrayList();
	}

	/**
	 * Same as the copy constructor, but the record is keyed to newName instead of the source's
	 * element name.
	 */
	public InitialBaseflow(final InitialBaseflow source, final String newName, final Forecast run) {
		super(source, run);
		this.elementName = newName;
		this.flowGageName = source.getFlowGageName();
		this.minimumValue = new ParameterValue(source.getMinimumValue());
		this.maximumValue = new ParameterValue(source.getMaximumValue());
		this.defaultValue = new ParameterValue(source.getDefaultValue());
		this.adjustedValue = new ParameterValue(source.getAdjustedValue());
		this.flowRatio = new ParameterValue(source.getFlowRatio());
		this.listeners = new ArrayList();
	}

	public synchronized String getElementName() {
		return this.elementName;
	}

	public synchronized String getFlowGageName() {
		return this.flowGageName;
	}

	public synchronized void setFlowGageName(final String name) {
		// Names the collator ranks as equal count as unchanged, so no notice fires and the run is
		// not marked modified.
		if (DataUtil.getCollator().equals(this.flowGageName, name)) {
			return;
		}
		this.flowGageName = name;
		// Setters are synchronized, so listener callbacks run while this object's monitor is held.
		this.notifyFlowGageChanged(this.flowGageName);
	}

	public synchronized ParameterValue getMinimumValue() {
		return this.minimumValue;
	}

	public synchronized void setMinimumValue(final HecDouble value) {
		// Equality is by printed form, so two HecDoubles that format alike count as unchanged;
		// value must not be null.
		if (this.minimumValue.getValue().toString().equals(value.toString())) {
			return;
		}
		this.minimumValue.setValue(value);
		this.notifyMinimumChanged(this.minimumValue);
	}

	public synchronized void setMinimumValue(final String text) {
		// Compares against the current printed form; on a change, parseValue gets the decimal
		// separator mode setting as its second argument.
		if (this.minimumValue.toString().equals(text)) {
			return;
		}
		int precision = DataStore.getSettings().getDecimalSeparatorMode();
		this.minimumValue.parseValue(text, precision);
		this.notifyMinimumChanged(this.minimumValue);
	}

	public synchronized ParameterValue getMaximumValue() {
		return this.maximumValue;
	}

	/**
	 * Same change check and notice as for the minimum; getValue and validate test this upper
	 * bound.
	 */
	public synchronized void setMaximumValue(final HecDouble value) {
		if (this.maximumValue.getValue().toString().equals(value.toString())) {
			return;
		}
		this.maximumValue.setValue(value);
		this.notifyMaximumChanged(this.maximumValue);

	}

	public synchronized void setMaximumValue(final String text) {
		if (this.maximumValue.toString().equals(text)) {
			return;
		}
		int precision = DataStore.getSettings().getDecimalSeparatorMode();
		this.maximumValue.parseValue(text, precision);
		this.notifyMaximumChanged(this.maximumValue);
	}

	public synchronized ParameterValue getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * The default replaces any gage reading that getValue rejects, and it is not scaled by the
	 * flow ratio.
	 */
	public synchronized void setDefaultValue(final HecDouble value) {
		if (this.defaultValue.getValue().toString().equals(value.toString())) {
			return;
		}
		this.defaultValue.setValue(value);
		this.notifyDefaultChanged(this.defaultValue);
	}

	public synchronized void setDefaultValue(final String text) {
		if (this.defaultValue.toString().equals(text)) {
			return;
		}
		int precision = DataStore.getSettings().getDecimalSeparatorMode();
		this.defaultValue.parseValue(text, precision);
		this.notifyDefaultChanged(this.defaultValue);
	}

	public synchronized ParameterValue getAdjustedValue() {
		return this.adjustedValue;
	}

	/**
	 * A defined adjusted value takes precedence over every other value in applyToBasin.
	 */
	public synchronized void setAdjustedValue(final HecDouble value) {
		if (this.adjustedValue.getValue().toString().equals(value.toString())) {
			return;
		}
		this.adjustedValue.setValue(value);
		this.notifyAdjustedChanged(this.adjustedValue);
	}

	public synchronized void setAdjustedValue(final String text) {
		if (this.adjustedValue.toString().equals(text)) {
			return;
		}
		int precision = DataStore.getSettings().getDecimalSeparatorMode();
		this.adjustedValue.parseValue(text, precision);
		this.notifyAdjustedChanged(this.adjustedValue);
	}

	public synchronized ParameterValue getFlowRatio() {
		return this.flowRatio;
	}

	/**
	 * Only gage readings that pass the bounds check are multiplied by this ratio.
	 */
	public synchronized void setFlowRatio(final HecDouble value) {
		if (this.flowRatio.getValue().toString().equals(value.toString())) {
			return;
		}
		this.flowRatio.setValue(value);
		this.notifyFlowRatioChanged(this.flowRatio);
	}

	public synchronized void setFlowRatio(final String text) {
		if (this.flowRatio.toString().equals(text)) {
			return;
		}
		int precision = DataStore.getSettings().getDecimalSeparatorMode();
		this.flowRatio.parseValue(text, precision);
		this.notifyFlowRatioChanged(this.flowRatio);
	}

	@Override
	public void readRecords(final List<ParsedLine> lines) {
		// The superclass reads the lines first; any line already marked used is skipped below.
		super.readRecords(lines);
		// Auto-stamping is off while the stored values pass through the setters, and back on after
		// the loop; the setters still mark the run modified.
		this.setAutoStamp(false);
		// One scratch value is reused for every numeric key; each is parsed with 2 as the second
		// argument and handed to the HecDouble setter.
		final ParameterValue pval = new ParameterValue();
		for (final ParsedLine line : lines) {
			if (line.used) {
				continue;
			} else if (line.key.equalsIgnoreCase("FlowGageName")) {
				this.setFlowGageName(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("MinimumValue")) {
				pval.parseValue(line.value, 2);
				this.setMinimumValue(pval.getValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("MaximumValue")) {
				pval.parseValue(line.value, 2);
				this.setMaximumValue(pval.getValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("DefaultValue")) {
				pval.parseValue(line.value, 2);
				this.setDefaultValue(pval.getValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("AdjustedValue")) {
				pval.parseValue(line.value, 2);
				this.setAdjustedValue(pval.getValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("FlowRatio")) {
				pval.parseValue(line.value, 2);
				this.setFlowRatio(pval.getValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("EndInitialBaseflow")) {
				line.used = true;
				break;
			}
		}
		this.setAutoStamp(true);
	}

	@Override
	public void writeTo(final PrintWriter writer) {
		writer.println();
		writer.println("     Initial Baseflow: " + this.getElementName());
		super.writeTo(writer);
		final String flowGageName = this.getFlowGageName();
		// An empty gage name and unset values produce no line; set values print with format(2).
		if (flowGageName.length() > 0) {
			writer.println("     Flow Gage Name: " + flowGageName);
		}
		final ParameterValue minimumValue = this.getMinimumValue();
		if (minimumValue.hasValue()) {
			writer.println("     Minimum Value: " + minimumValue.format(2));
		}
		final ParameterValue maximumValue = this.getMaximumValue();
		if (maximumValue.hasValue()) {
			writer.println("     Maximum Value: " + maximumValue.format(2));
		}
		final ParameterValue defaultValue = this.getDefaultValue();
		if (defaultValue.hasValue()) {
			writer.println("     Default Value: " + defaultValue.format(2));
		}
		final ParameterValue adjustedValue = this.getAdjustedValue();
		if (adjustedValue.hasValue()) {
			writer.println("     Adjusted Value: " + adjustedValue.format(2));
		}
		final ParameterValue flowRatio = this.getFlowRatio();
		if (flowRatio.hasValue()) {
			writer.println("     Flow Ratio: " + flowRatio.format(2));
		}
		writer.println("     End Initial Baseflow: " + this.getElementName());
	}

	@Override
	public int validate() {
		int errorCount = super.validate();
		// Adds one error only when both bounds are set and the maximum is below the minimum, so
		// equal bounds pass; e.g. minimum 20 and maximum 10 report error 17300 to the display
		// list.
		if (this.minimumValue.hasValue() && this.maximumValue.hasValue()
				&& this.maximumValue.isLessThanValue(this.minimumValue.doubleValue())) {
			final Object[] args = { this.getElementName() };
			ErrorProcessor.notifyError(17300, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		return errorCount;
	}

	public HecDouble getCurrentValue() {
		// Evaluates getValue at the run's current time.
		return this.getValue(this.getRun().getCurrentTime().getLocalDateTime());
	}

	public HecDouble getValue(final LocalDateTime time) {
		HecDouble retVal;
		if (this.hasFlowGage()) {
			// -3.4028234663852886E38 marks an undefined value
			double result = this.getFlowGageValue(time);
			final double min = this.getMinimumValue().doubleValue();
			final double max = this.getMaximumValue().doubleValue();
			// A reading is rejected if it is the marker or lies outside a bound; a bound equal to
			// the marker does not limit. E.g. minimum 10, maximum 100, ratio 0.8: a reading of 50
			// gives 40, while 150 gives the default unscaled.
			if (result == -3.4028234663852886E38 || (min != -3.4028234663852886E38 && result < min)
					|| (max != -3.4028234663852886E38 && result > max)) {
				result = this.getDefaultValue().doubleValue();
			} else if (this.getFlowRatio().hasValue()) {
				result *= this.getFlowRatio().doubleValue();
			}
			// If the result is still the marker, for example a rejected reading with a default
			// equal to the marker, the value is computed from the basin instead.
			if (result != -3.4028234663852886E38) {
				retVal = new HecDouble(result, DataStore.getSettings().getDecimalSeparatorMode());
			} else {
				retVal = this.computeValue();
			}
		} else {
			// Without a gage name the value always comes from the subbasin's baseflow parameters.
			retVal = this.computeValue();
		}
		return retVal;
	}

	/**
	 * Package-private so the delegates can call it when their watched state changes; it sends
	 * onValueComputed but does not mark the run modified.
	 */
	final void updateValue() {
		final HecDouble value = this.getCurrentValue();
		this.notifyValueComputed(value);
	}

	private HecDouble computeValue() {
		final Forecast run = this.getRun();
		final BasinModel2 basin = run.getBasin();
		final String elementName = this.getElementName();
		ParameterValue pval = new ParameterValue();
		// The element must exist in the run's basin as a Subbasin, since the result is cast.
		final Subbasin subbasin = (Subbasin) basin.findElementByName(elementName);
		final BaseflowState baseflow = subbasin.getBaseflow();
		final int layerCount = baseflow.getParameterCount();
		// With no layer parameters, one Initial Flow/Area Ratio parameter comes from the method's
		// own source and the run supplies its default for this element; methods outside these
		// three leave pval empty.
		if (layerCount == 0) {
			ModelParameter param = null;
			if (baseflow.getMethod().equals(BaseflowMethod.RECESSION)) {
				param = (ModelParameter) RecessionBaseflow.copyParameterByName("Initial Flow/Area Ratio",
						this.getRun().getUnitSystem());
			} else if (baseflow.getMethod().equals(BaseflowMethod.BOUNDED_RECESSION)) {
				param = (ModelParameter) BoundedRecession.createParameter("Initial Flow/Area Ratio",
						this.getRun().getUnitSystem());
			} else if (baseflow.getMethod().equals(BaseflowMethod.NL_BOUSSINESQ)) {
				param = (ModelParameter) ModelContext.findParameter("Initial Flow/Area Ratio",
						this.getRun().getUnitSystem());
			}
			if (param != null) {
				pval = run.computeDefaultValue(elementName, param);
			}
		} else {
			double sum = 0.0;
			// Layer 1 reads the GW-1 parameter and every later layer reads GW-2; only linear
			// reservoir and mesh linear reservoir interflow supply parameters, and a layer without
			// a value adds nothing. E.g. layer ratios 0.3 and 0.2 sum to 0.5.
			for (int iLayer = 1; iLayer <= layerCount; ++iLayer) {
				ModelParameter param = null;
				if (iLayer == 1) {
					if (baseflow.getMethod().equals(BaseflowMethod.LINEAR_RESERVOIR)) {
						param = (ModelParameter) LinearReservoirMethod.createParameter("GW-1 Initial Flow/Area Ratio",
								this.getRun().getUnitSystem());
					}
					if (baseflow.getMethod().equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
						param = (ModelParameter) BasinContext.createParameter("GW-1 Initial Flow/Area Ratio",
								this.getRun().getUnitSystem());
					}
				} else {
					if (baseflow.getMethod().equals(BaseflowMethod.LINEAR_RESERVOIR)) {
						param = (ModelParameter) LinearReservoirMethod.createParameter("GW-2 Initial Flow/Area Ratio",
								this.getRun().getUnitSystem());
					}
					if (baseflow.getMethod().equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
						param = (ModelParameter) BasinContext.createParameter("GW-2 Initial Flow/Area Ratio",
								this.getRun().getUnitSystem());
					}
				}
				if (param != null) {
					pval = run.computeDefaultValue(elementName, param);
					if (pval.hasValue()) {
						sum += pval.getValue().value();
					}
				}
			}
			// The sum is written into the value of whichever ParameterValue pval holds after the
			// loop.
			pval.getValue().set(sum);
		}
		if (pval.hasValue()) {
			final ParameterValue areaParam = subbasin.getArea();
			// Ratio times subbasin area gives the flow, e.g. 0.5 on an area of 50 gives 25;
			// precision follows the default value when it is defined, otherwise the decimal
			// separator mode setting.
			final double flowRate = pval.doubleValue() * areaParam.doubleValue();
			HecDouble current = this.getDefaultValue().getValue();
			int prec = DataStore.getSettings().getDecimalSeparatorMode();
			if (current.isDefined()) {
				prec = current.precision();
			}
			pval.setValue(new HecDouble(flowRate, prec));
		}
		// Can be an undefined value when no parameter matched the method.
		return pval.getValue();
	}

	private boolean hasFlowGage() {
		final String name = this.getFlowGageName();
		// Null and empty names both mean no gage.
		return null != name && name.length() != 0;
	}

	/**
	 * Reads the gage at exactly the given time, in the subbasin's unit system. Returns the undefined
	 * marker when no name is set or no flow gage has that name.
	 */
	public double getFlowGageValue(final LocalDateTime time) {
		double retVal = -3.4028234663852886E38;
		final String gageName = this.getFlowGageName();
		if (null != gageName && gageName.length() > 0) {
			final DataEntry flowGage = DataStore.getGageData().findGage(gageName, GageType.FLOW_GAGE);
			if (null != flowGage) {
				// The unit system comes from the element the run finds, not from the run's own
				// setting.
				final int unitSystem = this.getBasin().getUnitSystem();
				final doubleContainer value = new doubleContainer();
				// Start and end are the same time, so one value is read into the container.
				flowGage.getView().readValues(time, time, unitSystem, 0, value);
				retVal = value.value;
			}
		}
		return retVal;
	}

	public void applyToBasin(final Subbasin basin) {
		final BaseflowState baseflow = basin.getBaseflow();
		final ParameterValue pval = this.getAdjustedValue();
		// A defined adjusted value wins and the state is set disabled; otherwise the current value
		// is used, and the state is disabled only when a gage name is set. If neither value is
		// defined, the state is left as it was.
		if (pval.getValue().isDefined()) {
			baseflow.setDefaultValue(new HecDouble(pval.getValue()));
			baseflow.setEnabled(false);
		} else {
			final HecDouble value = this.getCurrentValue();
			if (value.isDefined()) {
				baseflow.setDefaultValue(new HecDouble(value));
				if (this.hasFlowGage()) {
					baseflow.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Applies the same precision to all five numeric values.
	 */
	protected void setPrecision(final int precision) {
		this.getDefaultValue().setPrecision(precision);
		this.getMinimumValue().setPrecision(precision);
		this.getMaximumValue().setPrecision(precision);
		this.getAdjustedValue().setPrecision(precision);
		this.getFlowRatio().setPrecision(precision);
	}

	private Subbasin getBasin() {
		final Forecast run = this.getRun();
		final String baseflowName = this.getElementName();
		// Looks the element up through the run, not through the basin as computeValue does; the
		// cast needs it to be a Subbasin.
		return (Subbasin) run.findBasinElement(baseflowName);
	}

	public void addListener(final BaseflowListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(final BaseflowListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Notices iterate this snapshot, so a callback can add or remove listeners, as dispose does,
	 * without a concurrent modification error; the list lock is not held while callbacks run.
	 */
	private List<BaseflowListener> copyListeners() {
		List<BaseflowListener> result;
		synchronized (this.listeners) {
			result = new ArrayList(this.listeners);
		}
		return result;
	}

	private void markDirty() {
		// Called for every stored-setting change, but not for computed values.
		this.getRun().setModifiedNow();
	}

	private void notifyFlowGageChanged(final String name) {
		// The run is marked modified and the timestamp updated before any listener is told, so
		// listeners see a stamped record.
		this.markDirty();
		this.updateTimestamp();
		for (final BaseflowListener listener : this.copyListeners()) {
			listener.onFlowGageChanged(name);
		}
	}

	private void notifyMinimumChanged(final ParameterValue value) {
		this.markDirty();
		this.updateTimestamp();
		for (final BaseflowListener listener : this.copyListeners()) {
			listener.onMinimumChanged(value);
		}
	}

	private void notifyMaximumChanged(final ParameterValue value) {
		this.markDirty();
		this.updateTimestamp();
		for (final BaseflowListener listener : this.copyListeners()) {
			listener.onMaximumChanged(value);
		}
	}

	private void notifyDefaultChanged(final ParameterValue value) {
		this.markDirty();
		this.updateTimestamp();
		for (final BaseflowListener listener : this.copyListeners()) {
			listener.onDefaultChanged(value);
		}
	}

	private void notifyAdjustedChanged(final ParameterValue value) {
		this.markDirty();
		this.updateTimestamp();
		for (final BaseflowListener listener : this.copyListeners()) {
			listener.onAdjustedChanged(value);
		}
	}

	private void notifyFlowRatioChanged(final ParameterValue value) {
		this.markDirty();
		this.updateTimestamp();
		for (final BaseflowListener listener : this.copyListeners()) {
			listener.onFlowRatioChanged(value);
		}
	}

	private void notifyValueComputed(final HecDouble value) {
		// A computed value changes no stored setting, so neither the modified mark nor the
		// timestamp is touched.
		for (final BaseflowListener listener : this.copyListeners()) {
			listener.onValueComputed(value);
		}
	}

	protected void onFlowGageRenamed(final String oldName, final String newName, final GageType gageType) {
		// Only flow gage renames matter; a matching name goes through setFlowGageName, so the
		// rename marks the run modified and reaches listeners.
		if (gageType.equals(GageType.FLOW_GAGE)) {
			final String gageName = this.getFlowGageName();
			if (DataUtil.getCollator().equals(oldName, gageName)) {
				this.setFlowGageName(newName);
			}
		}
	}

	void updateHandlers(final Subbasin basin) {
		// The old handler and delegate are detached before their replacements are made, so only
		// the new pair stays attached; basin must not be null.
		if (this.elementListener != null) {
			this.elementListener.detach();
		}
		this.elementListener = this.createElementHandler(basin);
		if (this.baseflowDelegate != null) {
			this.baseflowDelegate.detach();
		}
		this.baseflowDelegate = this.createBaseflowDelegate(basin.getBaseflow());
	}

	private ElementHandler createElementHandler(final Subbasin element) {
		return new ElementHandler(element, this);
	}

	private BaseflowDelegate createBaseflowDelegate(final BaseflowState baseflow) {
		BaseflowDelegate retVal = null;
		// Methods without a case here, such as mesh linear reservoir interflow, get no delegate
		// and the result is null.
		switch (baseflow.getMethod()) {
			case RECESSION: {
				retVal = new RecessionDelegate(this, (RecessionBaseflow) baseflow, this);
				break;
			}
			case LINEAR_RESERVOIR: {
				// The linear reservoir state is passed as the RecessionHost that the delegate
				// adapts.
				retVal = new LinearReservoirDelegate(this, (LinearReservoirMethod) baseflow, this);
				break;
			}
			case BOUNDED_RECESSION: {
				retVal = new BoundedRecessionDelegate(this, (BoundedRecession) baseflow, this);
				break;
			}
			case NL_BOUSSINESQ: {
				retVal = new NlBoussinesqDelegate(this, (ModelContext) baseflow, this);
				break;
			}
			default:
				break;
		}
		return retVal;
	}

	void updateBaseflowDelegate(final BaseflowState baseflow) {
		// Rebuilds only when the delegate watches a different state by Objects.equals; with no
		// delegate yet it tries again to create one, which stays null for methods without a case.
		if (this.baseflowDelegate == null) {
			this.baseflowDelegate = this.createBaseflowDelegate(baseflow);
		} else if (!Objects.equals(baseflow, this.baseflowDelegate.getBaseflow())) {
			this.baseflowDelegate.detach();
			this.baseflowDelegate = this.createBaseflowDelegate(baseflow);
		}
	}
}
