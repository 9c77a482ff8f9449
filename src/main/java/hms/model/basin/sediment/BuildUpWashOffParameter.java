/*
 * Enumerates the build-up/wash-off erosion parameters, each with a name, a Messages key for its
 * label and a fixed order index, and converts a ParameterValue between unit systems. toEnglish and
 * toSi test the value's own descriptor, not this constant, so any constant can convert any value.
 * Only curb density, the two solids amounts and the wash-off coefficient are rescaled; every other
 * descriptor comes back as an unchanged copy. fromNoBlanksName maps a stored key back to a
 * constant and falls back to UNDEFINED.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.util.FileUtil;
import hms.model.Descriptor;
import hms.model.ModelMethod;

public enum BuildUpWashOffParameter implements Descriptor, LapseRateMetMethod {

  CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "BUWO_ConcentrationExponent", 11),
  CURB_DENSITY("Curb Density", "BUWO_CurbDensity", 1),
  HALF_BUILD_UP_TIME("Half Build-Up Time", "BUWO_HalfBuildUpTime", 2),
  INITIAL_SOLIDS("Initial Solids", "BUWO_InitialSolids", 4),
  INITIAL_TIME("Initial Time", "BUWO_InitialTime", 3),
  MAXIMUM_SOLIDS("Maximum Solids Build-Up", "BUWO_MaximumSolids", 5),
  PERCENT_OF_DIRECT_RUNOFF("Percent Of Direct Runoff", "BUWO_PercentDirectRunoff", 6),
  SWEEP_EFFICIENCY("Sweeping Efficiency", "BUWO_SweepEfficiency", 7),
  SWEEP_INTERVAL("Sweep Interval", "BUWO_SweepInterval", 8),
  SWEEP_PERCENT("Sweeping Percent", "BUWO_SweepPercent", 9),
  WASH_OFF_COEFFICIENT("Wash-Off Coefficient", "BUWO_WashOffCoefficient", 10),
  GRADATION_CURVE("Gradation Curve Name", "BUWO_GradationCurve", 12),
  UNDEFINED("Undefined", "Undefined", -1);

  /**
   * First constructor argument; getKey returns it, and fromNoBlanksName matches it after
   * FileUtil.removeBlanks.
   */
  private final String internalName;
  private final String noBlanksName;
  private final String displayStringKey;
  /**
   * Order position, independent of the ordinal: the twelve real parameters use 1 to 12 once each,
   * with INITIAL_SOLIDS at 4 and INITIAL_TIME at 3, the reverse of their declaration order.
   * UNDEFINED uses -1.
   */
  private final int orderIndex;

  BuildUpWashOffParameter(String name, String label, int idx) {
    this.internalName = name;
    this.displayStringKey = label;
    this.orderIndex = idx;
    noBlanksName = FileUtil.removeBlanks(name);
  }

  @Override
  public String getKey() {
    return internalName;
  }

  @Override
  public int getIndex() {
    return orderIndex;
  }

  @Override
  public String getLabel(boolean qualified) {
    // The qualified form puts the erosion method's display name first, as '<method name> -
    // <label>'; the unqualified form is only the Messages text for the label key.
    return qualified ? this.getUnit().getDisplayName() + " - " + Messages.getString(this.displayStringKey) : Messages
            .getString(this.displayStringKey);
  }

  @Override
  public ModelMethod getUnit() {
    return ErosionMethodType.BUILD_UP_WASH_OFF;
  }

  /**
   * Matches the blank-free name without regard to case; a key that matches no constant, including
   * null, yields UNDEFINED rather than an exception.
   */
  public static BuildUpWashOffParameter fromNoBlanksName(String key) {
    for (BuildUpWashOffParameter m : BuildUpWashOffParameter.values()) {
      if (m.noBlanksName.equalsIgnoreCase(key)) return m;

    }
    return UNDEFINED;
  }

  @Override
  public HecDouble toEnglish(ParameterValue pv) {
    HecDouble v = new HecDouble(pv.getValue());
    // Only values held in unit system 2 are converted; any other value returns as the copy made
    // above.
    if (pv.getUnitSystem() == 2) {
      double value = pv.getValue().value();
      int precision = pv.getValue().precision();
      Descriptor descriptor = pv.getDescriptor();
      if (descriptor == CURB_DENSITY) {
        // Each scale is a ratio of two HecDataConversion factors, and precision drops by one
        // digit; toSi raises it by one and uses the same code pairs reversed.
        value *= HecDataConversion.conversionFactor(100, 200) / HecDataConversion.conversionFactor(111, 211);
        precision--;
      } else if (descriptor == MAXIMUM_SOLIDS || descriptor == INITIAL_SOLIDS) {
        value *= HecDataConversion.conversionFactor(170, 270) / HecDataConversion.conversionFactor(103, 203);
        precision--;
      } else if (descriptor == WASH_OFF_COEFFICIENT) {
        // The wash-off coefficient divides by a single factor instead of multiplying by a ratio.
        value = value / HecDataConversion.conversionFactor(101, 201);
        precision--;
      }
      v.set(value, precision);
    }
    return v;
  }

  @Override
  public HecDouble toSi(ParameterValue pv) {
    HecDouble v = new HecDouble(pv.getValue());

    // Mirrors toEnglish: it acts only on unit system 1, and each factor's codes are reversed.
    if (pv.getUnitSystem() == 1) {
      double value = pv.getValue().value();
      int precision = pv.getValue().precision();
      Descriptor descriptor =  pv.getDescriptor();
      if (descriptor == CURB_DENSITY) {
        value *= HecDataConversion.conversionFactor(200, 100) / HecDataConversion.conversionFactor(211, 111);
        precision++;
      } else if (descriptor == MAXIMUM_SOLIDS || descriptor == INITIAL_SOLIDS) {
        value *= HecDataConversion.conversionFactor(270, 170) / HecDataConversion.conversionFactor(203, 103);
        precision++;
      } else if (descriptor == WASH_OFF_COEFFICIENT) {
        value = value / HecDataConversion.conversionFactor(201, 101);
        precision++;
      }
      v.set(value, precision);
    }
    return v;
  }
}
