/*
 * Models an ogee-crested reservoir spillway: it holds the spillway's geometry parameters, checks
 * them, reads and writes them as keyed text, and computes discharge. computeFreeFlow converts a
 * pool elevation in metres into head in feet. It interpolates discharge, approach-depth and
 * contraction coefficients from parallel tables keyed by effective head over design head, then
 * stores the effective head that computeSubmergedFlow later uses to cut flow for tailwater.
 * Setters and getters guard the values with the inherited lock. On a real change a setter notifies
 * OgeeSpillwayListener observers after the lock is released.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.R;
import hms.model.Parameter;
import hms.model.basin.Reservoir;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class OgeeSpillway extends AbstractSpillway {
	/**
	 * Design head is the divisor for the effective-head ratio, the approach-depth ratio and the
	 * approach-loss scaling in computeFreeFlow.
	 */
	protected ParameterValue designHead;
	protected ParameterValue apronElevation;
	protected ParameterValue apronWidth;
	/**
	 * The approach loss is multiplied by actual head over design head before it is subtracted, so
	 * the full loss applies only when head equals design head.
	 */
	protected ParameterValue approachLoss;
	/**
	 * Approach depth enters only as its ratio to design head, capped at 1.33; getParameterCount
	 * rejects ratios below 0.07 when design head is positive.
	 */
	protected ParameterValue approachDepth;
	/**
	 * Only TYPE_B and TYPE_C select an abutment coefficient; any other type leaves that
	 * coefficient at zero, so abutments then do not narrow the effective crest.
	 */
	protected AbutmentType abutmentType;
	/**
	 * Read with getIntValue in computeCrestHead, where it multiplies the abutment coefficient.
	 */
	protected ParameterValue abutmentCount;

	/**
	 * Lookup axis for computeFreeFlow: the ratio of effective head to design head. Each of the
	 * next five arrays has the same 14 entries and is indexed in step with this one.
	 */
	protected static final double[] headRatios = new double[] {0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3};
	protected static final double[] dischargeCoefficients = new double[] {3.100, 3.205, 3.320, 3.415, 3.520, 3.617, 3.710, 3.800, 3.880, 3.943, 4.000, 4.045, 4.070, 4.090};
	protected static final double[] exponents = new double[] {0.000, 0.0059, 0.0090, 0.0114, 0.0135, 0.0155, 0.0174, 0.0191, 0.0208, 0.0224, 0.0241, 0.0260, 0.0281, 0.0307};
	protected static final double[] offsetCoefficients = new double[] {0.123, 0.101, 0.082, 0.063, 0.046, 0.034, 0.026, 0.017, 0.009, 0.003, 0.000, -0.006, -0.012, -0.013};
	protected static final double[] abutmentCoefficientsB = new double[] {0.005, 0.030, 0.053, 0.074, 0.092, 0.112, 0.123, 0.137, 0.150, 0.162, 0.174, 0.182, 0.189, 0.194};
	protected static final double[] abutmentCoefficientsC = new double[] {-0.008, 0.023, 0.045, 0.062, 0.074, 0.081, 0.089, 0.093, 0.097, 0.099, 0.100, 0.100, 0.100, 0.100};
	/**
	 * Column axis of wallCoefficientTable: the 14 entries match its column count and are searched
	 * with the clamped downstream ratio hwd.
	 */
	protected static final double[] depthRatios = new double[] {0.0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.85, 0.9};
	/**
	 * Row axis of wallCoefficientTable: the 18 entries match its row count; the first and last
	 * values, 1.07 and 4.5, are the limits computeSubmergedFlow enforces on ha.
	 */
	protected static final double[] heightRatios = new double[] {1.07, 1.1, 1.15, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.9, 2.0, 2.25, 2.5, 3.0, 3.5, 4.0, 4.5};

	/**
	 * Percentage reductions of free flow, indexed [height-ratio row][depth-ratio column];
	 * computeSubmergedFlow interpolates in both directions and multiplies flow by one minus a
	 * hundredth of the result.
	 */
	protected static final double[][] wallCoefficientTable = new double[][] {
			{100.0, 55.0, 36.5, 27.5, 21.0, 18.0, 16.0, 15.0, 15.0, 15.0, 15.0, 15.0, 15.0, 15.0},
			{100.0, 54.0, 35.0, 25.0, 18.0, 15.5, 13.5, 13.0, 13.0, 13.0, 13.0, 13.0, 13.0, 13.0},
			{100.0, 52.0, 33.0, 22.0, 17.0, 13.5, 12.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0},
			{100.0, 49.0, 31.0, 19.5, 15.0, 12.0, 10.5, 8.0, 8.0, 8.0, 8.0, 8.0, 8.0, 8.0},
			{100.0, 45.0, 27.0, 17.5, 13.0, 10.0, 8.0, 5.5, 5.5, 5.5, 5.5, 5.5, 5.5, 5.5},
			{100.0, 42.0, 23.5, 15.5, 11.3, 8.4, 6.1, 3.6, 3.3, 3.3, 3.3, 3.3, 3.3, 3.3},
			{100.0, 40.0, 21.0, 14.0, 9.8, 7.2, 4.3, 2.5, 2.0, 2.0, 2.0, 2.0, 2.0, 2.0},
			{100.0, 39.0, 19.0, 13.5, 9.0, 6.0, 3.7, 1.8, 1.2, 1.1, 1.1, 1.1, 1.1, 1.1},
			{100.0, 38.0, 18.5, 13.0, 8.5, 5.4, 3.3, 1.7, 0.96, 0.9, 0.8, 0.7, 0.7, 0.7},
			{100.0, 38.0, 18.0, 12.5, 8.2, 5.0, 3.1, 1.5, 0.87, 0.75, 0.5, 0.49, 0.49, 0.49},
			{100.0, 37.5, 18.785, 12.45, 8.0, 4.9, 3.0, 1.45, 0.857, 0.525, 0.475, 0.45, 0.445, 0.445},
			{100.0, 39.0, 18.88, 12.21, 8.0, 4.914, 3.02, 1.438, 0.842, 0.515, 0.45, 0.415, 0.41, 0.4},
			{100.0, 40.5, 19.52, 12.63, 8.19, 5.375, 3.333, 1.625, 0.853, 0.562, 0.39, 0.323, 0.31, 0.3},
			{100.0, 43.0, 21.15, 13.44, 8.56, 5.888, 3.82, 1.888, 0.933, 0.6, 0.385, 0.25, 0.22, 0.2},
			{100.0, 53.0, 26.25, 15.0, 9.41, 7.0, 5.123, 2.717, 1.62, 0.86, 0.47, 0.11, 0.03, 0.0},
			{100.0, 58.0, 29.0, 17.0, 11.2, 7.85, 6.08, 3.73, 2.24, 1.27, 0.69, 0.2, 0.0, 0.0},
			{100.0, 60.0, 31.0, 18.3, 12.0, 8.5, 6.66, 4.19, 2.7, 1.65, 0.93, 0.34, 0.0, 0.0},
			{100.0, 60.0, 32.0, 21.0, 13.0, 9.0, 7.0, 4.5, 2.9, 1.8, 1.0, 0.3, 0.0, 0.0}};

	/**
	 * Set by computeFreeFlow. It is in feet inside that method, while computeCrestHead reads it,
	 * and is converted to metres before that method returns. computeSubmergedFlow reads the metric
	 * value, so it relies on computeFreeFlow having run first.
	 */
	protected double effectiveHead;

	/**
	 * Creates every parameter unset in the reservoir's unit system. The abutment count defaults to
	 * 2 and the type starts UNSPECIFIED, which getParameterCount reports until a real type is
	 * chosen.
	 */
	public OgeeSpillway(Reservoir res) {
		super(res);
		int units = res.getUnitSystem();
		designHead = new ParameterValue(R.SPILLWAY_DESIGN_HEAD, units);
		apronElevation = new ParameterValue(R.SPILLWAY_APRON_ELEVATION, units);
		apronWidth = new ParameterValue(R.SPILLWAY_APRON_WIDTH, units);
		approachLoss = new ParameterValue(R.SPILLWAY_APPROACH_LOSS, units);
		approachDepth = new ParameterValue(R.SPILLWAY_APPROACH_DEPTH, units);
		abutmentCount = new ParameterValue(R.SPILLWAY_ABUTMENT_COUNT, units);
		this.abutmentType = AbutmentType.UNSPECIFIED;
		this.abutmentCount.setValue(2.0, 0);
	}

	/**
	 * Duplicates a spillway for another reservoir by wrapping each of the source's values in a new
	 * ParameterValue; the abutment type enum is shared as is.
	 */
	public OgeeSpillway(OgeeSpillway dupsw, Reservoir parentres) {
		super(dupsw, parentres);
		this.designHead = new ParameterValue(dupsw.designHead);
		this.apronElevation = new ParameterValue(dupsw.apronElevation);
		this.apronWidth = new ParameterValue(dupsw.apronWidth);
		this.approachLoss = new ParameterValue(dupsw.approachLoss);
		this.approachDepth = new ParameterValue(dupsw.approachDepth);
		this.abutmentCount = new ParameterValue(dupsw.abutmentCount);
		this.abutmentType = dupsw.abutmentType;
	}

	@Override
	protected void applyTo(Parameter<?> param) {
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Every setter in this class follows the same pattern. It returns 0 without notifying when the
	 * new value matches the current one, and otherwise sets the value and returns whatever
	 * setValue reports. Notification runs in finally after unlock, so listeners never run under
	 * the lock, and it still fires if setValue throws.
	 */
	public int setDesignHead(String dh) {
		boolean changed = false;
		lock.lock();
		try {
			// Compares text case-insensitively against the current value's string form. The new
			// text is parsed in the project's unit system, not the reservoir's.
			if (designHead.toString().compareToIgnoreCase(dh) == 0) {
				return 0;
			}
			changed = true;
			int modelUnits = ProjectDataRegistry.getSettings().getUnitSystem();
			return designHead.setValue(dh, modelUnits);
		} finally {
			lock.unlock();
			if (changed) {
				notifyHeadChanged();
			}
		}
	}

	public int setDesignHead(HecDouble dh) {
		boolean changed = false;
		lock.lock();
		try {
			// This overload compares HecDouble values with equals and stores the value without a
			// unit conversion step; copyFrom and readDetails use it.
			if (designHead.getHecValue().equals(dh)) {
				return 0;
			}
			changed = true;
			return designHead.setValue(dh);
		} finally {
			lock.unlock();
			if (changed) {
				notifyHeadChanged();
			}
		}
	}

	public int setApronElevation(String apron) {
		boolean changed = false;
		lock.lock();
		try {
			if (apronElevation.toString().compareToIgnoreCase(apron) == 0) {
				return 0;
			}
			changed = true;
			int modelUnits = ProjectDataRegistry.getSettings().getUnitSystem();
			return apronElevation.setValue(apron, modelUnits);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApronElevationChanged();
			}
		}
	}

	public int setApronElevation(HecDouble apron) {
		boolean changed = false;
		lock.lock();
		try {
			if (apronElevation.getHecValue().equals(apron)) {
				return 0;
			}
			changed = true;
			return apronElevation.setValue(apron);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApronElevationChanged();
			}
		}
	}

	public int setApronWidth(String width) {
		boolean changed = false;
		lock.lock();
		try {
			if (apronWidth.toString().compareToIgnoreCase(width) == 0) {
				return 0;
			}
			changed = true;
			int modelUnits = ProjectDataRegistry.getSettings().getUnitSystem();
			return apronWidth.setValue(width, modelUnits);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApronWidthChanged();
			}
		}
	}

	public int setApronWidth(HecDouble width) {
		boolean changed = false;
		lock.lock();
		try {
			if (apronWidth.getHecValue().equals(width)) {
				return 0;
			}
			changed = true;
			return apronWidth.setValue(width);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApronWidthChanged();
			}
		}
	}

	public int setApproachDepth(String depth) {
		boolean changed = false;
		lock.lock();
		try {
			if (approachDepth.toString().compareToIgnoreCase(depth) == 0) {
				return 0;
			}
			changed = true;
			int modelUnits = ProjectDataRegistry.getSettings().getUnitSystem();
			return approachDepth.setValue(depth, modelUnits);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApproachDepthChanged();
			}
		}
	}

	public int setApproachDepth(HecDouble depth) {
		boolean changed = false;
		lock.lock();
		try {
			if (approachDepth.getHecValue().equals(depth)) {
				return 0;
			}
			changed = true;
			return approachDepth.setValue(depth);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApproachDepthChanged();
			}
		}
	}

	public int setApproachLoss(String loss) {
		boolean changed = false;
		lock.lock();
		try {
			if (approachLoss.toString().compareToIgnoreCase(loss) == 0) {
				return 0;
			}
			changed = true;
			int modelUnits = ProjectDataRegistry.getSettings().getUnitSystem();
			return approachLoss.setValue(loss, modelUnits);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApproachLossChanged();
			}
		}
	}

	public int setApproachLoss(HecDouble loss) {
		boolean changed = false;
		lock.lock();
		try {
			if (approachLoss.getHecValue().equals(loss)) {
				return 0;
			}
			changed = true;
			return approachLoss.setValue(loss);
		} finally {
			lock.unlock();
			if (changed) {
				notifyApproachLossChanged();
			}
		}
	}

	public int setAbutmentCount(String count) {
		boolean changed = false;
		lock.lock();
		try {
			if (abutmentCount.toString().compareToIgnoreCase(count) == 0) {
				return 0;
			}
			changed = true;
			int modelUnits = ProjectDataRegistry.getSettings().getUnitSystem();
			return abutmentCount.setValue(count, modelUnits);
		} finally {
			lock.unlock();
			if (changed) {
				notifyAbutmentCountChanged();
			}
		}
	}

	public int setAbutmentCount(HecDouble count) {
		boolean changed = false;
		lock.lock();
		try {
			if (abutmentCount.getHecValue().equals(count)) {
				return 0;
			}
			changed = true;
			return abutmentCount.setValue(count);
		} finally {
			lock.unlock();
			if (changed) {
				notifyAbutmentCountChanged();
			}
		}
	}

	/**
	 * The label is mapped with AbutmentType.fromLabel before comparison. Both type setters return
	 * 0 whether or not the type changed.
	 */
	public int setAbutmentType(String abutType) {
		boolean changed = false;
		lock.lock();
		try {
			AbutmentType type = AbutmentType.fromLabel(abutType);
			if (this.abutmentType.equals(type)) {
				return 0;
			}
			changed = true;
			this.abutmentType = type;
			return 0;
		} finally {
			lock.unlock();
			if (changed) {
				notifyAbutmentTypeChanged();
			}
		}
	}

	public int setAbutmentType(AbutmentType abutType) {
		boolean changed = false;
		lock.lock();
		try {
			if (this.abutmentType.equals(abutType)) {
				return 0;
			}
			changed = true;
			this.abutmentType = abutType;
			return 0;
		} finally {
			lock.unlock();
			if (changed) {
				notifyAbutmentTypeChanged();
			}
		}
	}

	@Override
	public synchronized void onStatusChange(int su) {
		super.onStatusChange(su);
		designHead.setUnitSystem(su);
		apronElevation.setUnitSystem(su);
		apronWidth.setUnitSystem(su);
		approachLoss.setUnitSystem(su);
		approachDepth.setUnitSystem(su);
	}

	/**
	 * Each getter takes the lock and returns a new ParameterValue built from the field, so callers
	 * do not hold the field object itself.
	 */
	public ParameterValue getDesignHead() {
		lock.lock();
		try {
			return new ParameterValue(designHead);
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getApronElevation() {
		lock.lock();
		try {
			return new ParameterValue(apronElevation);
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getApronWidth() {
		lock.lock();
		try {
			return new ParameterValue(apronWidth);
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getApproachLoss() {
		lock.lock();
		try {
			return new ParameterValue(approachLoss);
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getApproachDepth() {
		lock.lock();
		try {
			return new ParameterValue(approachDepth);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the enum value itself, since the type is held as an enum rather than a
	 * ParameterValue.
	 */
	public AbutmentType getAbutmentType() {
		lock.lock();
		try {
			return abutmentType;
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getAbutmentCount() {
		lock.lock();
		try {
			return new ParameterValue(abutmentCount);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public StructureType getStructureType() {
		return StructureType.OGEE_SPILLWAY;
	}

	@Override
	public int getParameterCount() {
		int count = 0;
		count += super.getParameterCount();
		// The message fill values are the structure number and the basin element name.
		Object[] fillItems = new Object[2];
		fillItems[0] = Integer.toString(getStructureNumber());
		fillItems[1] = getBasinElement().getName();
		if (!getDesignHead().isSet()) {
			getBasinElement().addMessage(41260, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else if (getDesignHead().validate() != 0) {
			getBasinElement().addMessage(41261, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		if (!getApronElevation().isSet()) {
			getBasinElement().addMessage(41262, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else if (getApronElevation().validate() != 0) {
			getBasinElement().addMessage(41263, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		if (!getApronWidth().isSet()) {
			getBasinElement().addMessage(41264, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else if (getApronWidth().validate() != 0) {
			getBasinElement().addMessage(41265, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		if (!getApproachLoss().isSet()) {
			getBasinElement().addMessage(41266, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else if (getApproachLoss().validate() != 0) {
			getBasinElement().addMessage(41267, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		if (!getApproachDepth().isSet()) {
			getBasinElement().addMessage(41268, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else if (getApproachDepth().validate() != 0) {
			getBasinElement().addMessage(41268, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else if (getDesignHead().doubleValue() > 0.0 && getApproachDepth().doubleValue() / getDesignHead().doubleValue() < 0.07) {
			getBasinElement().addMessage(41270, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		if (!getAbutmentCount().isSet()) {
			getBasinElement().addMessage(41271, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else if (getAbutmentCount().validate() != 0) {
			getBasinElement().addMessage(41272, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		if (getAbutmentType().equals(AbutmentType.UNSPECIFIED)) {
			getBasinElement().addMessage(41273, fillItems, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		return count;
	}

	@Override
	protected double computeFreeFlow(double ti) {
		setFlowRate(0.0);
		double flow = 0.0;
		// Converts ti to feet and subtracts the crest elevation in feet; the coefficient tables
		// and the 1.5-power formula work in feet.
		double headInFeet = ti / 0.3048 - crestElevation.getEnglishValue().value();
		if (!(headInFeet > 0.0)) {
			return getFlowRate();
		}
		double ck1 = 0.0;
		double ck2 = 0.0;
		double ck3 = 0.0;
		boolean foundVals = true;
		// For example, head 4 ft, loss 0.2 ft and design head 5 ft give 4 - 0.2*4/5 = 3.84 ft of
		// effective head, a ratio of 0.768.
		effectiveHead = headInFeet - approachLoss.getEnglishValue().value() * headInFeet / designHead.getEnglishValue().value();
		double ratioHDd = effectiveHead / designHead.getEnglishValue().value();
		int arrSize = headRatios.length;
		// At or beyond the last ratio, 1.3, the last table entries are used unchanged, so there is
		// no extrapolation above the table.
		if (!(ratioHDd < headRatios[arrSize - 1])) {
			double coef = dischargeCoefficients[arrSize - 1];
			Double expp = exponents[arrSize - 1];
			double ratioHDa = approachDepth.getEnglishValue().value() / designHead.getEnglishValue().value();
			if (ratioHDa > 1.33) {
				ratioHDa = 1.33;
			}
			// The discharge coefficient is scaled by the approach-depth ratio raised to the
			// interpolated exponent.
			ck1 = coef * Math.pow(ratioHDa, expp);
			ck3 = offsetCoefficients[arrSize - 1];
			if (abutmentType.equals(AbutmentType.TYPE_B)) {
				ck2 = abutmentCoefficientsB[arrSize - 1];
			} else if (abutmentType.equals(AbutmentType.TYPE_C)) {
				ck2 = abutmentCoefficientsC[arrSize - 1];
			}
		} else {
			// Finds the first i with ratio <= headRatios[i] and interpolates linearly between
			// entries i-1 and i. For ratio 0.768, i is 8, the fraction is 0.68, and the
			// coefficient is 3.800 + 0.68*0.080 = 3.8544.
			for (int i = 1; i < arrSize; ++i) {
				if (ratioHDd <= headRatios[i]) {
					double interFraction = (ratioHDd - headRatios[i - 1]) / (headRatios[i] - headRatios[i - 1]);
					double coef = (dischargeCoefficients[i] - dischargeCoefficients[i - 1]) * interFraction
							+ dischargeCoefficients[i - 1];
					double expp = (exponents[i] - exponents[i - 1]) * interFraction + exponents[i - 1];
					double ratioHDa = approachDepth.getEnglishValue().value() / designHead.getEnglishValue().value();
					if (ratioHDa > 1.33) {
						ratioHDa = 1.33;
					}
					ck1 = coef * Math.pow(ratioHDa, expp);
					ck3 = (offsetCoefficients[i] - offsetCoefficients[i - 1]) * interFraction + offsetCoefficients[i - 1];
					if (abutmentType.equals(AbutmentType.TYPE_B)) {
						ck2 = (abutmentCoefficientsB[i] - abutmentCoefficientsB[i - 1]) * interFraction + abutmentCoefficientsB[i - 1];
					} else if (abutmentType.equals(AbutmentType.TYPE_C)) {
						ck2 = (abutmentCoefficientsC[i] - abutmentCoefficientsC[i - 1]) * interFraction + abutmentCoefficientsC[i - 1];
					}
					break;
				}
			}
		}
		// computeCrestHead must run while effectiveHead is still in feet, because it subtracts
		// that head times the contraction coefficients from widths in feet.
		double B = computeCrestHead(ck3, ck2);
		if (foundVals) {
			// Weir equation in feet, giving cubic feet per second, then converted to cubic metres
			// per second by the constant factor.
			flow = ck1 * B * Math.pow(effectiveHead, 1.5);
			flow *= 0.028316846592000004;
			setFlowRate(flow);
			// effectiveHead is converted to metres here; computeSubmergedFlow uses it against
			// metric elevations.
			effectiveHead *= 0.3048;
			doubleContainer doubleHolder = new doubleContainer();
			doubleHolder.value = flow;
			// The metric flow is passed through computeValue, and what that call leaves in the
			// holder becomes the final flow rate.
			computeValue(ti, doubleHolder);
			setFlowRate(doubleHolder.value);
		}
		return getFlowRate();
	}

	/**
	 * Returns the effective crest width in feet. When gates exist, the gate widths times their
	 * counts replace the crest length. That width is reduced by effectiveHead times twice the pier
	 * coefficient per interior pier (gate count minus one) plus the abutment coefficient per
	 * abutment.
	 */
	private double computeCrestHead(double ck3, double ck2) {
		double knownGatedWidth = 0.0;
		int prevNumGates = 0;
		double B = 0.0;
		int gsize = gates.size();
		SpillwayGate g = null;
		if (gsize > 0) {
			for (int i = 0; i < gsize; ++i) {
				g = gates.get(i);
				int theseGates = g.getNumberGates().getIntValue();
				knownGatedWidth += (double) theseGates * g.getGateWidth().getEnglishValue().value();
				prevNumGates += theseGates;
			}
		}
		int gates = 0;
		// With no gates the pier term is zero and only abutments narrow the crest. For example,
		// crest length 100 ft, head 5 ft, 2 abutments and coefficient 0.1 give 100 - 5*(2*0.1) =
		// 99 ft.
		if (prevNumGates > 0) {
			gates = prevNumGates - 1;
			B = knownGatedWidth;
		} else {
			B = crestLength.getEnglishValue().value();
		}
		B -= effectiveHead * (2 * gates * ck3 + abutmentCount.getIntValue() * ck2);
		// The effective width never exceeds the crest length; this can happen when negative
		// coefficients widen it or total gate width is larger.
		if (B > crestLength.getEnglishValue().value()) {
			B = crestLength.getEnglishValue().value();
		}

		return B;
	}

	@Override
	public synchronized void copyFrom(BasinElement be) {
		if (!(be instanceof OgeeSpillway)) {
			return;
		}
		super.copyFrom(be);
		OgeeSpillway ogeeBe = (OgeeSpillway)be;
		setDesignHead(ogeeBe.getDesignHead().getHecValue());
		setApronElevation(ogeeBe.getApronElevation().getHecValue());
		setApronWidth(ogeeBe.getApronWidth().getHecValue());
		setApproachDepth(ogeeBe.getApproachDepth().getHecValue());
		setApproachLoss(ogeeBe.getApproachLoss().getHecValue());
		setAbutmentType(ogeeBe.getAbutmentType());
		setAbutmentCount(ogeeBe.getAbutmentCount().getHecValue());
	}

	@Override
	public synchronized void writeDetails(PrintWriter pw) {
		super.writeDetails(pw);
		pw.println("     Spillway Design Head: " + designHead.format(2));
		pw.println("     Spillway Apron Elevation: " + apronElevation.format(2));
		pw.println("     Spillway Apron Width: " + apronWidth.format(2));
		pw.println("     Spillway Approach Depth: " + approachDepth.format(2));
		pw.println("     Spillway Approach Loss: " + approachLoss.format(2));
		pw.println("     Number of Spillway Abutments: " + abutmentCount.format(2));
		pw.println("     Spillway Abutment Type: " + abutmentType.toString());
		pw.println("     End Spillway:");
	}

	@Override
	public void readDetails(List<ParsedLine> linesNotRead) {
		super.readDetails(linesNotRead);
		// One holder is reused for every numeric key; each value is parsed with unit code 2 and
		// then passed to the matching HecDouble setter.
		ParameterValue pv = new ParameterValue();
		int unUsed = linesNotRead.size();
		for (int i = 0; i < unUsed; ++i) {
			ParsedLine pl = linesNotRead.get(i);
			if (!pl.used) {
				if (pl.key.compareToIgnoreCase("spillwaycrestlength") == 0) {
					// Crest length and elevation are inherited from the superclass but are also
					// accepted here.
					pv.setValue(pl.value, 2);
					setCrestLength(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("spillwaycrestelevation") == 0) {
					pv.setValue(pl.value, 2);
					setCrestElevation(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("spillwaydesignhead") == 0) {
					pv.setValue(pl.value, 2);
					setDesignHead(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("spillwayapronelevation") == 0) {
					pv.setValue(pl.value, 2);
					setApronElevation(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("spillwayapronwidth") == 0) {
					pv.setValue(pl.value, 2);
					setApronWidth(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("spillwayapproachdepth") == 0) {
					pv.setValue(pl.value, 2);
					setApproachDepth(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("spillwayapproachloss") == 0) {
					pv.setValue(pl.value, 2);
					setApproachLoss(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("NumberofSpillwayAbutments") == 0) {
					pv.setValue(pl.value, 2);
					setAbutmentCount(pv.getHecValue());
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("spillwayabutmenttype") == 0) {
					setAbutmentType(pl.value);
					pl.used = true;
				} else if (pl.key.compareToIgnoreCase("endSpillway") == 0) {
					pl.used = true;
					break;
				} else if (pl.key.compareToIgnoreCase("end") == 0) {
					pl.used = true;
				}
			}
		}
	}

	@Override
	protected double computeSubmergedFlow(double tWaterElev) {
		int asize;
		// The negative of the largest float value is passed straight back instead of being treated
		// as an elevation.
		if (tWaterElev == -3.4028234663852886E38) {
			return -3.4028234663852886E38;
		}
		double hd = tWaterElev - apronElevation.getMetricValue().value();
		if (hd < 0.0) {
			return getMinimumValue();
		}
		// hw is the effective-head line minus tailwater; it is floored at 0.001 to keep the ratios
		// positive when tailwater reaches that line.
		double hw = effectiveHead + crestElevation.getMetricValue().value() - tWaterElev;
		if (hw < 0.001) {
			hw = 0.001;
		}
		// hwd and ha are clamped to the last axis values, 0.9 and 4.5, so the searches below stay
		// inside the table; ha below the first axis value, 1.07, gets no reduction.
		double hwd = hw / effectiveHead;
		double ha = (hw + hd) / effectiveHead;
		if (hwd > 0.9) {
			hwd = 0.9;
		}
		if (ha > 4.5) {
			ha = 4.5;
		}
		if (ha < 1.07) {
			return getMinimumValue();
		}
		asize = depthRatios.length;
		// Each search stops at the first index whose axis value is at least the ratio, starting
		// from 1 so that index - 1 is always valid.
		int i = 1;
		while (i < asize && !(depthRatios[i] >= hwd)) {
			++i;
		}
		int j = 1;
		asize = heightRatios.length;
		while (j < asize && !(heightRatios[j] >= ha)) {
			++j;
		}
		// Bilinear interpolation: first across depth columns in rows j and j-1, then between those
		// rows by height ratio. For example, hwd 0.5 and ha 2.0 both land on exact axis values and
		// select row 11, column 8, which is 0.842.
		double a1 = (hwd - depthRatios[i - 1]) / (depthRatios[i] - depthRatios[i - 1]);
		double factor1 = a1 * (wallCoefficientTable[j][i] - wallCoefficientTable[j][i - 1]) + wallCoefficientTable[j][i - 1];
		double factor2 = a1 * (wallCoefficientTable[j - 1][i] - wallCoefficientTable[j - 1][i - 1]) + wallCoefficientTable[j - 1][i - 1];
		double factor = (ha - heightRatios[j - 1]) / (heightRatios[j] - heightRatios[j - 1]) * (factor1 - factor2)
				+ factor2;
		// The interpolated value is a percentage. With 0.842 the factor is 1 - 0.00842 = 0.99158
		// of the minimum value.
		factor = 1.0 - 0.01 * factor;
		double flow = factor * getMinimumValue();
		return flow;
	}

	/**
	 * Every notify method first marks the structure changed, then copies the listener list under
	 * its monitor so listeners may be added or removed during callbacks. It wraps the current
	 * value in a new ParameterValue and calls only listeners that are OgeeSpillwayListener
	 * instances.
	 */
	protected void notifyHeadChanged() {
		notifyChanged();
		List<StructureObserver> lstnrs;
		synchronized (listeners) {
			lstnrs = new ArrayList<StructureObserver>(listeners);
		}
		ParameterValue tclone = new ParameterValue(designHead);
		lstnrs.stream().filter(OgeeSpillwayListener.class::isInstance).map(OgeeSpillwayListener.class::cast)
				.forEach(t -> t.onDesignHeadChanged(tclone));
	}

	protected void notifyApproachDepthChanged() {
		notifyChanged();
		List<StructureObserver> lstnrs;
		synchronized (listeners) {
			lstnrs = new ArrayList<StructureObserver>(listeners);
		}
		ParameterValue tclone = new ParameterValue(approachDepth);
		lstnrs.stream().filter(OgeeSpillwayListener.class::isInstance).map(OgeeSpillwayListener.class::cast)
				.forEach(t -> t.onApproachDepthChanged(tclone));
	}

	protected void notifyApproachLossChanged() {
		notifyChanged();
		List<StructureObserver> lstnrs;
		synchronized (listeners) {
			lstnrs = new ArrayList<StructureObserver>(listeners);
		}
		ParameterValue tclone = new ParameterValue(approachLoss);
		lstnrs.stream().filter(OgeeSpillwayListener.class::isInstance).map(OgeeSpillwayListener.class::cast)
				.forEach(t -> t.onApproachLossChanged(tclone));
	}

	protected void notifyAbutmentCountChanged() {
		notifyChanged();
		List<StructureObserver> lstnrs;
		synchronized (listeners) {
			lstnrs = new ArrayList<StructureObserver>(listeners);
		}
		ParameterValue tclone = new ParameterValue(abutmentCount);
		lstnrs.stream().filter(OgeeSpillwayListener.class::isInstance).map(OgeeSpillwayListener.class::cast)
				.forEach(t -> t.onAbutmentCountChanged(tclone));
	}

	protected void notifyAbutmentTypeChanged() {
		notifyChanged();
		List<StructureObserver> lstnrs;
		synchronized (listeners) {
			lstnrs = new ArrayList<StructureObserver>(listeners);
		}
		// The enum value is passed as is, since there is no ParameterValue to wrap for the type.
		AbutmentType tClone = abutmentType;
		lstnrs.stream().filter(OgeeSpillwayListener.class::isInstance).map(OgeeSpillwayListener.class::cast)
				.forEach(t -> t.onAbutmentTypeChanged(tClone));
	}

	protected void notifyApronElevationChanged() {
		notifyChanged();
		List<StructureObserver> lstnrs;
		synchronized (listeners) {
			lstnrs = new ArrayList<StructureObserver>(listeners);
		}
		ParameterValue tclone = new ParameterValue(apronElevation);
		lstnrs.stream().filter(OgeeSpillwayListener.class::isInstance).map(OgeeSpillwayListener.class::cast)
				.forEach(t -> t.onApronElevationChanged(tclone));
	}

	protected void notifyApronWidthChanged() {
		notifyChanged();
		List<StructureObserver> lstnrs;
		synchronized (listeners) {
			lstnrs = new ArrayList<StructureObserver>(listeners);
		}
		ParameterValue tclone = new ParameterValue(apronWidth);
		lstnrs.stream().filter(OgeeSpillwayListener.class::isInstance).map(OgeeSpillwayListener.class::cast)
				.forEach(t -> t.onApronWidthChanged(tclone));
	}

	public static Parameter<?> createUnset(String string, int showUnits) {
		return null;
	}

}
