package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterTemplates;
import hms.ParameterValue;
import hms.model.basin.Reservoir;
import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Gate control whose opening follows a percent annual pattern scaled by a maximum gate opening.
 */
public class GateControl extends HydraulicElement {

	private String patternName;
	private AnnualPatternData pattern;
	private ElementRecordListener patternHolder;
	private final ParameterValue gateOpening;
	private double unitScale;

	/**
	 * Constructor
	 * @param structure The dam, weir, etc. that owns the control
	 */
	public GateControl(HydraulicStructure structure) {
		super(structure);
		gateOpening = new ParameterValue(ParameterTemplates.OPENING, structure.getBasin().getUnitSystem());
		patternName = "";
		pattern = null;
		patternHolder = null;
	}

	/**
	 * Copy constructor
	 * @param basis The control to copy
	 * @param structure The structure that owns the new control
	 */
	public GateControl(GateControl basis, HydraulicStructure structure) {
		super(structure);
		gateOpening = new ParameterValue(basis.getGateOpening());
		patternName = basis.getPatternName();
		patternHolder = null;
        // The pattern is looked up again by name so the copy registers its own listener instead of
        // sharing the original's.
        pattern = ProjectDataRegistry.getAnnualPatternData(patternName, PairedDataType.PERCENT_PATTERN);
        if (pattern != null) {
        	patternHolder = new ElementRecordListener(this, pattern);
        }
	}

	@Override
	public void detachListeners() {
		if (patternHolder != null) {
			patternHolder.detach();
			patternHolder = null;
		}
		// Cleared so getPattern will fetch it again from the registry by name.
		pattern = null;
		super.detachListeners();
	}

	/*
	 * @see hms.model.basin.hydraulics.HydraulicElement#getControlMethod()
	 */
	@Override
	public GateControlMethod getControlMethod() {
		return GateControlMethod.PERCENT_ANNUAL_PATTERN;
	}

	@Override
	public void refresh() {
		// Must run before getValueAt, which multiplies by this cached maximum opening.
		unitScale = getGateOpening().getSiValue().value();
	}

