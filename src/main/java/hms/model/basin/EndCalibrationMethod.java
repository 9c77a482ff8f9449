package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Apply the current calibration value to the downstream method.
 *
 */
public class EndCalibrationMethod extends CalibrationVariable {

	public EndCalibrationMethod(ComputationPoint computationPoint) {
		super(computationPoint);
	}

	/**
	 * @see hms.model.basin.CalibrationVariable#getTargetType()
	 */
	@Override
	public TargetType getTargetType() {
		return TargetType.METHOD;
	}

	/**
	 * Compute the function value at the terminal method of the link.
	 *
	 * @param value the parameter value
	 * @return status: 0 had no error, <0 had compute error
	 */
	@Override
	public int computeValue(HecDouble value) {
		// Stays 0 when the computation point has no child elements.
		int ret = 0;

		ComputationPoint cp = getComputationPoint();
		ParameterValue targetValue = getCurrentValue();
		// The current value is updated first, so it holds the new value even if a child later
		// reports an error.
		targetValue.setValue(value);

		HecDouble hd = new HecDouble(targetValue.getValue());

		for (BasinElement2 base : cp.getChildElements()) {
			int status = base.setParameterValue(getSetting(), hd);
			if (ret >= 0) {
				ret = status;
			}
		}
		return ret;
	}

	/**
	 * No default value for this method... return null.
	 */
	@Override
	public ParameterValue getDefaultValue() {
		// Callers must cope with null, as this method has no default.
		return null;
	}

	/**
	 * @see hms.model.basin.CalibrationVariable#writeDetails(PrintWriter)
	 */
	@Override
	public void writeDetails(PrintWriter writer) {
		super.writeDetails(writer);
		writer.println("     End Calibration Variable:");
	}

	/**
	 * Parse the parameters of the current table object from the given list of parsed lines.
	 *
	 * @param parms
	 */
	@Override
	public void readProperties(List<ParsedLine> parms) {
		super.readProperties(parms);
		for (ParsedLine line : parms) {
			// Only the first unused matching line is marked used; later duplicates stay unused for
			// other readers.
			if (!line.used && line.key.equalsIgnoreCase("EndCalibrationVariable")) {
				line.used = true;
				break;			// only need the first instance.
			}
		}
	}
}
