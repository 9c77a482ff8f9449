package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ChannelShape;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleArrayNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.routing.GradedSection;
import hms.model.basin.routing.ReservoirRouter;
import hms.model.basin.routing.ShapedChannel;
import hms.model.data.SimulationTimeSeries;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The kinematic wave transform. Excess runs off two overland planes into a subcollector, a
 * collector and the main channel, each routed with the kinematic wave equation
 * dA/dt + dQ/dx = q, where the flow follows Manning's equation for the element.
 */
public class KinematicWave extends Transform {

	// Templates of the plane and channel parameters. The segments copy them.
	static final ModelParameter plane1Length = lengthTemplate(ReachParameter.PLANE1_LENGTH);
	static final ModelParameter plane1Slope = slopeTemplate(ReachParameter.PLANE1_SLOPE);
	static final ModelParameter plane1Roughness = roughnessTemplate(ReachParameter.PLANE1_ROUGHNESS);
	static final ModelParameter plane1PercentArea = percentTemplate(ReachParameter.PLANE1_PERCENT_AREA);
	static final ModelParameter plane1NumberSteps = stepsTemplate(ReachParameter.PLANE1_NUMBER_STEPS);
	static final ModelParameter plane2Length = lengthTemplate(ReachParameter.PLANE2_LENGTH);
	static final ModelParameter plane2Slope = slopeTemplate(ReachParameter.PLANE2_SLOPE);
	static final ModelParameter plane2Roughness = roughnessTemplate(ReachParameter.PLANE2_ROUGHNESS);
	static final ModelParameter plane2PercentArea = percentTemplate(ReachParameter.PLANE2_PERCENT_AREA);
	static final ModelParameter plane2NumberSteps = stepsTemplate(ReachParameter.PLANE2_NUMBER_STEPS);
	static final ModelParameter subcollectorLength = lengthTemplate(ReachParameter.SUBCOLLECTOR_LENGTH);
	static final ModelParameter subcollectorSlope = slopeTemplate(ReachParameter.SUBCOLLECTOR_SLOPE);
	static final ModelParameter subcollectorManningsN = roughnessTemplate(ReachParameter.SUBCOLLECTOR_MANNINGS_N);
	static final ModelParameter subcollectorArea = areaTemplate(ReachParameter.SUBCOLLECTOR_AREA);
	static final ModelParameter subcollectorNumberSteps = stepsTemplate(ReachParameter.SUBCOLLECTOR_NUMBER_STEPS);
	static final ModelParameter subcollectorWidth = widthTemplate(ReachParameter.SUBCOLLECTOR_WIDTH);
	static final ModelParameter subcollectorSideSlope = sideSlopeTemplate(ReachParameter.SUBCOLLECTOR_SIDE_SLOPE);
	static final ModelParameter collectorLength = lengthTemplate(ReachParameter.COLLECTOR_LENGTH);
	static final ModelParameter collectorSlope = slopeTemplate(ReachParameter.COLLECTOR_SLOPE);
	static final ModelParameter collectorManningsN = roughnessTemplate(ReachParameter.COLLECTOR_MANNINGS_N);
	static final ModelParameter collectorArea = areaTemplate(ReachParameter.COLLECTOR_AREA);
	static final ModelParameter collectorNumberSteps = stepsTemplate(ReachParameter.COLLECTOR_NUMBER_STEPS);
	static final ModelParameter collectorWidth = widthTemplate(ReachParameter.COLLECTOR_WIDTH);
	static final ModelParameter collectorSideSlope = sideSlopeTemplate(ReachParameter.COLLECTOR_SIDE_SLOPE);
	static final ModelParameter channelLength = lengthTemplate(ReachParameter.CHANNEL_LENGTH);
	static final ModelParameter channelSlope = slopeTemplate(ReachParameter.CHANNEL_SLOPE);
	static final ModelParameter channelManningsN = roughnessTemplate(ReachParameter.CHANNEL_MANNINGS_N);
	static final ModelParameter channelArea = areaTemplate(ReachParameter.CHANNEL_AREA);
	static final ModelParameter channelNumberSteps = stepsTemplate(ReachParameter.CHANNEL_NUMBER_STEPS);
	static final ModelParameter channelWidth = widthTemplate(ReachParameter.CHANNEL_WIDTH);
	static final ModelParameter channelSideSlope = sideSlopeTemplate(ReachParameter.CHANNEL_SIDE_SLOPE);