	/**
	 * @see hms.model.basin.hydraulics.HydraulicElement#validate()
	 */
	@Override
	public int validate() {
		// Spillway gates and channel structures log different message numbers; any other structure
		// returns 0 problems.
		int problems = 0;
		HydraulicStructure struct = getStructure();
		Reservoir basin = getBasin();
		if (struct instanceof SpillwayGate) {
			SpillwayGate gate = (SpillwayGate) struct;
			Object[] data = new Object[3];
			data[0] = Integer.toString(struct.getIndex());
			data[1] = Integer.toString(gate.getSpillway().getStructureNumber());
			data[2] = basin.getName();
			ParameterValue param = getGateOpening();
			if (!param.isSet()) {
				basin.logMessage(46250, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++problems;
			} else if (param.getStatus() != 0) {
				basin.logMessage(46251, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++problems;
			}
			String name = getPatternName();
			if ((name != null) && (!name.isEmpty())) {
				data = new Object[5];
				data[0] = name;
				data[1] = Integer.toString(struct.getIndex());
				data[2] = Integer.toString(gate.getSpillway().getStructureNumber());
				data[3] = basin.getName();
				data[4] = (basin.getUnitSystem() == 2 ? "Metric" : "English");
				AnnualPatternData pattern =
					ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
				if (pattern == null) {
					++problems;
					basin.logMessage(46253, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				} else {
					int n = pattern.countErrors();
					if (n > 0) {
						basin.logMessage(46254, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						// Each problem the pattern reports adds to the problem total, not just one.
						problems += n;
					}
				}
			} else {
				basin.logMessage(46252, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++problems;
			}
		} else if (struct.getSettings() instanceof ChannelElement) {
			Object[] data = new Object[2];
			data[0] = Integer.toString(struct.getSettings().getStructureNumber());
			data[1] = basin.getName();
			ParameterValue param = getGateOpening();
			if (!param.isSet()) {
				basin.logMessage(46255, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++problems;
			} else if (param.getStatus() != 0) {
				basin.logMessage(46256, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++problems;
			}
			String name = getPatternName();
			if ((name != null) && (!name.isEmpty())) {
				data = new Object[4];
				data[0] = name;
				data[1] = Integer.toString(struct.getSettings().getStructureNumber());
				data[2] = basin.getName();
				data[3] = (basin.getUnitSystem() == 2 ? "Metric" : "English");
				AnnualPatternData pattern =
					ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
				if (pattern == null) {
					++problems;
					basin.logMessage(46258, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				} else {
					int n = pattern.countErrors();
					if (n > 0) {
						basin.logMessage(46259, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						problems += n;
					}
				}
			} else {
				basin.logMessage(46257, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++problems;
			}
		}
		return problems;
	}

	/**
	 * Sets the unit system of the maximum opening.
	 * @param unitSystem The spillway gate's unit system
	 */
	@Override
	public void setOpening(int unitSystem) {
		gateOpening.setUnitSystem(unitSystem);
	}

	/**
	 * Copies the maximum opening and the pattern name from another percent annual pattern control,
	 * as the copy constructor does
	 * @see hms.model.basin.hydraulics.HydraulicElement#copyFrom(hms.model.basin.hydraulics.HydraulicElement)
	 */
	@Override
	public void copyFrom(HydraulicElement other) {
		if (other instanceof GateControl) {
			GateControl basis = (GateControl) other;
			setGateOpening(basis.getGateOpening().toHecDouble());
			setPatternName(basis.getPatternName());
		}
	}

	/**
	 * @return The percent annual pattern name
	 */
	public synchronized String getPatternName() {
		return patternName;
	}

	public String snapshotListeners() {
		return getPatternName();
	}

	/**
	 * Sets the name of the percent annual pattern
	 * @param name The pattern name
	 */
	public synchronized void setPatternName(String name) {
		// No change means no listener swap and no propagation.
		if (DataUtil.getComparator().equals(patternName, name)) {
			return;
		}
		patternName = name;
		// The old listener is detached before the new lookup so no listener is left on the
		// previous pattern.
		if (patternHolder != null) {
			patternHolder.detach();
			patternHolder = null;
		}
		pattern = ProjectDataRegistry.getAnnualPatternData(patternName, PairedDataType.PERCENT_PATTERN);
		if (pattern != null) {
			patternHolder = new ElementRecordListener(this, pattern);
		}
		propagatePatternName(patternName);
	}

	/**
	 * @return The percent annual pattern, or null if none
	 */
	private AnnualPatternData getPattern() {
		if (pattern == null) {
			pattern = ProjectDataRegistry.getAnnualPatternData(getPatternName(), PairedDataType.PERCENT_PATTERN);
		}
		return pattern;
	}

	/**
	 * @return The parameter for Max. Gate Opening
	 */
	public synchronized ParameterValue getGateOpening() {
		return gateOpening;
	}

	/**
	 * Sets the maximum gate opening
	 * @param opening The opening as text
	 * @return The status returned by {@link ParameterValue#parseValue(String, int)}
	 */
	public synchronized int parseGateOpening(String opening) {
		// Identical text returns early without reparsing or notifying listeners.
		if (gateOpening.toString().compareToIgnoreCase(opening) == 0) {
			return 0;
		}
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int status = gateOpening.parseValue(opening, separator);
		propagateGateOpening(gateOpening);
		return status;
	}

	/**
	 * @param opening The new maximum gate opening
	 */
	private synchronized void setGateOpening(HecDouble opening) {
		if (FileUtil.isEqual(gateOpening.getValue(), opening)) {
			return;
		}
		gateOpening.setValue(opening);
		propagateGateOpening(gateOpening);
	}

	/**
	 * @param lines Parsed input lines.
	 * @see hms.model.basin.hydraulics.HydraulicElement#readParameters(List)
	 */
	@Override
	public void readParameters(List<ParsedLine> lines) {
		ParameterValue temp = new ParameterValue();
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}
			if (line.key.compareToIgnoreCase("MaximumGateOpening") == 0) {
				// Parsed at a fixed precision of 2, unlike parseGateOpening which uses the model
				// precision.
				temp.parseValue(line.value, 2);
				setGateOpening(temp.toHecDouble());
				line.used = true;
			} else if (line.key.compareToIgnoreCase("PercentPatternName") == 0) {
				setPatternName(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("EndGateControl") == 0) {
				line.used = true;
				break;
			}
		}
	}

	/**
	 * Writes a brief description of this control.
	 * @param out The output stream to write to
	 */
	@Override
	public void writeReport(PrintWriter out) {
		out.println("     Gate Control: " + getControlMethod().toString());
		if (gateOpening.isSet()) {
			out.println("     Maximum Gate Opening: " + gateOpening.format(2));
		}
		out.println("     Percent Pattern Name: " + getPatternName());
		out.println("     End Gate Control:");
	}

	/**
	 * Returns the gate opening offset at the specified time
	 * @param deltaJ The time
	 * @return The opening, or -Float.MAX_VALUE if no pattern value is available
	 */
	@Override
	public double getValueAt(LocalDateTime deltaJ) {
		// -Float.MAX_VALUE is the no-data marker and passes through unscaled.
		double offset = -Float.MAX_VALUE;
		double val = getDerivativeAt(deltaJ);
		if (val != -Float.MAX_VALUE) {
			// The pattern gives a percent, so 0.01 converts it; 50 percent of a maximum opening of
			// 4 gives 2.
			offset = 0.01 * val * unitScale;
		}
		return offset;
	}

	/**
	 * Returns the percentage of the maximum gate opening at the specified time
	 * @see hms.model.basin.hydraulics.HydraulicElement#getDerivativeAt(LocalDateTime)
	 */
	@Override
	double getDerivativeAt(LocalDateTime deltaJ) {
		double dval = -Float.MAX_VALUE;
		// May be null when no pattern with the current name is registered.
		AnnualPatternData pattern = getPattern();
		if (pattern != null) {
			dval = pattern.valueAt(deltaJ, 2);
		}
		return dval;
	}

	/**
	 * Passes a new pattern name on to all listeners.
	 * @param name The name to set.
	 */
	private void propagatePatternName(String name) {
		// Elements are updated before listeners hear of the change, so listeners see the updated
		// state.
		updateAll();
		getListeners()
		.stream()
		.filter(GateControlListener2.class::isInstance)
		.map(GateControlListener2.class::cast)
		.forEach((l) -> l.onPatternNameChanged(name));
	}

	/**
	 * Passes a new opening value on to all listeners.
	 * @param param The new value to propagate.
	 */
	private void propagateGateOpening(ParameterValue param) {
		updateAll();
		getListeners()
		.stream()
		.filter(GateControlListener2.class::isInstance)
		.map(GateControlListener2.class::cast)
		.forEach((l) -> l.onGateOpeningChanged(param));
	}

}
