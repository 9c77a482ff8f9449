/*
 * Models a dam breach whose opening widens and deepens as the breach develops, driven by eight
 * parameters built per reservoir from static templates. The base class owns the parameter fields,
 * the cached values and the development state; this class fills the parameters in, turns the
 * development state into a weir width and weir start elevation, and reads and writes its own keys
 * before handing the rest to the base class. Each parameter change goes through applyTo, which
 * notifies observers and forwards a copy of the new value to every OvertopBreachUpdater in the
 * listener list.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ParameterTemplates;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.Reservoir;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Overtopping dam breach
 */
public class OvertopBreach extends BreachBase {

	/**
	 * Elevation and width templates are lengths shown in M or FT; development time and trigger
	 * duration are in hours; the side slopes are horizontal-per-vertical ratios.
	 */
	private static final ModelParameter topElevationTemplate =
		new ModelParameter(OvertopBreachParameter.TOP_ELEVATION, new ParameterValue(0.0, 10000.0, 4,
			UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter bottomElevationTemplate =
		new ModelParameter(OvertopBreachParameter.BOTTOM_ELEVATION, new ParameterValue(0.0, 10000.0, 4,
			UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter bottomWidthTemplate =
		new ModelParameter(OvertopBreachParameter.BOTTOM_WIDTH, new ParameterValue(0.0, 10000.0, 4,
			UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter developmentTimeTemplate =
		new ModelParameter(OvertopBreachParameter.DEVELOPMENT_TIME, new ParameterValue(0.0, 500.0, 2,
			UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
	private static final ModelParameter leftSideSlopeTemplate =
		new ModelParameter(OvertopBreachParameter.LEFT_SIDE_SLOPE, new ParameterValue(0.0, 10000.0, 4,
			UnitDimension.NON_DIMENSIONAL, "xH:1V", "xH:1V"));
	private static final ModelParameter rightSideSlopeTemplate =
		new ModelParameter(OvertopBreachParameter.RIGHT_SIDE_SLOPE, new ParameterValue(0.0, 10000.0, 4,
			UnitDimension.NON_DIMENSIONAL, "xH:1V", "xH:1V"));
	private static final ModelParameter triggerElevationTemplate =
		new ModelParameter(OvertopBreachParameter.TRIGGER_ELEVATION, new ParameterValue(0.0, 10000.0, 4,
			UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter triggerDurationTemplate =
		new ModelParameter(OvertopBreachParameter.TRIGGER_DURATION, new ParameterValue(0.0, 500.0, 2,
			UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
	/**
	 * Searched by findParameter, which copies a matching template rather than handing out the
	 * shared static instance.
	 */
	private static List<Parameter<?>> templates = new ArrayList<>();

	static {
		templates.add(topElevationTemplate);
		templates.add(bottomElevationTemplate);
		templates.add(bottomWidthTemplate);
		templates.add(leftSideSlopeTemplate);
		templates.add(rightSideSlopeTemplate);
		templates.add(developmentTimeTemplate);
		templates.add(triggerElevationTemplate);
		templates.add(triggerDurationTemplate);
	}

	/**
	 * Constructor
	 * @param reservoir The owning reservoir
	 */
	public OvertopBreach(Reservoir reservoir) {
		super(reservoir);
		// Every parameter is built from its template with the reservoir index, so the parameters
		// of different reservoirs stay distinct.
		int id = reservoir.getIndex();
		crestElevation = new ModelParameter(topElevationTemplate, id);
		baseElevation = new ModelParameter(bottomElevationTemplate, id);
		breachWidth = new ModelParameter(bottomWidthTemplate, id);
		breachQuantity = new ParameterValue(ParameterTemplates.STORED_VALUE, id);
		leftSlope = new ModelParameter(leftSideSlopeTemplate, id);
		rightSlope = new ModelParameter(rightSideSlopeTemplate, id);
		triggerElevation = new ModelParameter(triggerElevationTemplate, id);
		triggerDuration = new ModelParameter(triggerDurationTemplate, id);
		developmentDuration = new ModelParameter(developmentTimeTemplate, id);
	}

	/**
	 * Copy constructor
	 * @param basis The object to copy.
	 * @param reservoir The new owning reservoir
	 */
	public OvertopBreach(OvertopBreach basis, Reservoir reservoir) {
		// All state is copied by the base class; this class adds no fields of its own.
		super(basis, reservoir);
	}

	@Override
	public StructureType getStructureType() {
		return StructureType.OVERTOP_BREACH;
	}

	@Override
	public void updateBreach(double deltaT, LocalDateTime deltaJ) {
		// The base update runs first, so the cached geometry and development state used below are
		// the ones it leaves. Example: crest 100, base 80, width 50, state 0.25 gives a weir
		// coefficient of 12.5 and a weir start of 95; at state 1 they reach 50 and 80.
		super.updateBreach(deltaT, deltaJ);
		// The opening grows with the development state: its bottom width toward the full breach
		// width and its bottom down from the crest toward the base elevation.
		weirCoefficient = cachedBreachWidth * developmentState;
		double contactDepth = cachedCrestElevation - cachedBaseElevation;
		weirStart = cachedCrestElevation - (contactDepth * developmentState);
	}

	/**
	 * @see hms.model.basin.hydraulics.BreachBase#computeBreachOutflow(double)
	 */
	@Override
	public double getStageForFlow(double qBreach) {
		// The breach flow is passed through convertToStage before being stored as the flow rate.
		// (the free flow scaled for the tailwater given as the argument)
		setFlowRate(scaleWidth(qBreach));
		return getFlowRate();
	}

	@Override
	public double getFlowForStage(double headWater) {
		// Outflow for a headwater stage comes straight from the base class's computeOutflow.
		return computeOutflow(headWater);
	}

	/**
	 * @see hms.model.basin.hydraulics.BreachBase#writeSummary(java.io.PrintWriter)
	 */
	@Override
	public synchronized void writeDetails(PrintWriter out) {
		super.writeDetails(out);
		out.println("     End Dam Breach:");
	}

	/**
	 * @see hms.model.basin.hydraulics.BreachBase#applyParsedFields(List)
	 */
	@Override
	public void readDetails(List<ParsedLine> lines) {
		// Each unused line is matched against the parameter names; a key that matches none maps to
		// UNDEFINED and falls to the default case.
		final int lineCount = lines.size();
		for (int i = 0; i < lineCount; ++i) {
			ParsedLine line = lines.get(i);
			if (line.used) {
				continue;
			}
			switch (OvertopBreachParameter.fromNoBlanksName(line.key)) {
			case BOTTOM_ELEVATION:
				setBottomElevation(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case BOTTOM_WIDTH:
				setBottomWidth(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case DEVELOPMENT_TIME:
				setDevelopmentTime(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case LEFT_SIDE_SLOPE:
				setLeftSideSlope(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case RIGHT_SIDE_SLOPE:
				setRightSideSlope(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case TOP_ELEVATION:
				setTopElevation(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case TRIGGER_DURATION:
				setTriggerDuration(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case TRIGGER_ELEVATION:
				setTriggerElevation(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			default:
				break;
			}
			// The end marker stops the scan only when no parameter claimed the line, so lines
			// after the marker are left for the base class.
			if (!line.used && ((line.key.compareToIgnoreCase("EndDamBreach") == 0) ||
				(line.key.compareToIgnoreCase("end") == 0))) {
				break;
			}
		}
		// The whole list goes to the base class with the used flags set here, so it can tell which
		// lines were already consumed.
		super.readDetails(lines);
	}
	
	/**
	 * The updaters are copied out while holding the listener lock, so callers can notify them
	 * without holding it, and listeners added or removed meanwhile do not disturb the loop.
	 */
	private List<OvertopBreachUpdater> getBreachComponents() {
		List<OvertopBreachUpdater> result = new ArrayList<OvertopBreachUpdater>();
		synchronized (listeners) {
			for (StructureObserver processor : listeners) {
				if (processor instanceof OvertopBreachUpdater) {
					result.add((OvertopBreachUpdater)processor);
				}
			}
		}
		return result;
	}

	/*
	 * Passes a changed parameter value on to all breach components.
	 */
	@Override
	protected void applyTo(Parameter<?> param) {
		// Observers are told about the change before any updater receives the new value.
		notifyChanged();
		List<OvertopBreachUpdater> updaters = getBreachComponents();
		// A single copy of the value is made and every updater receives that same instance. The
		// casts assume an OvertopBreachParameter descriptor and a ParameterValue value; UNDEFINED
		// matches no case, so no updater is called.
		ParameterValue value = new ParameterValue((ParameterValue)param.getValue());
		OvertopBreachParameter parameter = (OvertopBreachParameter) param.getDescriptor();
		for (OvertopBreachUpdater updater : updaters) {
			switch (parameter) {
			case BOTTOM_ELEVATION:
				updater.bottomElevationChanged(value);
				break;
			case BOTTOM_WIDTH:
				updater.widthChanged(value);
				break;
			case DEVELOPMENT_TIME:
				updater.triggerTimeChanged(value);
				break;
			case LEFT_SIDE_SLOPE:
				updater.leftSideChanged(value);
				break;
			case RIGHT_SIDE_SLOPE:
				updater.rightSideChanged(value);
				break;
			case TOP_ELEVATION:
				updater.topElevationChanged(value);
				break;
			case TRIGGER_DURATION:
				updater.triggerDurationChanged(value);
				break;
			case TRIGGER_ELEVATION:
				updater.triggerElevationChanged(value);
				break;
			}
		}

	}

	@Override
	public List<Parameter<?>> getDataItems() {
		// The list holds six parameters; trigger elevation and trigger duration are not added
		// here.
		List<Parameter<?>> result = new ArrayList<Parameter<?>>();
		result.add(getTopElevationParameter());
		result.add(getBottomElevationParameter());
		result.add(getBottomWidthParameter());
		result.add(getLeftSideSlopeParameter());
		result.add(getRightSideSlopeParameter());
		result.add(getDevelopmentTimeParameter());
		return result;
	}

	@Override
	public ParameterOwner transform(ModelParameter param) {
		// Only overtop breach parameters are claimed by this breach; any other descriptor gets
		// null.
		ParameterOwner val = null;
		if (param.getDescriptor() instanceof OvertopBreachParameter) {
			val = this;
		}
		return val;
	}

	@Override
	public ParameterValue createValue(Parameter<?> param) {
		// A descriptor from another parameter family gets this empty value back, while UNDEFINED
		// reaches the default case and throws.
		ParameterValue val = new ParameterValue();
		if (param.getDescriptor() instanceof OvertopBreachParameter) {
			OvertopBreachParameter type = (OvertopBreachParameter) param.getDescriptor();
			switch (type) {
			case BOTTOM_ELEVATION:
				val = copyBaseElevation();
				break;
			case BOTTOM_WIDTH:
				val = getBottomWidth();
				break;
			case DEVELOPMENT_TIME:
				val = getDevelopmentTime();
				break;
			case LEFT_SIDE_SLOPE:
				val = getLeftSideSlope();
				break;
			case RIGHT_SIDE_SLOPE:
				val = getRightSideSlope();
				break;
			case TOP_ELEVATION:
				val = getTopElevation();
				break;
			case TRIGGER_DURATION:
				val = getTriggerDuration();
				break;
			case TRIGGER_ELEVATION:
				val = getTriggerElevation();
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + type);
			}
		}
		return val;
	}

	@Override
	public int validateDouble(Parameter<?> param, HecDouble hecDouble) {
		// The result is 1 when an overtop breach parameter was set and 0 for a descriptor from
		// another family; UNDEFINED throws instead of returning.
		int numberSet = 0;
		if (param.getDescriptor() instanceof OvertopBreachParameter) {
			OvertopBreachParameter type = (OvertopBreachParameter) param.getDescriptor();
			switch (type) {
			case BOTTOM_ELEVATION:
				setBottomElevation(hecDouble);
				++numberSet;
				break;
			case BOTTOM_WIDTH:
				setBottomWidth(hecDouble);
				++numberSet;
				break;
			case DEVELOPMENT_TIME:
				setDevelopmentTime(hecDouble);
				++numberSet;
				break;
			case LEFT_SIDE_SLOPE:
				setLeftSideSlope(hecDouble);
				++numberSet;
				break;
			case RIGHT_SIDE_SLOPE:
				setRightSideSlope(hecDouble);
				++numberSet;
				break;
			case TOP_ELEVATION:
				setTopElevation(hecDouble);
				++numberSet;
				break;
			case TRIGGER_DURATION:
				setTriggerDuration(hecDouble);
				++numberSet;
				break;
			case TRIGGER_ELEVATION:
				setTriggerElevation(hecDouble);
				++numberSet;
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + type);
			}
		}
		return numberSet;
	}

	/*
	 * Creates a new parameter from the template with the given name.
	 */
	public static Parameter<?> findParameter(String name, int index) {
		// The name is matched case-insensitively, and the first matching template wins. A name
		// that matches no template throws IllegalArgumentException rather than returning null.
		for (Parameter<?> param : templates) {
			if (param.getTypeName().equalsIgnoreCase(name) && (param instanceof ModelParameter)) {
				return new ModelParameter((ModelParameter) param, index);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid OvertopBreach parameter");
	}

}
