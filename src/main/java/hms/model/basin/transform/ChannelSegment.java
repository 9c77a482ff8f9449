/*
 * Holds the editable parameters of one routing element of a kinematic-wave transform, chosen by
 * the plane number given to the constructor: 1 picks the subcollector set, 2 the collector set and
 * 3 the channel set. Each of these sets starts with a trapezoid shape. Reads wrap a stored
 * ModelParameter's values in a new ParameterValue. Text or HecDouble writes go with the parameter
 * to the context's findIndex, and its int result is returned unchanged. The paired getters and
 * setters, including the NaChannel overrides, route into these accessors, and shape changes are
 * reported to the owner.
 */
package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.basin.ChannelShape;

public class ChannelSegment implements NaChannel {

    /**
     * Receives notifyChannelEnabled when the shape changes, while context supplies the settings
     * and does every index lookup.
     */
    private final KinematicWave owner;
    private final int planeNumber;
    ModelParameter length;
    ModelParameter slope;
    ModelParameter roughness;
    ChannelShape shape;
    ModelParameter width;
    ModelParameter sideSlope;
    ModelParameter area;
    ModelParameter numberSteps;
    final KinematicWave context;
    /** The longest routing time step in minutes; 0 when not set. */
    double maxTimeStep;

    public ChannelSegment(KinematicWave context, KinematicWave owner, int planeNumber) {

        this.context = context;
        this.owner = owner;
        this.planeNumber = planeNumber;

        // The same decimal count is given to every parameter of the chosen set.
        int decimals = context.settings.getDecimals();
        // Plane numbers 1, 2 and 3 select the subcollector, collector and channel parameters.
        if (planeNumber == 1) {
            length = new ModelParameter(KinematicWave.subcollectorLength, decimals);
            slope = new ModelParameter(KinematicWave.subcollectorSlope, decimals);
            roughness = new ModelParameter(KinematicWave.subcollectorManningsN, decimals);
            shape = ChannelShape.TRAPEZOID;
            width = new ModelParameter(KinematicWave.subcollectorWidth, decimals);
            sideSlope = new ModelParameter(KinematicWave.subcollectorSideSlope, decimals);
            area = new ModelParameter(KinematicWave.subcollectorArea, decimals);
            numberSteps = new ModelParameter(KinematicWave.subcollectorNumberSteps, decimals);
        } else if (planeNumber == 2) {
            length = new ModelParameter(KinematicWave.collectorLength, decimals);
            slope = new ModelParameter(KinematicWave.collectorSlope, decimals);
            roughness = new ModelParameter(KinematicWave.collectorManningsN, decimals);
            shape = ChannelShape.TRAPEZOID;
            width = new ModelParameter(KinematicWave.collectorWidth, decimals);
            sideSlope = new ModelParameter(KinematicWave.collectorSideSlope, decimals);
            area = new ModelParameter(KinematicWave.collectorArea, decimals);
            numberSteps = new ModelParameter(KinematicWave.collectorNumberSteps, decimals);
        } else if (planeNumber == 3) {
            length = new ModelParameter(KinematicWave.channelLength, decimals);
            slope = new ModelParameter(KinematicWave.channelSlope, decimals);
            roughness = new ModelParameter(KinematicWave.channelManningsN, decimals);
            shape = ChannelShape.TRAPEZOID;
            width = new ModelParameter(KinematicWave.channelWidth, decimals);
            sideSlope = new ModelParameter(KinematicWave.channelSideSlope, decimals);
            area = new ModelParameter(KinematicWave.channelArea, decimals);
            numberSteps = new ModelParameter(KinematicWave.channelNumberSteps, decimals);
        }
    }

    /**
     * Passes the text with the length parameter to the context's findIndex and returns its int
     * result; each find...Index method below does the same for its own parameter.
     */
    public int findLengthIndex(String key) {
        return context.findIndex(lengthModel(), key);
    }

    public int findLengthIndex(HecDouble hd) {
        return context.findIndex(lengthModel(), hd);
    }

    /**
     * Wraps the length's current values in a new ParameterValue, so the caller receives a separate
     * object rather than the stored ModelParameter.
     */
    public ParameterValue copyLength() {
        return new ParameterValue(lengthModel().getParams());
    }

    /**
     * Synchronized on this segment; the length find and copy methods and both distance-step
     * methods read the field through it.
     */
    final synchronized ModelParameter lengthModel() {
        return length;
    }

    public int findSlopeIndex(String key) {
        return context.findIndex(slopeModel(), key);
    }

    public int findSlopeIndex(HecDouble hd) {
        return context.findIndex(slopeModel(), hd);
    }

    public ParameterValue copySlope() {
        return new ParameterValue(slopeModel().getParams());
    }

    final synchronized ModelParameter slopeModel() {
        return slope;
    }

    public int findRoughnessIndex(String key) {
        return context.findIndex(roughnessModel(), key);
    }

    public int findRoughnessIndex(HecDouble hd) {
        return context.findIndex(roughnessModel(), hd);
    }

    public ParameterValue copyRoughness() {
        return new ParameterValue(roughnessModel().getParams());
    }

    final synchronized ModelParameter roughnessModel() {
        return roughness;
    }

    public int findWidthIndex(String key) {
        return context.findIndex(widthModel(), key);
    }

    public int findWidthIndex(HecDouble hd) {
        return context.findIndex(widthModel(), hd);
    }

    public ParameterValue copyWidth() {
        return new ParameterValue(widthModel().getParams());
    }

    final synchronized ModelParameter widthModel() {
        return width;
    }

