/*
 * Holds one reservoir release rule: its type, an optional downstream location name, and three
 * numeric parameters (target flow, allowable deviation, travel time) that take their unit system
 * from the owning reservoir. Each setter does nothing when the value is unchanged and otherwise
 * tells the registered listeners the new value. loadRecords fills the rule from parsed file lines,
 * writeReport prints it, and validate checks it and posts messages through the reservoir. Equality
 * and hashing use only the type and, for the three downstream types, the location name.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.basin.Reservoir;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ReleaseRule {

	/**
	 * Owning reservoir: it supplies the unit system in initialize and receives every message from
	 * validate.
	 */
	private final Reservoir basin;

	/**
	 * Starts as UNDEFINED, which validate counts as an error until a type is set.
	 */
	private ReservoirRuleType type;
	private String downstreamLocationName;
	private final ParameterValue targetFlow;
	private final ParameterValue allowableDeviation;
	private final ParameterValue travelTime;

	private final List<ReleaseRuleListener> listeners;

	public ReleaseRule(Reservoir basin) {
		this.basin = basin;
		this.type = ReservoirRuleType.UNDEFINED;
		this.downstreamLocationName = "";
		// Flows are labelled M3/S or CFS; travel time is labelled MIN in both unit systems.
		this.targetFlow = new ParameterValue(0.0, 1e6, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS");
		this.allowableDeviation = new ParameterValue(0.0, 1e6, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS");
		// Only the deviation gets an explicit starting value of 0.0; target flow and travel time
		// keep whatever the ParameterValue constructor gives them.
		this.allowableDeviation.setValue(new HecDouble(0.0, 1));
		this.travelTime = new ParameterValue(0.0, 1440.0, 4, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN");
		this.listeners = new ArrayList<>();

		// Must run after the parameter fields are assigned, because initialize calls methods on
		// them.
		initialize();
	}

	/**
	 * Copies the type, the name and new ParameterValue objects built from the other rule's
	 * parameters, but no listeners. Unit systems come from the new reservoir.
	 */
	public ReleaseRule(ReleaseRule other, Reservoir basin) {
		this.basin = basin;
		this.type = other.getType();
		this.downstreamLocationName = other.getDownstreamLocationName();
		this.targetFlow = new ParameterValue(other.getTargetFlow());
		this.allowableDeviation = new ParameterValue(other.getAllowableDeviation());
		this.travelTime = new ParameterValue(other.getTravelTime());
		this.listeners = new ArrayList<>();

		initialize();
	}

	/**
	 * Listener add and remove lock on the list itself, not on the rule, so they do not wait for a
	 * synchronized setter to finish.
	 */
	public void addListener(ReleaseRuleListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(ReleaseRuleListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Two rules match only when their types match. Downstream types also need matching location
	 * names, and release types match on type alone. Two distinct UNDEFINED rules never compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ReleaseRule)) {
			return false;
		}
		ReleaseRule other = (ReleaseRule) o;
		boolean result = false;
		ReservoirRuleType currentType = getType();
		if (currentType.equals(other.getType())) {
			switch (currentType) {
			case MAXIMUM_DOWNSTREAM_FLOW:
			case MINIMUM_DOWNSTREAM_FLOW:
			case SPECIFIED_DOWNSTREAM_FLOW:
				if (DataUtil.getInstance().equals(getDownstreamLocationName(), other.getDownstreamLocationName())) {
					result = true;
				}
				break;
			case MAXIMUM_RELEASE_AUXILIARY:
			case MAXIMUM_RELEASE_MAIN:
			case MAX_RATE_FLOW_CHANGE:
			case MINIMUM_RELEASE_AUXILIARY:
			case MINIMUM_RELEASE_MAIN:
			case SPECIFIED_RELEASE_AUXILIARY:
			case SPECIFIED_RELEASE_MAIN:
				result = true;
				break;
			case UNDEFINED:
				break;
			default:
				throw new IllegalArgumentException("Unknown Release Rule type: " + currentType);
			}
		}
		return result;
	}

	/**
	 * The downstream cases fall through into the shared break after mixing in the name, so equal
	 * rules always hash alike. For example, a MINIMUM_RELEASE_MAIN rule hashes to its type's hash
	 * alone.
	 */
	@Override
	public int hashCode() {
		ReservoirRuleType currentType = getType();
		int hashCode = currentType.hashCode();
		switch (currentType) {
		case MAXIMUM_DOWNSTREAM_FLOW:
		case MINIMUM_DOWNSTREAM_FLOW:
		case SPECIFIED_DOWNSTREAM_FLOW:
			hashCode = 31 * hashCode + getDownstreamLocationName().hashCode();
		case MAXIMUM_RELEASE_AUXILIARY:
		case MAXIMUM_RELEASE_MAIN:
		case MAX_RATE_FLOW_CHANGE:
		case MINIMUM_RELEASE_AUXILIARY:
		case MINIMUM_RELEASE_MAIN:
		case SPECIFIED_RELEASE_AUXILIARY:
		case SPECIFIED_RELEASE_MAIN:
		case UNDEFINED:
			break;
		default:
			throw new IllegalArgumentException("Unknown Release Rule type: " + currentType);
		}
		return hashCode;
	}

	private Reservoir getBasin2() {
		return basin;
	}

	public synchronized ReservoirRuleType getType() {
		return type;
	}

	/**
	 * Notification runs while this rule's lock is held, and only when the type really changes.
	 */
	public synchronized void setType(ReservoirRuleType newType) {
		if (newType.equals(type)) {
			return;
		}
		type = newType;
		notifyTypeChanged(type);
	}

	public synchronized String getDownstreamLocationName() {
		return downstreamLocationName;
	}

	/**
	 * Unchanged is judged by DataUtil.equals, the same test equals uses for names.
	 */
	public synchronized void setDownstreamLocationName(String newName) {
		if (DataUtil.getInstance().equals(newName, downstreamLocationName)) {
			return;
		}
		downstreamLocationName = newName;
		notifyDownstreamLocationChanged(downstreamLocationName);
	}

	public synchronized ParameterValue getTargetFlow() {
		return targetFlow;
	}

	/**
	 * Returns 0 without touching the parameter or notifying anyone when the value is the same.
	 * Otherwise it returns the status from setValue.
	 */
	public synchronized int setTargetFlowValue(HecDouble newValue) {
		if (FileUtil.isSameValue(targetFlow.getValue(), newValue)) {
			return 0;
		}
		int result = targetFlow.setValue(newValue);
		notifyTargetFlowChanged(targetFlow);
		return result;
	}


	/**
	 * The new text is compared case-insensitively with the current formatted text. It is parsed
	 * with the project's decimal-separator mode.
	 */
	public synchronized int setTargetFlowText(String newText) {
		if (targetFlow.toString().equalsIgnoreCase(newText)) {
			return 0;
		}
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = targetFlow.setText(newText, separator);
		notifyTargetFlowChanged(targetFlow);
		return result;
	}

	public synchronized ParameterValue getAllowableDeviation() {
		return allowableDeviation;
	}

	/**
	 * Private and used only by loadRecords; unlike the other setters it returns no status.
	 */
	private synchronized void updateAllowableDeviation(HecDouble newValue) {
		if (FileUtil.isSameValue(allowableDeviation.getValue(), newValue)) {
			return;
		}
		allowableDeviation.setValue(newValue);
		notifyAllowableDeviationChanged(allowableDeviation);
	}

	public synchronized int setAllowableDeviationText(String newText) {
		if (allowableDeviation.toString().equalsIgnoreCase(newText)) {
			return 0;
		}
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = allowableDeviation.setText(newText, separator);
		notifyAllowableDeviationChanged(allowableDeviation);
		return result;
	}

	public synchronized ParameterValue getTravelTime() {
		return travelTime;
	}

	public synchronized int setTravelTimeValue(HecDouble newValue) {
		if (FileUtil.isSameValue(travelTime.getValue(), newValue)) {
			return 0;
		}
		int result = travelTime.setValue(newValue);
		notifyTravelTimeChanged(travelTime);
		return result;
	}

	public synchronized int setTravelTimeText(String newText) {
		if (travelTime.toString().equalsIgnoreCase(newText)) {
			return 0;
		}
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = travelTime.setText(newText, separator);
		notifyTravelTimeChanged(travelTime);
		return result;
	}

	// Consumes the lines of this rule up to and including "EndReleaseRule", marking each as processed.
	public void loadRecords(List<ParsedLine> lines) {
		// One scratch value is reused to parse every numeric line. Parsing uses fixed separator
		// mode 2 rather than the project setting that the text setters read.
		ParameterValue helpValue = new ParameterValue();
		// Lines already marked processed are skipped, and lines with other keys are left unmarked
		// for other readers. Keys match case-insensitively.
		for (ParsedLine line : lines) {
			if (line.processed) {
				continue;
			}
			if (line.key.equalsIgnoreCase("ReleaseRule")) {
				// Values go through the public setters, so listeners are notified while loading.
				setType(ReservoirRuleType.fromName(line.value));

				line.processed = true;
			} else if (line.key.equalsIgnoreCase("DownstreamLocationName")) {
				setDownstreamLocationName(line.value);

				line.processed = true;
			} else if (line.key.equalsIgnoreCase("TargetFlow")) {
				helpValue.setText(line.value, 2);
				setTargetFlowValue(helpValue.getHecDouble());

				line.processed = true;
			} else if (line.key.equalsIgnoreCase("AllowableDeviation")) {
				helpValue.setText(line.value, 2);
				updateAllowableDeviation(helpValue.getHecDouble());

				line.processed = true;
			} else if (line.key.equalsIgnoreCase("TravelTime")) {
				helpValue.setText(line.value, 2);
				setTravelTimeValue(helpValue.getHecDouble());

				line.processed = true;
			} else if (line.key.equalsIgnoreCase("EndReleaseRule")) {
				line.processed = true;
				// Stopping here leaves later lines unprocessed for the next rule's call.
				break;
			}
		}
	}

	/**
	 * Always prints the type and the closing line. Target flow and travel time appear only when
	 * set, the deviation only when set and above zero, and the name only when non-empty.
	 */
	public void writeReport(PrintWriter fd) {
		fd.println();
		fd.println("     Release Rule: " + getType().toString());
		ParameterValue isValueSet = getTargetFlow();
		if (isValueSet.hasValue()) {
			fd.println("     Target Flow: " + isValueSet.format(2));
		}
		isValueSet = getAllowableDeviation();
		if (isValueSet.hasValue() && isValueSet.getDouble() > 0.0) {
			fd.println("     Allowable Deviation: " + isValueSet.format(2));
		}
		String name = getDownstreamLocationName();
		if (name != null && name.length() > 0) {
			fd.println("     Downstream Location Name: " + name);
		}
		isValueSet = getTravelTime();
		if (isValueSet.hasValue()) {
			fd.println("     Travel Time: " + isValueSet.format(2));
		}
		fd.println("     End Release Rule:");
	}

	// Reports each problem to the reservoir and returns the number of errors found.
	public int validate() {
		int errors = 0;
		// parts carries the reservoir name. parts2 carries the downstream name and then the
		// reservoir name; its first slot stays null unless a downstream location name is present.
		Reservoir basin2 = getBasin2();
		ReservoirRuleType currentType = getType();
		Object[] parts = new Object[] { basin2.getName() };
		Object[] parts2 = new Object[] { null, basin2.getName() };

		// Downstream rules additionally need an existing location and a travel time.
		switch (currentType) {
		case MAXIMUM_DOWNSTREAM_FLOW:
		case MINIMUM_DOWNSTREAM_FLOW:
		case SPECIFIED_DOWNSTREAM_FLOW:
			String destinationName = getDownstreamLocationName();
			if (destinationName == null || destinationName.isEmpty()) {
				basin2.addMessage(46411, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				parts2[0] = destinationName;
				// Travel time is checked only after the named location passes this connection
				// test.
				if (!basin2.isConnectedTo(destinationName, true)) {
					basin2.addMessage(46412, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errors;

				} else {
					ParameterValue travelTime = getTravelTime();
					if (!travelTime.hasValue()) {
						basin2.addMessage(46413, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errors;
					} else if (travelTime.checkRange() != 0) {
						basin2.addMessage(46414, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errors;
					}
				}
			}
			break;
		default:
			break;
		}
		
		// Each parameter reports at most one message: the missing-value check comes before the
		// range check. For example, a SPECIFIED_DOWNSTREAM_FLOW rule with an empty name and no
		// target flow counts one error here for the flow, one above for the name, and any from the
		// deviation.
		switch (currentType) {
		case MAXIMUM_DOWNSTREAM_FLOW:
			ParameterValue targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46415, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46416, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case MINIMUM_DOWNSTREAM_FLOW:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46417, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46418, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		// Specified types also check the allowable deviation; the other types check only the
		// target flow.
		case SPECIFIED_DOWNSTREAM_FLOW:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46419, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46420, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			targetFlow = getAllowableDeviation();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46421, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46422, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case MAX_RATE_FLOW_CHANGE:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46408, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46409, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case MAXIMUM_RELEASE_AUXILIARY:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46404, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46405, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case MAXIMUM_RELEASE_MAIN:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46400, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46401, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case MINIMUM_RELEASE_AUXILIARY:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46406, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46407, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case MINIMUM_RELEASE_MAIN:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46402, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46403, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		// The two specified-release types share the flow and deviation messages used for
		// SPECIFIED_DOWNSTREAM_FLOW.
		case SPECIFIED_RELEASE_AUXILIARY:
		case SPECIFIED_RELEASE_MAIN:
			targetFlow = getTargetFlow();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46419, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46420, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			targetFlow = getAllowableDeviation();
			if (!targetFlow.hasValue()) {
				basin2.addMessage(46421, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (targetFlow.checkRange() != 0) {
				basin2.addMessage(46422, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		// An unset type counts as exactly one error.
		case UNDEFINED:
			basin2.addMessage(46410, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
			break;
		// Reached only by an enum constant with no case above, which aborts validation.
		default:
			throw new IllegalArgumentException("Unknown Release Rule type: " + currentType);
		}
		return errors;
	}

	/**
	 * Gives all three parameters the reservoir's unit system; both constructors call this.
	 */
	private void initialize() {
		targetFlow.setUnitSystem(basin.getUnitSystem());
		allowableDeviation.setUnitSystem(basin.getUnitSystem());
		travelTime.setUnitSystem(basin.getUnitSystem());
	}

	/**
	 * Snapshots the list under its lock, so callbacks run without that lock and may add or detach
	 * listeners during notification.
	 */
	private List<ReleaseRuleListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}

	/**
	 * Callbacks run on the caller's thread, in the order the listeners were added.
	 */
	private void notifyTypeChanged(ReservoirRuleType newType) {
		copyListeners().forEach(listener -> listener.onTypeChanged(newType));
	}

	private void notifyDownstreamLocationChanged(String newName) {
		copyListeners().forEach(listener -> listener.onDownstreamLocationChanged(newName));
	}

	private void notifyTargetFlowChanged(ParameterValue newParam) {
		copyListeners().forEach(listener -> listener.onTargetFlowChanged(newParam));
	}

	private void notifyAllowableDeviationChanged(ParameterValue newParam) {
		copyListeners().forEach(listener -> listener.onAllowableDeviationChanged(newParam));
	}

	private void notifyTravelTimeChanged(ParameterValue newParam) {
		copyListeners().forEach(listener -> listener.onTravelTimeChanged(newParam));
	}


}