	private static final List<Parameter<?>> PARAMETERS = List.of(
		plane1Length, plane1Slope, plane1Roughness, plane1PercentArea, plane1NumberSteps,
		plane2Length, plane2Slope, plane2Roughness, plane2PercentArea, plane2NumberSteps,
		subcollectorLength, subcollectorSlope, subcollectorManningsN, subcollectorArea,
		subcollectorNumberSteps, subcollectorWidth, subcollectorSideSlope,
		collectorLength, collectorSlope, collectorManningsN, collectorArea,
		collectorNumberSteps, collectorWidth, collectorSideSlope,
		channelLength, channelSlope, channelManningsN, channelArea,
		channelNumberSteps, channelWidth, channelSideSlope);

	private static ModelParameter lengthTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(0.0, 1000000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	}

	private static ModelParameter slopeTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(0.00001, 10.0, 5, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT"));
	}

	private static ModelParameter roughnessTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(0.001, 10.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	}

	private static ModelParameter percentTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	}

	private static ModelParameter stepsTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(1.0, 1000.0, 0, UnitDimension.NON_DIMENSIONAL, "", ""));
	}

	private static ModelParameter areaTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(0.0, 100000.0, 4, UnitDimension.AREA_LARGE, "KM2", "MI2"));
	}

	private static ModelParameter widthTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(0.0, 100000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	}

	private static ModelParameter sideSlopeTemplate(ReachParameter p) {
		return new ModelParameter(p, new ParameterValue(0.0, 1000.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	}

	/** The subbasin, whose decimals the segment parameters take. */
	final Subbasin settings;

	private final PlaneSegment[] planes = new PlaneSegment[2];
	/** Subcollector, collector and main channel. */
	private final ChannelSegment[] channels = new ChannelSegment[3];
	private final boolean[] planeDefined = new boolean[2];
	private final boolean[] channelDefined = new boolean[3];

	private boolean routeUpstream;
	private boolean muskingumCunge;
	private boolean subreachOverride;
	private boolean crossSectionRouting;
	private final ModelParameter manningsN;
	private final ModelParameter leftManningsN;
	private final ModelParameter rightManningsN;
	private String crossSectionName;

	/**
	 * The router of each plane (the overland plane's section is its state, sized to the first
	 * step that brings the plane water; null until then).
	 */
	private ReservoirRouter[] planeRouters;
	/** The node flows of each plane (m2/s), which its router's section writes each step. */
	private double[][] planeFlows;
	/** The router of each channel (its shaped section sized as a plane's) and its node flows (m3/s). */
	private ReservoirRouter[] channelRouters;
	private double[][] channelFlows;
	private double outflow;

	public KinematicWave(Subbasin subbasin) {
		super(subbasin);
		settings = subbasin;
		for (int i = 0; i < 2; i++) planes[i] = new PlaneSegment(this, this, i + 1);
		for (int i = 0; i < 3; i++) channels[i] = new ChannelSegment(this, this, i + 1);
		manningsN = new ModelParameter(channelManningsN, subbasin.getDecimals());
		leftManningsN = new ModelParameter(channelManningsN, subbasin.getDecimals());
		rightManningsN = new ModelParameter(channelManningsN, subbasin.getDecimals());
		crossSectionName = "";
	}

	/**
	 * Copies the parameters, shapes and options of another kinematic wave; nothing is notified.
	 */
	public KinematicWave(KinematicWave source, Subbasin subbasin) {
		this(subbasin);
		List<ModelParameter> from = source.getSegmentParameters();
		List<ModelParameter> to = getSegmentParameters();
		for (int i = 0; i < to.size(); i++) {
			to.get(i).getParams().assign(from.get(i).getParams());
		}
		for (int i = 0; i < 3; i++) {
			channels[i].shape = source.channels[i].getShape();
		}
		System.arraycopy(source.planeDefined, 0, planeDefined, 0, 2);
		System.arraycopy(source.channelDefined, 0, channelDefined, 0, 3);
		routeUpstream = source.routeUpstream;
		muskingumCunge = source.muskingumCunge;
		subreachOverride = source.subreachOverride;
		crossSectionRouting = source.crossSectionRouting;
		manningsN.getParams().assign(source.manningsN.getParams());
		leftManningsN.getParams().assign(source.leftManningsN.getParams());
		rightManningsN.getParams().assign(source.rightManningsN.getParams());
		crossSectionName = source.crossSectionName;
	}

	/**
	 * The name match ignores case and blanks. Each call returns a new copy with the given
	 * decimals, and an unknown name throws.
	 */
	public static Parameter<?> createParameter(String name, int decimals) {
		for (Parameter<?> param : PARAMETERS) {
			if (param.getTypeName().equalsIgnoreCase(name)
					|| FileUtil.removeSpaces(param.getTypeName()).equalsIgnoreCase(FileUtil.removeSpaces(name))) {
				return new ModelParameter((ModelParameter) param, decimals);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid kinematic wave parameter");
	}

	@Override
	public TransformMethod getTransformMethod() {
		return TransformMethod.KINEMATIC_WAVE;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	public Subbasin getOwner() {
		return getBasin();
	}

	public Subbasin getParent() {
		return getBasin();
	}

	//-------------------------------------------------------------------------
	// Segments
	//-------------------------------------------------------------------------

	/** Plane 1 or 2. */
	public PlaneSegment getPlane(int number) {
		return planes[number - 1];
	}

	/** Subcollector (1), collector (2) or main channel (3). */
	public ChannelSegment getChannel(int number) {
		return channels[number - 1];
	}

	public ChannelSegment getSegment(int number) {
		return getChannel(number);
	}

	public ChannelSegment getChannelSegment(int number) {
		return getChannel(number);
	}

	public boolean isPlaneDefined(int number) {
		return planeDefined[number - 1];
	}

	public void setPlaneDefined(int number, boolean defined) {
		planeDefined[number - 1] = defined;
	}

	public boolean isChannelDefined(int number) {
		return channelDefined[number - 1];
	}

	public void setChannelDefined(int number, boolean defined) {
		channelDefined[number - 1] = defined;
	}

	/**
	 * A segment's shape changed: the subbasin and the observers are told.
	 */
	void notifyChannelEnabled(int planeNumber) {
		channelDefined[planeNumber - 1] = true;
		notifyListeners();
	}

	/** Sets a segment parameter; 0 when unchanged. */
	int findIndex(ModelParameter parameter, HecDouble value) {
		return updateParameterValue((Parameter) parameter, value);
	}

	public int setReachLength(String text) {
		return findIndex(channels[2].lengthModel(), text);
	}

	public int setReachSlope(String text) {
		return findIndex(channels[2].slopeModel(), text);
	}

	public int setReachRoughness(String text) {
		return findIndex(channels[2].roughnessModel(), text);
	}

	//-------------------------------------------------------------------------
	// Upstream routing options
	//-------------------------------------------------------------------------

	public boolean isRouteUpstream() {
		return routeUpstream;
	}

	/*
	 * The planes route the excess the subbasin's surface method gives (see applyRunoff), so the
	 * excess and loss series are the surface and loss methods' own.
	 */

	public SimulationTimeSeries getExcessSeries() {
		return getBasin().getSurface().getExcessSeries();
	}

	public SimulationTimeSeries getCumulativeExcessSeries() {
		return getBasin().getSurface().getCumulativeExcessSeries();
	}

	public SimulationTimeSeries getLossSeries() {
		return getBasin().getLossRate().getLossSeries();
	}

	public SimulationTimeSeries getCumulativeLossSeries() {
		return getBasin().getLossRate().getCumulativeLossSeries();
	}

	/** A kinematic wave is routed when it routes the upstream flow through its main channel. */
	public boolean isRouted() {
		return isRouteUpstream();
	}

	public void setRouteUpstream(boolean value) {
		if (routeUpstream == value) return;
		routeUpstream = value;
		notifyListeners();
	}

	public boolean isMuskingumCunge() {
		return muskingumCunge;
	}

	public void setMuskingumCunge(boolean value) {
		if (muskingumCunge == value) return;
		muskingumCunge = value;
		notifyListeners();
	}

	public void setSubreachOverride(boolean value) {
		subreachOverride = value;
	}

	public void setCrossSectionRouting(boolean value) {
		crossSectionRouting = value;
	}

	public ParameterValue getManningsN() {
		return new ParameterValue(manningsN.getParams());
	}

	public int setManningsN(String text) {
		return findIndex(manningsN, text);
	}

	public ParameterValue getLeftManningsN() {
		return new ParameterValue(leftManningsN.getParams());
	}

	public int setLeftManningsN(String text) {
		return findIndex(leftManningsN, text);
	}

	public ParameterValue getRightManningsN() {
		return new ParameterValue(rightManningsN.getParams());
	}

	public int setRightManningsN(String text) {
		return findIndex(rightManningsN, text);
	}

	public String getCrossSectionName() {
		return crossSectionName;
	}

	/** The distance-elevation table that describes the cross section; see setCrossSectionName. */
	public int setDistanceElevationTable(String name) {
		return setCrossSectionName(name);
	}

	/** Returns 0; an equal name changes nothing. */
	public int setCrossSectionName(String name) {
		String value = name == null ? "" : name;
		if (value.equals(crossSectionName)) return 0;
		crossSectionName = value;
		notifyListeners();
		return 0;
	}

	//-------------------------------------------------------------------------
	// Parameters
	//-------------------------------------------------------------------------

	private List<ModelParameter> getSegmentParameters() {
		List<ModelParameter> list = new ArrayList<>();
		for (PlaneSegment plane : planes) {
			list.add(plane.lengthModel());
			list.add(plane.slopeModel());
			list.add(plane.roughnessModel());
			list.add(plane.percentAreaModel());
			list.add(plane.stepsModel());
		}
		for (ChannelSegment channel : channels) {
			list.add(channel.lengthModel());
			list.add(channel.slopeModel());
			list.add(channel.roughnessModel());
			list.add(channel.areaModel());
			list.add(channel.stepsModel());
			list.add(channel.widthModel());
			list.add(channel.sideSlopeModel());
		}
		return list;
	}

	private ModelParameter findOwn(Parameter<?> parameter) {
		for (ModelParameter p : getSegmentParameters()) {
			if (p.getOwner() == parameter.getOwner()) return p;
		}
		return null;
	}

	@Override
	protected void notifyParameterChanged(Parameter<?> parameter) {
		// A segment given a value in the editor is defined, as one read from the basin file is.
		if (parameter.getOwner() instanceof ReachParameter reachParameter) {
			markDefined(reachParameter);
		}
		commit(parameter);
	}

	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble value) {
		ModelParameter own = findOwn(parameter);
		if (own == null) return 0;
		updateParameterValue((Parameter) own, value);
		return 1;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		ModelParameter own = findOwn(parameter);
		return own == null ? new ParameterValue() : new ParameterValue(own.getParams());
	}

	@Override
	public ParameterOwner transform(ModelParameter parameter) {
		return parameter.getOwner() instanceof ReachParameter && findOwn(parameter) != null ? this : null;
	}

	@Override
	public List<ModelParameter> getInputs() {
		return getSegmentParameters();
	}

	/** The planes' and channels' values, typed in the subbasin's units. */
	@Override
	public List<Parameter<?>> getUnitParameters() {
		return new ArrayList<>(getSegmentParameters());
	}

	/** The roughness values an optimization may adjust. */
	@Override
	public List<ModelParameter> getOutputs() {
		List<ModelParameter> list = new ArrayList<>();
		for (PlaneSegment plane : planes) list.add(plane.roughnessModel());
		for (ChannelSegment channel : channels) list.add(channel.roughnessModel());
		return list;
	}

	@Override
	public List<Parameter<?>> getSeriesList() {
		return new ArrayList<>();
	}

	@Override
	public List<ModelParameter> getOutflows() {
		return new ArrayList<>();
	}

	@Override
	public synchronized void copyFrom(Transform other) {
		if (!(other instanceof KinematicWave source)) return;
		List<ModelParameter> from = source.getSegmentParameters();
		List<ModelParameter> to = getSegmentParameters();
		for (int i = 0; i < to.size(); i++) {
			updateParameterValue((Parameter) to.get(i), from.get(i).getParams().getHecDouble());
		}
		for (int i = 0; i < 3; i++) {
			channels[i].setShape(source.channels[i].getShape());
			channelDefined[i] = source.channelDefined[i];
		}
		System.arraycopy(source.planeDefined, 0, planeDefined, 0, 2);
		routeUpstream = source.routeUpstream;
		muskingumCunge = source.muskingumCunge;
		subreachOverride = source.subreachOverride;
		crossSectionRouting = source.crossSectionRouting;
		updateParameterValue((Parameter) manningsN, source.manningsN.getParams().getHecDouble());
		updateParameterValue((Parameter) leftManningsN, source.leftManningsN.getParams().getHecDouble());
		updateParameterValue((Parameter) rightManningsN, source.rightManningsN.getParams().getHecDouble());
		crossSectionName = source.crossSectionName;
	}

	//-------------------------------------------------------------------------
	// Files
	//-------------------------------------------------------------------------

	@Override
	public int parseTransform(String methodName, List<ParsedLine> lines) {
		setTransformType(TransformMethod.fromName(methodName));
		if (!getTransformType().equals(getTransformMethod())) {
			skipTransformLines(lines);
			return 0;
		}
		parseLines(lines);
		setPending(true);
		return 0;
	}

	/**
	 * Reads the segment parameters, by their names without blanks, the segment shapes and the
	 * upstream routing options, up to EndTransform.
	 */
	@Override
	public void parseLines(List<ParsedLine> lines) {
		for (ParsedLine line : lines) {
			if (line.used) continue;
			String key = FileUtil.removeSpaces(line.key);
			if (key.equalsIgnoreCase("EndTransform")) {
				line.used = true;
				break;
			}
			ReachParameter parameter = ReachParameter.forNoBlanksName(key);
			if (parameter != ReachParameter.UNDEFINED) {
				ModelParameter own = findOwn(new ModelParameter(parameter, new ParameterValue()));
				findIndex(own, line.value);
				markDefined(parameter);
				line.used = true;
			} else if (key.equalsIgnoreCase("SubcollectorShape")) {
				channels[0].setShape(shapeOf(line.value));
				line.used = true;
			} else if (key.equalsIgnoreCase("CollectorShape")) {
				channels[1].setShape(shapeOf(line.value));
				line.used = true;
			} else if (key.equalsIgnoreCase("ChannelShape")) {
				channels[2].setShape(shapeOf(line.value));
				line.used = true;
			} else if (key.equalsIgnoreCase("RouteUpstream")) {
				routeUpstream = line.value.trim().toUpperCase().startsWith("Y");
				line.used = true;
			} else if (key.equalsIgnoreCase("UpstreamMethod")) {
				muskingumCunge = line.value.toUpperCase().contains("MUSKINGUM");
				line.used = true;
			} else if (key.equalsIgnoreCase("ManningsN")) {
				findIndex(manningsN, line.value);
				line.used = true;
			} else if (key.equalsIgnoreCase("LeftOverbankManningsN")) {
				findIndex(leftManningsN, line.value);
				line.used = true;
			} else if (key.equalsIgnoreCase("RightOverbankManningsN")) {
				findIndex(rightManningsN, line.value);
				line.used = true;
			} else if (key.equalsIgnoreCase("CrossSection")) {
				crossSectionName = line.value;
				line.used = true;
			}
		}
	}

	private void markDefined(ReachParameter parameter) {
		int index = parameter.getIndex() / 10;
		if (index == 1 || index == 2) {
			planeDefined[index - 1] = true;
		} else if (index >= 3 && index <= 5) {
			channelDefined[index - 3] = true;
		}
	}

	private static ChannelShape shapeOf(String text) {
		for (ChannelShape shape : ChannelShape.values()) {
			if (shape.toString().equalsIgnoreCase(text.trim()) || shape.name().equalsIgnoreCase(text.trim())) {
				return shape;
			}
		}
		return ChannelShape.TRAPEZOID;
	}

	@Override
	public synchronized void printSummary(PrintWriter out) {
		super.printSummary(out);
		for (ModelParameter p : getSegmentParameters()) {
			if (p.isDefined()) p.writeSummary(out);
		}
		out.println("     Subcollector Shape: " + channels[0].getShape());
		out.println("     Collector Shape: " + channels[1].getShape());
		out.println("     Channel Shape: " + channels[2].getShape());
		if (routeUpstream) out.println("     Route Upstream: Yes");
		if (muskingumCunge) out.println("     Upstream Method: Muskingum Cunge");
		if (manningsN.isDefined()) out.println("     Mannings N: " + manningsN.getParams());
		if (leftManningsN.isDefined()) out.println("     Left Overbank Mannings N: " + leftManningsN.getParams());
		if (rightManningsN.isDefined()) out.println("     Right Overbank Mannings N: " + rightManningsN.getParams());
		if (!crossSectionName.isEmpty()) out.println("     Cross Section: " + crossSectionName);
	}

	@Override
	public int printDetails(PrintWriter out) {
		super.printDetails(out);
		out.println("  End Transform:");
		return 0;
	}

	@Override
	public void writeSummary(TreeNode parent) {
		if (planeFlows == null || channelFlows == null) return;
		ContainerNode block = createSummaryBlock();
		parent.addChild(block);
		for (int i = 0; i < planeFlows.length; i++) {
			DoubleArrayNode node = new DoubleArrayNode("Plane" + (i + 1));
			node.setValues(planeFlows[i]);
			block.addChild(node);
		}
		for (int i = 0; i < channelFlows.length; i++) {
			DoubleArrayNode node = new DoubleArrayNode("Channel" + (i + 1));
			node.setValues(channelFlows[i]);
			block.addChild(node);
		}
	}

	@Override
	public void loadSummary(TreeNode parent) {
		ContainerNode block = readSummaryBlock(parent);
		if (block == null) return;
		planeFlows = new double[2][];
		channelFlows = new double[3][];
		for (int i = 0; i < 2; i++) {
			DoubleArrayNode node = (DoubleArrayNode) block.getChild("Plane" + (i + 1));
			planeFlows[i] = node == null ? null : node.getValues();
		}
		for (int i = 0; i < 3; i++) {
			DoubleArrayNode node = (DoubleArrayNode) block.getChild("Channel" + (i + 1));
			channelFlows[i] = node == null ? null : node.getValues();
		}
	}

	//-------------------------------------------------------------------------
	// Compute
	//-------------------------------------------------------------------------

	/**
	 * Checks the parsed transform type at the start of a run and empties the planes and
	 * channels, unless a saved state is to be used.
	 */
	@Override
	public void setTimeStepEnabled(TimeStep interval, boolean useSavedState) {
		if (!getTransformType().equals(getTransformMethod())
				&& !getTransformType().equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
			Object[] args = new Object[] { getTransformType().getDisplayName(), getBasin().getName() };
			notifyError(42441, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		planeRouters = new ReservoirRouter[2];
		channelRouters = new ReservoirRouter[3];
		if (!useSavedState || planeFlows == null || channelFlows == null) {
			planeFlows = new double[2][];
			channelFlows = new double[3][];
		}
		outflow = 0.0;
	}

	/** The outflow of the main channel at the end of the last step, M3/S. */
	@Override
	public double getSeriesValue(TimeStep step) {
		return outflow;
	}

	/** The transform's step compute (Transform.route): routes the step's excess; see applyRunoff. */
	@Override
	public int indexOf(TimeStep step) {
		return applyRunoff(step);
	}

	/** The value in SI units, from the value typed in the subbasin's units. */
	private double si(ModelParameter p) {
		ParameterValue value = new ParameterValue(p.getParams());
		value.setUnitSystem(getBasin().getUnitSystem(), false);
		return value.isDefined() ? value.getSiValue().value() : 0.0;
	}

	private static int steps(ModelParameter p) {
		ParameterValue value = p.getParams();
		return value.isDefined() ? Math.max(1, (int) Math.round(value.value())) : 1;
	}

	/**
	 * Routes the surface excess of one step through the planes and channels and stores the
	 * outflow of the main channel.
	 */
	public int applyRunoff(TimeStep step) {
		double seconds = step.getMinutes() * 60.0;
		// The step's excess: the surface's sum over its substeps.
		double excessMetres = getBasin().getSurface().getAverageRate() / 1000.0;
		double rate = seconds > 0.0 ? excessMetres / seconds : 0.0;
		double areaM2 = getBasin().getArea().getSiValue().value() * 1.0e6;
		if (planeRouters == null || planeFlows == null || channelRouters == null || channelFlows == null) {
			planeRouters = new ReservoirRouter[2];
			planeFlows = new double[2][];
			channelRouters = new ReservoirRouter[3];
			channelFlows = new double[3][];
		}

		// Plane outflow per unit area of the subbasin, m/s.
		double planeRunoff = 0.0;
		double percentSum = 0.0;
		for (int i = 0; i < 2; i++) {
			if (!planeDefined[i] && i > 0) continue;
			PlaneState plane = planeState(planes[i], areaM2);
			double length = plane.length.value();
			double percent = planes[i].percentAreaModel().getParams().isDefined()
					? planes[i].percentAreaModel().getParams().value() : (i == 0 ? 100.0 : 0.0);
			if (length <= 0.0 || percent <= 0.0) continue;
			percentSum += percent;
			if (planeRouters[i] == null) {
				// A saved plane is sized for the excess that would hold its foot's flow.
				double[] saved = planeFlows[i];
				double sizing = saved == null ? rate : Math.max(rate, saved[saved.length - 1] / length);
				if (sizing <= 0.0) continue;
				planeRouters[i] = planeRouter(i, plane, step, sizing * seconds * 1000.0);
			}
			// No flow enters at the top of the plane; the step's excess falls along it.
			ReservoirRouter router = planeRouters[i];
			router.updateOutflow(0.0, 0.0);
			router.updateStorage(rate, rate);
			router.route(step);
			// Flow per unit width at the plane's foot, over the plane length, is flow per unit area.
			planeRunoff += (router.getInflow() / length) * percent / 100.0;
		}
		if (percentSum <= 0.0) planeRunoff = rate;

		// Each channel takes the runoff of its area as lateral inflow and passes its outflow on.
		double lateralPerArea = planeRunoff;
		double upstreamArea = 0.0;
		double flow = 0.0;
		for (int i = 0; i < 3; i++) {
			if (!channelDefined[i] && i < 2) continue;
			ChannelSegment channel = channels[i];
			double length = si(channel.lengthModel());
			double served = i < 2 ? si(channel.areaModel()) * 1.0e6 : areaM2;
			if (length <= 0.0 || served <= 0.0) {
				if (upstreamArea <= 0.0) {
					flow = lateralPerArea * served;
				} else if (served > 0.0) {
					flow = flow * served / upstreamArea;
					upstreamArea = served;
				}
				continue;
			}
			// The upstream element's outflow, scaled to the number of them this channel serves,
			// joins the lateral inflow along the length.
			double inflowTotal = (upstreamArea > 0.0 ? flow * served / upstreamArea : lateralPerArea * served);
			double lateral = inflowTotal / length;
			if (channelRouters[i] == null) {
				// A saved channel is sized for the flow at its foot.
				double[] saved = channelFlows[i];
				double sizing = saved == null ? inflowTotal : Math.max(inflowTotal, saved[saved.length - 1]);
				if (sizing <= 0.0) {
					flow = 0.0;
					upstreamArea = served;
					lateralPerArea = 0.0;
					continue;
				}
				channelRouters[i] = channelRouter(i, channelState(channel), step, sizing);
			}
			// All inflow arrives along the length, so none enters at the top.
			ReservoirRouter router = channelRouters[i];
			router.updateOutflow(0.0, 0.0);
			router.updateStorage(lateral, lateral);
			router.route(step);
			flow = router.getInflow();
			upstreamArea = served;
			lateralPerArea = 0.0;
		}
		outflow = flow;
		// Stored at the period's end, as the other transforms record their runoff.
		getStore().setValueAfter(step, outflow);
		return 0;
	}

	/** The values of a plane the router's section takes, in SI units; its width is its share of the subbasin over its length. */
	private PlaneState planeState(PlaneSegment segment, double areaM2) {
		PlaneState plane = new PlaneState();
		plane.length.set(si(segment.lengthModel()));
		plane.slope.set(Math.max(si(segment.slopeModel()), 1.0e-8));
		plane.manningsN.set(Math.max(si(segment.roughnessModel()), 1.0e-6));
		double percent = segment.percentAreaModel().getParams().isDefined() ? segment.percentAreaModel().getParams().value() : 0.0;
		plane.width.set(plane.length.value() > 0.0 ? areaM2 * percent / 100.0 / plane.length.value() : 0.0);
		plane.numberSteps = steps(segment.stepsModel());
		return plane;
	}

	/**
	 * A router of the plane from the start of the step: the overland plane's section (flow per
	 * unit width alpha h^(5/3), alpha = S^(1/2) / n), its segments sized for the step's length and
	 * excess (mm), and at least the plane's number of steps.
	 */
	private ReservoirRouter planeRouter(int index, PlaneState plane, TimeStep step, double excessMm) {
		GradedSection section = new GradedSection();
		section.setReachLength(plane.length.value());
		section.setSlope(plane.slope.value());
		// The section's bottom width is the roughness it divides by (computeCoefficients).
		section.setBottomWidth(plane.manningsN.value());
		section.setCoefficientValue(plane.width.value());
		section.setPointCount(plane.numberSteps);
		ReservoirRouter router = new ReservoirRouter(this);
		router.setTime(step.getStartTime());
		router.setState(section);
		section.setOwner(router);
		section.fitToFlow(step.getMinutes() * 60.0, excessMm);
		// A dry plane (no flow at any node), or the flows saved of it. The section keeps the array
		// and writes the node flows into it.
		double[] flows = planeFlows[index] != null ? planeFlows[index] : new double[section.getIterations() + 1];
		section.setProfile(flows);
		planeFlows[index] = flows;
		return router;
	}

	/** The values of a channel its router's section takes, in SI units. */
	private ChannelState channelState(ChannelSegment segment) {
		ChannelState channel = new ChannelState();
		channel.length.set(si(segment.lengthModel()));
		channel.slope.set(Math.max(si(segment.slopeModel()), 1.0e-8));
		channel.manningsN.set(Math.max(si(segment.roughnessModel()), 1.0e-6));
		channel.shape = segment.getShape();
		channel.width.set(si(segment.widthModel()));
		channel.sideSlope.set(si(segment.sideSlopeModel()));
		channel.area.set(si(segment.areaModel()));
		channel.numberSteps = steps(segment.stepsModel());
		return channel;
	}

	/**
	 * A router of the channel from the start of the step: the reach's shaped section (Q = a A^b
	 * for the channel's shape), its segments sized for the step's length and the wave speed of
	 * the flow given (M3/S), and at least the channel's number of steps.
	 */
	private ReservoirRouter channelRouter(int index, ChannelState channel, TimeStep step, double flow) {
		ShapedChannel section = new ShapedChannel();
		section.setPointCount(channel.numberSteps);
		section.setSlope(channel.slope.value());
		section.setReachLength(channel.length.value());
		section.setBottomWidth2(channel.width.value());
		section.setSideSlope(channel.sideSlope.value());
		// The section's bottom width is the roughness it divides by (computeCoefficients).
		section.setBottomWidth(channel.manningsN.value());
		section.setShapeType(channel.shape == null ? ChannelShape.TRAPEZOID : channel.shape);
		ReservoirRouter router = new ReservoirRouter(this);
		router.setTime(step.getStartTime());
		router.setState(section);
		section.setOwner(router);
		section.fitToTarget(step.getMinutes(), flow);
		double[] flows = channelFlows[index] != null ? channelFlows[index] : new double[section.getIterations() + 1];
		section.setProfile(flows);
		channelFlows[index] = flows;
		return router;
	}

	/**
	 * The series of the subbasin's two layers, one for each plane: the canopy, surface and loss
	 * of the first layer, then those of the second layer where it has them.
	 */
	public List<hms.model.data.HmsTimeSeries> getLayerTimeSeries() {
		final Subbasin basin = getBasin();
		final List<hms.model.data.HmsTimeSeries> list = new ArrayList<>();
		if (basin.getCanopy() != null) list.addAll(basin.getCanopy().getTimeSeries());
		if (basin.getSurface() != null) list.addAll(basin.getSurface().getTimeSeries());
		if (basin.getLossRate() != null) list.addAll(basin.getLossRate().getTimeSeries());
		if (basin.getCanopy2() != null) list.addAll(basin.getCanopy2().getTimeSeries());
		if (basin.getSurface2() != null) list.addAll(basin.getSurface2().getTimeSeries());
		if (basin.getLossRate2() != null) list.addAll(basin.getLossRate2().getTimeSeries());
		return list;
	}
}
