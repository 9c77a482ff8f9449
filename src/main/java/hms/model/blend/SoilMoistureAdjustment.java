/*
 * Holds a time-ordered series of soil moisture state adjustments for a forecast. The series
 * targets either one subbasin or a loss-rate zone, and applyAdjustment applies an entry to a
 * subbasin's state. Values live in a TreeMap keyed by HecTime, so they iterate and print in time
 * order. putAdjustment is the path that stores or removes an entry and notifies listeners.
 * readRecords fills the series from parsed lines, and writeTo prints it. validate reports bad
 * times and over-capacity values to ErrorProcessor and returns a count.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.MethodCategory;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinZone;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

public class SoilMoistureAdjustment extends AdjustmentRecord {
	private static final Logger LOGGER = Logger.getLogger(SoilMoistureAdjustment.class
		      .getName());
	/**
	 * Each new stored value is built from this template, so every entry shares its bounds,
	 * dimension and units. Each constructor applies the forecast's unit system to it.
	 */
	private ParameterValue adjustmentTemplate = new ParameterValue(0.0D, 1000.0D, 4,
			UnitDimension.LENGTH_SHORT, "MM", "IN");
	private String targetName;
	/**
	 * True means the target name is a loss-rate zone, and false means a single subbasin, as
	 * validate branches on it.
	 */
	private boolean overrideZoneAdjustment;
	private SimulationStatus stateVariable;
	/**
	 * Keys are adjustment instants. putAdjustment removes an entry instead of storing an undefined
	 * value.
	 */
	private NavigableMap<HecTime, ParameterValue> adjustments;
	/**
	 * Events go to a copy of this list, taken under its lock, so the list may change while events
	 * are delivered.
	 */
	private List<SoilMoistureListener> listeners;

	/**
	 * A new adjustment starts as a zone target with no state variable and no values. The state
	 * variable must be set before validate or writeTo read it.
	 */
	public SoilMoistureAdjustment(Forecast forecast) {
		super(forecast);
		adjustmentTemplate.setUnitSystem(forecast.getUnitSystem());
		this.targetName = "";
		this.overrideZoneAdjustment = true;
		this.stateVariable = null;
		this.adjustments = new TreeMap();
		this.listeners = new ArrayList();
	}

	/**
	 * The copy gets its own key and value objects from copyAdjustments, so edits do not reach the
	 * source. It starts with no listeners.
	 */
	public SoilMoistureAdjustment(SoilMoistureAdjustment aSoilMoistureAdjustment,
			Forecast forecast) {
		super(aSoilMoistureAdjustment, forecast);
		adjustmentTemplate.setUnitSystem(forecast.getUnitSystem());
		this.targetName = aSoilMoistureAdjustment.getTargetName();
		this.overrideZoneAdjustment = aSoilMoistureAdjustment
				.isOverrideZoneAdjustment();
		this.stateVariable = aSoilMoistureAdjustment.getStateVariable();
		this.adjustments = copyAdjustments(aSoilMoistureAdjustment.getAdjustments());
		this.listeners = new ArrayList();
	}

	/**
	 * Same as the copy constructor above, except that the target becomes zoneName instead of the
	 * source's target.
	 */
	public SoilMoistureAdjustment(SoilMoistureAdjustment aSoilMoistureAdjustment,
			String zoneName, Forecast forecast) {
		super(aSoilMoistureAdjustment, forecast);
		adjustmentTemplate.setUnitSystem(forecast.getUnitSystem());
		this.targetName = zoneName;
		this.overrideZoneAdjustment = aSoilMoistureAdjustment
				.isOverrideZoneAdjustment();
		this.stateVariable = aSoilMoistureAdjustment.getStateVariable();
		this.adjustments = copyAdjustments(aSoilMoistureAdjustment.getAdjustments());
		this.listeners = new ArrayList();
	}

	public String getTargetName() {
		return this.targetName;
	}

	public void setTargetName(String name) {
		if (this.targetName.equals(name)) {
			return;
		}
		this.targetName = name;
	}

	public SimulationStatus getStateVariable() {
		return this.stateVariable;
	}

	public void setStateVariable(SimulationStatus val) {
		// val must not be null, because equals is called on it.
		if (val.equals(this.stateVariable)) {
			return;
		}
		this.stateVariable = val;
	}

	public boolean isNotOverrideZoneAdjustment() {
		return !isOverrideZoneAdjustment();
	}

	public void setNotOverrideZoneAdjustment(boolean val) {
		this.overrideZoneAdjustment = (!val);
	}

	public boolean isOverrideZoneAdjustment() {
		return this.overrideZoneAdjustment;
	}

	public void setOverrideZoneAdjustment(boolean val) {
		this.overrideZoneAdjustment = val;
	}

	/**
	 * Storing values through this method keeps listeners in step with the map. If an entry already
	 * exists and its value prints the same as val, nothing changes and no event fires. Otherwise
	 * the existing or template-built value takes val. A defined result is stored and announced; an
	 * undefined one removes the entry and announces the removal.
	 */
	public void putAdjustment(HecTime dt, HecDouble val) {
		Map adjustments = getAdjustments();
		ParameterValue pv = (ParameterValue) adjustments.get(dt);
		if (pv != null) {
			// The comparison uses the string form, so two values that format identically count as
			// unchanged.
			if (pv.getValue().toString().equals(val.toString())) {
				return;
			}
		}else {
			pv = new ParameterValue(this.adjustmentTemplate);
		}

		pv.setValue(val);
		if (pv.isDefined()) {
			adjustments.put(dt, pv);
			fireAdjustmentSet(dt, pv);
		} else {
			adjustments.remove(dt);
			fireAdjustmentRemoved(dt);
		}
	}

	/**
	 * Returns the live map, not a copy. Changes made through it fire no listener events.
	 */
	public NavigableMap<HecTime, ParameterValue> getAdjustments() {
		return this.adjustments;
	}

	/**
	 * Returns false when no entry exists for exactly dt. Otherwise the subbasin adjusts the chosen
	 * state variable by the stored value.
	 */
	protected boolean applyAdjustment(HecTime dt, Subbasin sub) {
		ParameterValue pv = getAdjustments().get(dt);
		if (pv == null) {
			return false;
		}
		sub.adjustState(getStateVariable(), pv);
		return true;
	}

	/**
	 * Adds to the base class's error count. A subbasin target checks times, then storage, for that
	 * subbasin. A zone target checks times once, then storage for each subbasin member of the zone
	 * in the loss-rate configuration. If the basin, subbasin, configuration or zone is missing,
	 * checking stops and the count so far is returned.
	 */
	@Override
	public int validate() {
		int errorCount = super.validate();

		BasinModel2 bm = getRun().getBasin();
		if (bm == null) {
			return errorCount;
		}
		if (isNotOverrideZoneAdjustment()) {
			Subbasin sub = (Subbasin) bm.findElementByName(getTargetName());
			if (sub == null) {
				return errorCount;
			}
			errorCount += checkAdjustmentTimes();
			errorCount += checkStateStorage("", sub);
		} else {
			errorCount += checkAdjustmentTimes();

			ZoneConfiguration config = getRun().getBaseElement(
					MethodCategory.LOSS_RATE);
			if (config == null) {
				return errorCount;
			}
			BasinZone zone = config.getElementByName(getTargetName());
			if (zone == null) {
				return errorCount;
			}
			for (String elementName : zone.getElements()) {
				// Zone members not found in the basin are skipped without a message. Members that
				// are not subbasins are only logged.
				if (bm.findElementByName(elementName) == null) {
					continue;
				}
				if (bm.findElementByName(elementName).getElementType()
						.equals(ElementType.SUBBASIN)) {
					Subbasin sub = (Subbasin) bm.findElementByName(elementName);
					if (sub != null) {
						errorCount += checkStateStorage(zone.getName(), sub);
					}
					continue;
				}
				LOGGER.warning(
						() -> String.format(
								"%s is not a subbasin.", elementName));
			}
		}

		return errorCount;
	}

	/**
	 * Each time yields at most one error: before the start, after the end, or off the step grid.
	 * The grid is counted in computation intervals from the start. Zone and subbasin targets
	 * report under different message numbers.
	 */
	private int checkAdjustmentTimes() {
		int errorCount = 0;
		Forecast run = getRun();
		HecTime startDt = run.getStartTime();
		HecTime endDt = run.getEndTime();
		int computationInterval = run.getInterval();

		Set dts = getAdjustments().keySet();
		for (Iterator i = dts.iterator(); i.hasNext();) {
			HecTime dt = (HecTime) i.next();
			if (dt.lessThan(startDt)) {
				Object[] idata = new Object[2];
				idata[0] = dt.toString();
				idata[1] = getTargetName();
				if (isOverrideZoneAdjustment()) {
					ErrorProcessor.notifyError(17451, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				} else
					ErrorProcessor.notifyError(17450, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (dt.greaterThan(endDt)) {
				Object[] idata = new Object[2];
				idata[0] = dt.toString();
				idata[1] = getTargetName();
				if (isOverrideZoneAdjustment()) {
					ErrorProcessor.notifyError(17453, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				} else {
					ErrorProcessor.notifyError(17452, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				}
				++errorCount;
			} else if ((dt.value() - startDt.value())
					% computationInterval > 0) {
				Object[] idata = new Object[2];
				idata[0] = dt.toString();
				idata[1] = getTargetName();
				if (isOverrideZoneAdjustment()) {
					ErrorProcessor.notifyError(17455, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				} else {
					ErrorProcessor.notifyError(17454, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				}
				++errorCount;
			}
		}
		return errorCount;
	}

	/**
	 * Looks up the storage capacity for the state variable from the subbasin's loss method. If the
	 * method is of another kind, the capacity stays null and only undefined values are reported. A
	 * non-empty zoneName selects messages that name both the zone and the subbasin.
	 */
	private int checkStateStorage(String zoneName, Subbasin sub) {
		int errorCount = 0;

		HydrologyEvent method = sub.getLossRate();
		ParameterValue storageCapacity = null;
		SimulationStatus statePoint = getStateVariable();
		switch (statePoint) {
		case DC_MOISTURE_DEFICIT:
			if ((method instanceof DeficitConstantMethod)) {
				DeficitConstantMethod dcMethod = (DeficitConstantMethod) method;
				storageCapacity = dcMethod.getMaximumDeficit();
			}
			break;
		case SMA_SOIL_STORAGE:
			if ((method instanceof SoilMoistureAccount)) {
				SoilMoistureAccount smaMethod = (SoilMoistureAccount) method;
				storageCapacity = smaMethod.copyStorageCapacity();
			}
			break;
		case SMA_GW1_STORAGE:
			if ((method instanceof SoilMoistureAccount)) {
				SoilMoistureAccount smaMethod = (SoilMoistureAccount) method;
				storageCapacity = smaMethod.copyGw1StorageCapacity();

			}
			break;
		case SMA_GW2_STORAGE:
			if ((method instanceof SoilMoistureAccount)) {
				SoilMoistureAccount smaMethod = (SoilMoistureAccount) method;
				storageCapacity = smaMethod.copyGw2StorageCapacity();
			}
			break;
		// UNDEFINED, which fromInternalName returns for an unrecognized StateVariable line, ends
		// here with an exception.
		default:
			throw new IllegalArgumentException("Unknown state variable: "
					+ statePoint);
		}

		Map adjustments = getAdjustments();
		for (Iterator i = adjustments.keySet().iterator(); i.hasNext();) {
			HecTime dt = (HecTime) i.next();
			ParameterValue pv = (ParameterValue) adjustments.get(dt);
			if ((pv == null) || (!pv.isDefined())) {
				Object[] idata = new Object[2];
				idata[1] = dt.toString();

				if (zoneName.length() > 0) {
					idata[0] = zoneName;
					ErrorProcessor.notifyError(17462, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				} else {
					idata[0] = sub.getName();
					ErrorProcessor.notifyError(17463, idata, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				}

				++errorCount;
			} else if (storageCapacity != null && pv.getValue().value() > storageCapacity.getValue()
					.value()) {
				if (zoneName.length() > 0) {
					Object[] idata = new Object[3];
					idata[0] = pv.getFormattedValue(1);
					idata[1] = zoneName;
					idata[2] = sub.getName();
					switch (statePoint) {
					case DC_MOISTURE_DEFICIT:
						ErrorProcessor.notifyError(17457, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					case SMA_SOIL_STORAGE:
						ErrorProcessor.notifyError(17459, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					case SMA_GW1_STORAGE:
						ErrorProcessor.notifyError(17461, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					case SMA_GW2_STORAGE:
						ErrorProcessor.notifyError(17463, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					default:
						throw new IllegalArgumentException(
								"Unknown state variable: " + statePoint);
					}
				} else {
					Object[] idata = new Object[2];
					idata[0] = pv.getFormattedValue(1);
					idata[1] = sub.getName();
					switch (statePoint) {
					case DC_MOISTURE_DEFICIT:
						ErrorProcessor.notifyError(17456, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					case SMA_SOIL_STORAGE:
						ErrorProcessor.notifyError(17458, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					case SMA_GW1_STORAGE:
						ErrorProcessor.notifyError(17460, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					case SMA_GW2_STORAGE:
						ErrorProcessor.notifyError(17462, idata,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						break;
					default:
						throw new IllegalArgumentException(
								"Unknown state variable: " + statePoint);
					}
				}

				++errorCount;
			}
		}

		return errorCount;
	}

	/**
	 * Reads the lines the base class left unused, until the end marker. Each AdjustmentValue is
	 * stored at the most recent AdjustmentTime, so a value must follow its time line. Autostamping
	 * is turned off while parsing and turned back on afterwards.
	 */
	@Override
	public void readRecords(List<ParsedLine> lines) {
		super.readRecords(lines);

		setAutoStamp(false);
		HecTime autoStampTime = new HecTime();
		ParameterValue adjustment = new ParameterValue();
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}

			if (line.key.equalsIgnoreCase("TargetName")) {
				setTargetName(line.value);
				line.used = true;
			}

			else if (line.key.equalsIgnoreCase("StateVariable")) {
				setStateVariable(SimulationStatus.fromInternalName(line.value));
				line.used = true;
			}

			else if (line.key.equalsIgnoreCase("OverrideZoneAdjustment")) {
				// Yes sets the override flag to false, which makes the target a subbasin.
				setNotOverrideZoneAdjustment("Yes"
						.equalsIgnoreCase(line.value));
				line.used = true;
			}

			else if (line.key.equalsIgnoreCase("AdjustmentTime")) {
				// A fresh HecTime is needed for each time line because the TreeMap keeps the key
				// object it is given. Reusing one object would change keys already stored.
				autoStampTime = new HecTime();
				autoStampTime.set(line.value);
				line.used = true;
			}

			else if (line.key.equalsIgnoreCase("AdjustmentValue")) {
				adjustment.parseValue(line.value, 2);
				putAdjustment(autoStampTime, adjustment.getValue());
				line.used = true;
			}

			else if (line.key.equalsIgnoreCase("EndSoilMoistureAdjustment")) {
				line.used = true;
				break;
			}
		}
		setAutoStamp(true);
	}

	/**
	 * Writes nothing when there are no adjustments. Otherwise it prints the header, base fields
	 * and settings, then one time and value pair per entry in time order, then an end line.
	 */
	@Override
	public void writeTo(PrintWriter writer) {
		Map adjustments = getAdjustments();

		if (adjustments.size() > 0) {
			writer.println();
			writer.println("     Soil Moisture Adjustment: ");
			super.writeTo(writer);
			writer.println("     Target Name: " + getTargetName());
			writer.println("     State Variable: "
					+ getStateVariable().getInternalName());
			// Prints Yes for a subbasin target, the same meaning readRecords gives Yes.
			writer.println("     Override Zone Adjustment: "
					+ (isNotOverrideZoneAdjustment() ? "Yes" : "No"));
			for (Iterator i = adjustments.keySet().iterator(); i.hasNext();) {
				HecTime dt = (HecTime) i.next();

				writer.println("     Adjustment Time: " + dt.dateAndTime());
				writer.println("     Adjustment Value: "
						+ ((ParameterValue) adjustments.get(dt)).getFormattedValue(2));
			}

			writer.println("     End Soil Moisture Adjustment: ");
		}
	}

	/**
	 * Builds a new HecTime and a new ParameterValue for each entry, so the result holds none of
	 * the source's key or value objects.
	 */
	private NavigableMap<HecTime, ParameterValue> copyAdjustments(
			Map<HecTime, ParameterValue> aFeatureAdjustment) {
		NavigableMap copy = new TreeMap();

		Set keys = aFeatureAdjustment.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			HecTime dt = (HecTime) iter.next();
			ParameterValue pv = aFeatureAdjustment.get(dt);
			copy.put(new HecTime(dt), new ParameterValue(pv));
		}
		return copy;
	}

	private List<SoilMoistureListener> getListeners() {
		synchronized (this.listeners) {
			return new ArrayList(this.listeners);
		}
	}

	private void fireAdjustmentSet(HecTime dt, ParameterValue pv) {
		for (SoilMoistureListener listener : getListeners()) {
			listener.onAdjustmentSet(dt, pv);
		}
	}

	private void fireAdjustmentRemoved(HecTime dt_) {
		for (SoilMoistureListener listener : getListeners())
			listener.onAdjustmentRemoved(dt_);
	}
}
