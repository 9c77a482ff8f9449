/*
 * Cohesive sediment transport potential: it holds four parameters (shear threshold, mass erosion
 * threshold, erosion rate, mass erosion rate), reads them from project records, validates them and
 * acts as their unit converter. checkErrors must run before computeTransport, because it caches
 * the SI shear threshold that chooses between the shear erosion and mass erosion branches. Each
 * setter that changes a value marks the method enabled and tells the basin's CohesiveListener
 * segments. loadRecords clears the enabled flag again once the records are read.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.LapseRateMetMethod;
import hms.MessageLog;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.basin.SedimentBasin;
import hms.model.basin.routing.SubreachCalculator;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;
import sediment.SedimentLoadCalculator;
import sediment.SettlingFormulas;

import java.io.PrintWriter;
import java.util.List;

public class KronePartheniadesPotential extends SedimentTransport
        implements LapseRateMetMethod {

    private ParameterValue shearThreshold;
    private ParameterValue massErosionThreshold;
    private ParameterValue erosionRate;
    private ParameterValue massErosionRate;
    /**
     * Passed through to SettlingFormulas.shearStress; false on construction and copied by the copy
     * constructor.
     */
    private boolean limited;
    /**
     * SI shear threshold, set by checkErrors only when the threshold is defined and valid; until
     * then it is 0.0, so any shear of zero or more falls into the mass erosion branch of
     * computeTransport.
     */
    private double shearThresholdValue;

    // Public Constructor ///////////////////////////////////////////////

    public KronePartheniadesPotential(SedimentBasin basin, int index) {
        super(basin, index);
        this.shearThreshold = new ParameterValue(ParameterKind.SHEAR_STRESS, index);
        this.massErosionThreshold = new ParameterValue(ParameterKind.SHEAR_STRESS, index);
        this.erosionRate = new ParameterValue(ParameterKind.EROSION_RATE, index);
        this.massErosionRate = new ParameterValue(ParameterKind.EROSION_RATE, index);
        // Each parameter uses this object as its converter, so toEnglish and toSi below decide how
        // its value changes with the unit system.
        this.shearThreshold.setConverter(this);
        this.massErosionThreshold.setConverter(this);
        this.erosionRate.setConverter(this);
        this.massErosionRate.setConverter(this);
        this.limited = false;
    }

    public KronePartheniadesPotential(KronePartheniadesPotential other, SedimentBasin basin) {
        super(other, basin);
        this.shearThreshold = new ParameterValue(other.shearThreshold);
        this.massErosionThreshold = new ParameterValue(other.massErosionThreshold);
        this.erosionRate = new ParameterValue(other.erosionRate);
        this.massErosionRate = new ParameterValue(other.massErosionRate);
        this.limited = other.limited;
        // Converters are set after copying so the parameters of this object convert through this
        // object, whatever the copy carried over.
        this.shearThreshold.setConverter(this);
        this.massErosionThreshold.setConverter(this);
        this.erosionRate.setConverter(this);
        this.massErosionRate.setConverter(this);
    }

    // Public Methods ///////////////////////////////////////////////////

    @Override
    public TransportMethod getMethod() {
        return TransportMethod.KRONE_PARTHENAIDES;
    }

    @Override
    public void setIndex(int index) {
        // All four parameters take the same index; listeners then get onUpdate through
        // notifyListeners, which also marks the method enabled.
        this.shearThreshold.setIndex(index);
        this.massErosionThreshold.setIndex(index);
        this.erosionRate.setIndex(index);
        this.massErosionRate.setIndex(index);

        this.notifyListeners();
    }

    @Override
    public HecDouble toEnglish(ParameterValue value) {
        // Starts from the stored value; only values stored in unit system 2 are rescaled, and any
        // other value comes back unchanged in a new HecDouble.
        HecDouble result = new HecDouble(value.getValue());
        if (value.getUnitSystem() == 2) {
            double amount = value.getValue().value();
            int precision = value.getValue().precision();
            if (value.getKind().matches(ParameterKind.EROSION_RATE)
                    || value.getKind().matches(ParameterKind.SHEAR_STRESS)) {
                // Erosion-rate and shear-stress kinds are multiplied by the ratio of two library
                // conversion factors and lose one digit of precision; toSi uses the same factor
                // pair reversed and adds the digit instead.
                amount *= HecDataConversion.conversionFactor(170, 270)
                        / HecDataConversion.conversionFactor(110, 210);
                precision--;
            }
            result.set(amount, precision);
        }
        return result;
    }

    @Override
    public HecDouble toSi(ParameterValue value) {
        HecDouble result = new HecDouble(value.getValue());
        // Mirror of toEnglish: only values stored in unit system 1 are rescaled.
        if (value.getUnitSystem() == 1) {
            double amount = value.getValue().value();
            int precision = value.getValue().precision();
            if (value.getKind().matches(ParameterKind.EROSION_RATE)
                    || value.getKind().matches(ParameterKind.SHEAR_STRESS)) {
                amount *= HecDataConversion.conversionFactor(270, 170)
                        / HecDataConversion.conversionFactor(210, 110);
                precision++;
            }
            result.set(amount, precision);
        }
        return result;
    }

    @Override
    public int checkErrors(MessageLog log) {
        int count = 0;
        // The same one-slot argument array, left empty, goes with every report; each failed check
        // adds one to the returned count, so 0 means no errors were found.
        Object[] args = new Object[1];
        // For each parameter a missing value and an invalid value are reported under separate
        // codes, and validation runs only when the value is defined; for example all four
        // undefined plus an unspecified fall velocity method gives a count of 5.
        if (!this.shearThreshold.isDefined()) {
            log.report(43700, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        } else if (this.shearThreshold.validate() != 0) {
            log.report(43701, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        } else {
            // Cached for computeTransport; the computation helpers read the threshold from the
            // parameter directly instead.
            this.shearThresholdValue = this.shearThreshold.getSiValue().value();
        }
        if (!this.massErosionThreshold.isDefined()) {
            log.report(43702, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        } else if (this.massErosionThreshold.validate()
                != 0) {
            log.report(43703, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        if (!this.erosionRate.isDefined()) {
            log.report(43704, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        } else if (this.erosionRate.validate() != 0) {
            log.report(43705, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        if (!this.massErosionRate.isDefined()) {
            log.report(43706, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        } else if (this.massErosionRate.validate() != 0) {
            log.report(43707, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        // The basin's fall velocity method must also be set; computeShearErosion asks the context
        // for a fall velocity.
        if (this.getBasinTarget().getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED)) {
            log.report(43708, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        return count;
    }

    private double getShearValue(){
        return this.shearThresholdValue;
    }

    @Override
    public double computeTransport(DepositionContext context, GrainSize grainSize, double erodedMass, double depositedMass) {

        // The grain size's geometric mean is handed on as the size, and the cached threshold
        // decides the branch. Example: with a threshold of 0.2 and a shear of 0.1 the eroded mass
        // is multiplied by the shear erosion factor; at a shear of 0.2 or more the mass erosion
        // amount is added to the eroded mass instead.
        double shear = computeShearStress(context);
        double fall = grainSize.getGeometricMean();

        // below the shear threshold the input is scaled, above it mass erosion is added
        if (shear < this.getShearValue()) {
            return this.computeShearErosion(context, fall, shear, depositedMass) * erodedMass;
        } else {
            return erodedMass + this.computeMassErosion(context, fall, shear, depositedMass);
        }

    }

    public double computeShearErosion(DepositionContext context, double grainSize, double shear, double storage) {

        // Uses the subreach's average depth and the context's fall velocity for the given size;
        // the fourth argument goes to relativeFactor as its time value, and the threshold is read
        // in SI units straight from the parameter.
        SubreachCalculator channel = context.getSubreach();
        double depth = channel.getAverageDepth();
        double relative = context.getFallVelocity(grainSize);
        double time = storage;
        return SedimentLoadCalculator.relativeFactor(shear, this.shearThreshold.getSiValue().value(), depth, relative, time);
    }

    public double computeMassErosion(DepositionContext context, double grainSize, double shear, double passTime) {
        // The subreach storage is passed as the time since the shear last exceeded the threshold,
        // and the last argument is scaled down by 3600 before both thresholds and both rates go to
        // scaledCapacity in SI units.
        double timeSinceLastAboveThreshold = context.getSubreach().getStorage();

        return SedimentLoadCalculator.scaledCapacity(shear, this.shearThreshold.getSiValue().value(), this.massErosionThreshold.getSiValue().value(), this.erosionRate.getSiValue().value(), this.massErosionRate.getSiValue().value(), timeSinceLastAboveThreshold, passTime / 3600.0);
    }

    public double computeShearStress(DepositionContext context) {
        // Shear stress comes from the subreach's average celerity, average depth and time
        // increment plus the bed roughness from getBedRoughness, with the constant 1000.0 and the
        // limited flag passed through unchanged.
        SubreachCalculator channel = context.getSubreach();
        double velocity = channel.getAverageCelerity();
        double depth = channel.getAverageDepth();
        double interval = channel.getTimeIncrement();
        double bed = getBedRoughness(context);
        return SettlingFormulas.shearStress(velocity, depth, interval, bed, 1000.0, this.limited);
    }

    @Override
    public void writeSummary(PrintWriter out) {
        // Each parameter is printed with format(2), followed by a closing line.
        out.println("     Cohesive Transport Potential: " + this.getMethod());
        out.println("     Cohesive Shear Threshold: " + this.shearThreshold.format(2));
        out.println("     Cohesive Mass Erosion Threshold: " + this.massErosionThreshold.format(2));
        out.println("     Cohesive Erosion Rate: " + this.erosionRate.format(2));
        out.println("     Cohesive Mass Erosion Rate: " +this.massErosionRate.format(2));
        out.println("     End Cohesive Transport:");
    }
    
    @Override
    public void loadRecords(List<ParsedLine> list) {
        // One scratch ParameterValue parses every number with unit system 2, and only its
        // HecDouble reaches the matching setter.
        ParameterValue value = new ParameterValue();
        int n = list.size();
        // Lines already used by another reader are skipped, keys match without regard to case, and
        // each matched line is marked used; unknown keys stay unused for other readers. Reading
        // stops at EndCohesiveTransport, so later records are left alone, and a key that appears
        // twice before it keeps the last value.
        for (int i = 0; i < n; ++i) {
            ParsedLine line = list.get(i);
            if (!line.used) {
                if (line.key.equalsIgnoreCase("CohesiveShearThreshold")) {
                    value.set(line.value, 2);
                    this.setShearThreshold(value.getValue());
                    line.used = true;
                } 
                
                else if (line.key.equalsIgnoreCase("CohesiveMassErosionThreshold")) {
                    value.set(line.value, 2);
                    this.setMassErosionThreshold(value.getValue());
                    line.used = true;
                } 
                
                else if (line.key.equalsIgnoreCase("CohesiveErosionRate")) {
                    line.used = true;
                    value.set(line.value, 2);
                    this.setErosionRate(value.getValue());
                } 
                
                else if (line.key.equalsIgnoreCase("CohesiveMassErosionRate")) {
                    line.used = true;
                    value.set(line.value, 2);
                    this.setMassErosionRate(value.getValue());
                } 
                
                else if (line.key.equalsIgnoreCase("EndCohesiveTransport")) {
                    line.used = true;
                    break;
                }
            } 
        }
        // The setters above call the notify methods, which enable the method, so the flag is
        // cleared once loading ends.
        this.setEnabled(false);
    }

    // Public Methods ///////////////////////////////////////////////////

    public synchronized ParameterValue getShearThreshold() {
        // Callers get a new ParameterValue built from the field rather than the field itself.
        return new ParameterValue(this.shearThreshold);
    }

    public synchronized int setShearThreshold(String value) {
        // Text equal to the current text, ignoring case, returns 0 with no notification; otherwise
        // it is parsed in the project's current unit system, the status from set is returned, and
        // listeners are told even when that status is nonzero.
        if (this.shearThreshold.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int result = 0;
        int units = ProjectDataRegistry.getSettings().getUnitSystem();
        result |= this.shearThreshold.set(value, units);
        this.notifyShearThresholdChanged();
        return result;
    }

    public synchronized int setShearThreshold(HecDouble value) {
        // Same rule for a HecDouble: an equal value returns 0 without notifying, and the value is
        // stored as given with no unit conversion in this method.
        if (this.shearThreshold.getValue().equals(value)) {
            return 0;
        }
        int result = 0;
        result |= this.shearThreshold.set(value);
        this.notifyShearThresholdChanged();
        return result;
    }

    /**
     * The remaining three parameters follow the same getter, short-circuit and notify steps as the
     * shear threshold.
     */
    public synchronized ParameterValue getMassErosionThreshold() {
        return new ParameterValue(this.massErosionThreshold);
    }

    public synchronized int setMassErosionThreshold(String value) {
        if (this.massErosionThreshold.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int result = 0;
        int units = ProjectDataRegistry.getSettings().getUnitSystem();
        result |= this.massErosionThreshold.set(value, units);
        this.notifyMassErosionThresholdChanged();
        return result;
    }

    public synchronized int setMassErosionThreshold(HecDouble value) {
        if (this.massErosionThreshold.getValue().equals(value)) {
            return 0;
        }
        int result = 0;
        result |= this.massErosionThreshold.set(value);
        this.notifyMassErosionThresholdChanged();
        return result;
    }

    public synchronized ParameterValue getErosionRate() {
        return new ParameterValue(this.erosionRate);
    }

    public synchronized int setErosionRate(String value) {
        if (this.erosionRate.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int result = 0;
        int units = ProjectDataRegistry.getSettings().getUnitSystem();
        result |= this.erosionRate.set(value, units);
        this.notifyErosionRateChanged();
        return result;
    }

    public synchronized int setErosionRate(HecDouble value) {
        if (this.erosionRate.getValue().equals(value)) {
            return 0;
        }
        int result = 0;
        result |= this.erosionRate.set(value);
        this.notifyErosionRateChanged();
        return result;
    }

     public synchronized ParameterValue getMassErosionRate() {
        return new ParameterValue(this.massErosionRate);
    }

    public synchronized int setMassErosionRate(String value) {
        if (this.massErosionRate.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int result = 0;
        int units = ProjectDataRegistry.getSettings().getUnitSystem();
        result |= this.massErosionRate.set(value, units);
        this.notifyMassErosionRateChanged();
        return result;
    }

    public synchronized int setMassErosionRate(HecDouble value) {
        if (this.massErosionRate.getValue().equals(value)) {
            return 0;
        }
        int result = 0;
        result |= this.massErosionRate.set(value);
        this.notifyMassErosionRateChanged();
        return result;
    }

    // Private Methods //////////////////////////////////////////////////

    /**
     * when Cohesive Shear Threshold is changed by user
     */
    private void notifyShearThresholdChanged() {
        // Marks the method enabled, then builds one ParameterValue from the field and hands that
        // same object to every segment that is a CohesiveListener; other segments are skipped. The
        // other three notify methods differ only in the parameter and the hook.
        this.setEnabled(true);
        List<?> segments = this.getSegments();
        ParameterValue param = new ParameterValue(this.shearThreshold);
        segments.stream().filter(CohesiveListener.class::isInstance).map(CohesiveListener.class::cast).forEach(
                seg -> {seg.onShearThresholdChanged(param);});
    }

    private void notifyMassErosionThresholdChanged() {
        this.setEnabled(true);
        List<?> segments = this.getSegments();
        ParameterValue param = new ParameterValue(this.massErosionThreshold);
        segments.stream().filter(CohesiveListener.class::isInstance).map(CohesiveListener.class::cast).forEach(
                seg -> {seg.onMassErosionThresholdChanged(param);});
    }

    private void notifyErosionRateChanged() {
        this.setEnabled(true);
        List<?> segments = this.getSegments();
        ParameterValue param = new ParameterValue(this.erosionRate);
        segments.stream().filter(CohesiveListener.class::isInstance).map(CohesiveListener.class::cast).forEach(
                seg -> {seg.onErosionRateChanged(param);});
    }

    private void notifyMassErosionRateChanged() {
        this.setEnabled(true);
        List<?> segments = this.getSegments();
        ParameterValue param = new ParameterValue(this.massErosionRate);
        segments.stream().filter(CohesiveListener.class::isInstance).map(CohesiveListener.class::cast).forEach(
                seg -> {seg.onMassErosionRateChanged(param);});
    }

    /**
     * Tells the cohesive listeners that the parameters changed.
     */
    private void notifyListeners() {
        // Sends no value, only onUpdate to each CohesiveListener segment, after enabling the
        // method.
        this.setEnabled(true);
        List<?> segments = this.getSegments();
        segments.stream().filter(CohesiveListener.class::isInstance).map(CohesiveListener.class::cast).forEach(
                (seg) -> {seg.onUpdate();});
    }

    /*
     * The forms the erosion editor uses.
     */

    public ParameterValue erosionThreshold() {
        // Editor names map as follows: erosion threshold to shear threshold, wasting threshold to
        // mass erosion threshold, wasting rate to mass erosion rate; erosion rate keeps its name.
        return getShearThreshold();
    }

    public ParameterValue erosionRate() {
        return getErosionRate();
    }

    public ParameterValue wastingThreshold() {
        return getMassErosionThreshold();
    }

    public ParameterValue wastingRate() {
        return getMassErosionRate();
    }

    /**
     * Editor setters forward to the String setters, so edits are parsed in the project's unit
     * system and notify listeners.
     */
    public int setErosionThreshold(String value) {
        return setShearThreshold(value);
    }

    public int setWastingThreshold(String value) {
        return setMassErosionThreshold(value);
    }

    public int setWastingRate(String value) {
        return setMassErosionRate(value);
    }

    /*
     * The four parameters under the names the 2-D transport setup hands them to the solver by,
     * in the order the potential holds them: shear threshold, mass erosion threshold, erosion
     * rate, mass erosion rate.
     */

    public ParameterValue getT50() {
        return getShearThreshold();
    }

    public ParameterValue getTc50() {
        return getMassErosionThreshold();
    }

    public ParameterValue getSigma() {
        return getErosionRate();
    }

    public ParameterValue getBed() {
        return getMassErosionRate();
    }

    /**
     * The roughness height of the reach bed, m: the median (50th percentile) grain diameter of
     * the reach's initial bed gradation. Within the grade where the cumulative percentage passes
     * 50, the size is found on the grade's logarithmic size range. A bed with no gradation gives
     * 0, and the shear stress is then 0.
     */
    private double getBedRoughness(DepositionContext context) {
        // Example: fractions 20, 40, 40 give a cumulative 20 after the first grade; the second
        // reaches 60, so within = 100 * (50 - 20) / 40 = 75 and the result is the 75th percentile
        // size of grade 1 divided by 1000. Grades with zero or negative fractions are skipped,
        // only as many grades as both the scale and the array hold are read, and fractions summing
        // under 50 also give 0.
        GradeScale2 scale = context.getGradeScale();
        double[] percents = context.getGradationCurve().getFractions();
        if (scale == null || percents == null) {
            return 0.0;
        }
        int count = Math.min(scale.getCount(), percents.length);
        double cumulative = 0.0;
        for (int i = 0; i < count; i++) {
            double percent = percents[i];
            if (percent <= 0.0) {
                continue;
            }
            if (cumulative + percent >= 50.0) {
                double within = 100.0 * (50.0 - cumulative) / percent;
                // Grain sizes are in mm.
                return scale.getGrade(i).percentileSize(within) / 1000.0;
            }
            cumulative += percent;
        }
        return 0.0;
    }
}