    public int findSideSlopeIndex(String key) {
        return context.findIndex(sideSlopeModel(), key);
    }

    public int findSideSlopeIndex(HecDouble hd) {
        return context.findIndex(sideSlopeModel(), hd);
    }

    public ParameterValue copySideSlope() {
        return new ParameterValue(sideSlopeModel().getParams());
    }

    final synchronized ModelParameter sideSlopeModel() {
        return sideSlope;
    }

    public int findAreaIndex(String key) {
        return context.findIndex(areaModel(), key);
    }

    public int findAreaIndex(HecDouble hd) {
        return context.findIndex(areaModel(), hd);
    }

    public ParameterValue copyArea() {
        return new ParameterValue(areaModel().getParams());
    }

    final synchronized ModelParameter areaModel() {
        return area;
    }

    public int findStepsIndex(String key) {
        return context.findIndex(stepsModel(), key);
    }

    public int findStepsIndex(HecDouble hd) {
        return context.findIndex(stepsModel(), hd);
    }

    public ParameterValue copySteps() {
        return new ParameterValue(stepsModel().getParams());
    }

    final synchronized ModelParameter stepsModel() {
        return numberSteps;
    }

    public void setShape(ChannelShape shape) {
        // An equal shape returns before the owner is told, so repeating the same shape causes no
        // notification.
        if (this.shape.equals(shape)) {
            return;
        }
        this.shape = shape;
        // The plane number tells the owner which element changed.
        owner.notifyChannelEnabled(planeNumber);
    }

    public ChannelShape getShape() {
        return shape;
    }

    public ParameterValue getLength() {
        return copyLength();
    }

    public int setLength(String text) {
        return findLengthIndex(text);
    }

    public ParameterValue getSlope() {
        return copySlope();
    }

    public int setSlope(String text) {
        return findSlopeIndex(text);
    }

    public ParameterValue getManningsN() {
        return copyRoughness();
    }

    public int setManningsN(String text) {
        return findRoughnessIndex(text);
    }

    public ParameterValue getWidth() {
        return copyWidth();
    }

    public int setWidth(String text) {
        return findWidthIndex(text);
    }

    public ParameterValue getSideSlope() {
        return copySideSlope();
    }

    public int setSideSlope(String text) {
        return findSideSlopeIndex(text);
    }

    public int assignSideSlope(String text) {
        return setSideSlope(text);
    }

    public ParameterValue getSubReaches() {
        return copySteps();
    }

    public int setSubReaches(String text) {
        return findStepsIndex(text);
    }

    /**
     * NaChannel's roughness is the Manning's n parameter under another name.
     */
    @Override
    public ParameterValue getRoughness() {
        return getManningsN();
    }

    @Override
    public int setRoughness(String text) {
        return setManningsN(text);
    }

    @Override
    public ParameterValue getBottomWidth() {
        return getWidth();
    }

    @Override
    public int setBottomWidth(String text) {
        return setWidth(text);
    }

    /**
     * Takes a numeric value instead of text; both reach the same width lookup.
     */
    @Override
    public int setBottomWidthValue(HecDouble value) {
        return findWidthIndex(value);
    }

    @Override
    public int setSideSlopeValue(HecDouble value) {
        return findSideSlopeIndex(value);
    }

    /**
     * The length divided by the number of steps, in the length's units; undefined when either is
     * missing.
     */
    @Override
    public ParameterValue getDistanceStep() {
        ParameterValue length = copyLength();
        // The step count is only read here, so it is used without wrapping.
        ParameterValue steps = stepsModel().getParams();
        // A zero or negative step count is treated like a missing one, which also keeps the
        // division below from dividing by zero.
        if (!length.isDefined() || !steps.isDefined() || steps.value() <= 0.0) {
            return new ParameterValue();
        }
        // Example: a length of 1200 with 4 steps gives 300, kept at the length's decimal count.
        length.setValue(length.value() / steps.value(), length.getDecimals());
        return length;
    }

    /**
     * Divides the channel into steps of about the given length; empty text clears the step count.
     */
    @Override
    public int setDistanceStep(String text) {
        if (text == null || text.isBlank()) {
            // Blank text is passed to the steps lookup as an empty key.
            return findStepsIndex("");
        }
        double step;
        try {
            step = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            // -3 marks text that is not a number; no parameter is touched.
            return -3;
        }
        ParameterValue length = lengthModel().getParams();
        // -1 marks a step of zero or less, or a length that is not defined, since no count can
        // then be derived.
        if (step <= 0.0 || !length.isDefined()) {
            return -1;
        }
        // The count is length over step rounded to the nearest whole number, never below 1: length
        // 1000 with step 300 gives 3.33, rounded to 3; step 5000 gives 0.2, rounded to 0 and
        // raised to 1.
        return findStepsIndex(new HecDouble(Math.max(1, Math.round(length.value() / step)), 0));
    }

    @Override
    public int setTimeStep(String text) {
        try {
            // Blank text stores 0, meaning not set; any number is stored as given, including zero
            // or negative ones.
            maxTimeStep = (text == null || text.isBlank()) ? 0.0 : Double.parseDouble(text.trim());
            return 0;
        } catch (NumberFormatException e) {
            // The parse fails before the assignment, so the previous maxTimeStep stays and -3 is
            // returned.
            return -3;
        }
    }

    /** The channel area, as the reach tables name it. */
    public ParameterValue getArea() {
        return copyArea();
    }

    /** Sets the channel area from text, as the reach tables name it. */
    public int setArea(String text) {
        return findAreaIndex(text);
    }
}
