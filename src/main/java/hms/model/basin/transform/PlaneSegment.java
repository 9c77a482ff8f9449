/*
 * Holds the editable parameters of one overland plane of a kinematic-wave transform, plane 1 or
 * plane 2, and throws for any other number. Reads wrap a ModelParameter's values in a new
 * ParameterValue. Writes pass text or a HecDouble with the parameter to the context's findIndex
 * and return its int result. The number of steps can be set directly or derived from a distance
 * step and the current length, so length must be defined before setDistanceStep can succeed.
 */
package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.ModelParameter;

public class PlaneSegment implements NaPlane {

    private final int planeNumber;
    ModelParameter length;
    ModelParameter slope;
    ModelParameter roughness;
    ModelParameter percentArea;
    ModelParameter numberSteps;
    final KinematicWave context;
    /** The longest routing time step in minutes; 0 when not set. */
    double maxTimeStep;

    public PlaneSegment(KinematicWave context, KinematicWave owner, int planeNumber) {

        this.context = context;
        this.planeNumber = planeNumber;

        // Parameters are built without decimals and given the settings' decimal count below, once
        // the plane number has been checked.
        if (planeNumber == 1) {
            length = new ModelParameter(KinematicWave.plane1Length);
            slope = new ModelParameter(KinematicWave.plane1Slope);
            roughness = new ModelParameter(KinematicWave.plane1Roughness);
            percentArea = new ModelParameter(KinematicWave.plane1PercentArea);
            numberSteps = new ModelParameter(KinematicWave.plane1NumberSteps);
        } else if (planeNumber == 2) {
            length = new ModelParameter(KinematicWave.plane2Length);
            slope = new ModelParameter(KinematicWave.plane2Slope);
            roughness = new ModelParameter(KinematicWave.plane2Roughness);
            percentArea = new ModelParameter(KinematicWave.plane2PercentArea);
            numberSteps = new ModelParameter(KinematicWave.plane2NumberSteps);
        } else {
            // Rejecting other numbers here means all five parameter fields are non-null once
            // construction succeeds.
            throw new IllegalArgumentException("Invalid plane number: " + planeNumber);
        }

        // Reached only for planes 1 and 2, so each setDecimals call has a parameter to act on.
        int decimals = context.settings.getDecimals();
        length.setDecimals(decimals);
        slope.setDecimals(decimals);
        roughness.setDecimals(decimals);
        percentArea.setDecimals(decimals);
        numberSteps.setDecimals(decimals);
    }

    /**
     * Hands the text and the length parameter to the context's findIndex and returns its int
     * status; each find...Index method below does the same for its own parameter.
     */
    public int findLengthIndex(String key) {
        return context.findIndex(lengthModel(), key);
    }

    public int findLengthIndex(HecDouble hd) {
        return context.findIndex(lengthModel(), hd);
    }

    public ParameterValue copyLength() {
        return new ParameterValue(lengthModel().getParams());

    }

    /**
     * Synchronized on this plane; the length find and copy methods and setDistanceStep read the
     * field through it.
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

    final ModelParameter slopeModel() {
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

    public int findPercentAreaIndex(String key) {
        return context.findIndex(percentAreaModel(), key);
    }

    public int findPercentAreaIndex(HecDouble hd) {
        return context.findIndex(percentAreaModel(), hd);
    }

    public ParameterValue copyPercentArea() {
        return new ParameterValue(percentAreaModel().getParams());
    }

    final synchronized ModelParameter percentAreaModel() {
        return percentArea;
    }

    public int findNumberStepsIndex(String key) {
        return context.findIndex(stepsModel(), key);
    }

    public int findNumberStepsIndex(HecDouble hd) {
        return context.findIndex(stepsModel(), hd);
    }

    public ParameterValue copyNumberSteps() {
        return new ParameterValue(stepsModel().getParams());
    }

    final synchronized ModelParameter stepsModel() {
        return numberSteps;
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

    public ParameterValue getRoughness() {
        return copyRoughness();
    }

    public int setRoughness(String text) {
        return findRoughnessIndex(text);
    }

    public ParameterValue getPercentArea() {
        return copyPercentArea();
    }

    public int setPercentArea(String text) {
        return findPercentAreaIndex(text);
    }

    /**
     * Routing steps are the number-of-steps parameter under another name.
     */
    public ParameterValue getRoutingSteps() {
        return copyNumberSteps();
    }

    public int setRoutingSteps(String text) {
        return findNumberStepsIndex(text);
    }

    /**
     * Divides the plane into steps of about the given length; empty text clears the step count.
     */
    @Override
    public int setDistanceStep(String text) {
        if (text == null || text.isBlank()) {
            // Blank text goes to the steps lookup as an empty key.
            return findNumberStepsIndex("");
        }
        double step;
        try {
            step = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            // -3 means the text is not a number; nothing is changed.
            return -3;
        }
        ParameterValue length = lengthModel().getParams();
        // -1 means a step of zero or less, or no defined length to divide.
        if (step <= 0.0 || !length.isDefined()) {
            return -1;
        }
        // Nearest whole count, never below 1: length 900 with step 200 gives 4.5, which Math.round
        // makes 5; step 2000 gives 0.45, rounded to 0 and raised to 1.
        return findNumberStepsIndex(new HecDouble(Math.max(1, Math.round(length.value() / step)), 0));
    }

    @Override
    public int setTimeStep(String text) {
        try {
            // Blank text stores 0 (not set); a parse failure leaves the old value and returns -3,
            // because the exception comes before the assignment.
            maxTimeStep = (text == null || text.isBlank()) ? 0.0 : Double.parseDouble(text.trim());
            return 0;
        } catch (NumberFormatException e) {
            return -3;
        }
    }

}
