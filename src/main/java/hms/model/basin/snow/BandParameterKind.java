/*
 * Names the two per-band parameters of the banded energy-budget snow method, each with an internal
 * key, a message key for its label and an order index. Labels come from Messages, optionally
 * prefixed, and every constant reports SnowMethod.ENERGY_BUDGET as its unit. toEnglish and toSi
 * rescale only lapse-rate values between unit systems 2 and 1; any other parameter comes back at
 * its stored value.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum BandParameterKind implements Descriptor, LapseRateMetMethod {

    /**
     * Order indexes put LAPSE_RATE (0) ahead of INDEX_PRECIP (1); UNDEFINED takes -1.
     */
    INDEX_PRECIP("Index Precipitation", "BandedEnergyBudgetSnow_IndexPrecip", 1),
    LAPSE_RATE("Lapse Rate", "BandedEnergyBudgetSnow_LapseRate", 0),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    /**
     * Private initializer for the enum constant.
     *
     * @param internalName     the internal name associated with the parameter
     * @param localizationName the localization name associated with the parameter
     * @param orderIndex       the order index of the parameter
     */
    BandParameterKind(String internalName, String localizationName, int orderIndex) {
        this._internalName = internalName;
        this._displayStringKey = localizationName;
        this._orderIndex = orderIndex;
        this._noBlanksName = FileUtil.removeSpaces(internalName);
    }

    /*
     * (non-Javadoc)
     * @see hms.model.Descriptor#getKey()
     */
    public String getKey() {
        return this._internalName;
    }

    public int getIndex() {
        return this._orderIndex;
    }

    /*
     * (non-Javadoc)
     * @see hms.model.Descriptor#getLabel(boolean)
     */
    public String getLabel(boolean withPrefix) {
        String prefix = "";

        if (withPrefix) {
            // With the prefix the label reads as the EB_Name text, a spaced dash, then this
            // constant's own text.
            prefix = Messages.getText("EB_Name") + " - ";
        }

        return prefix.concat(Messages.getText(this._displayStringKey));
    }

    /*
     * (non-Javadoc)
     * @see hms.model.Descriptor#getUnit()
     */
    public ModelMethod getUnit() {
        return SnowMethod.ENERGY_BUDGET;
    }

    /**
     * Override toString(), returning the internal name
     *
     * @return string representation
     */
    public String toString() {
        return _internalName;
    }

    public HecDouble toEnglish(ParameterValue value) {

        HecDouble result = new HecDouble(value.asHecDouble());
        // A value already in system 1 is returned as a new HecDouble built from it, for any
        // parameter.
        if (value.getUnitSystem() == 1) {
            return result;
        }

        // The test is on the value's own parameter, so calling this on either constant converts a
        // lapse rate the same way.
        if (value.getParameter().equals(LAPSE_RATE)) {
            double temp = value.asHecDouble().value();
            int precision = value.asHecDouble().precision();
            if (value.getUnitSystem() == 2) {
                // Multiplies by 1.8 × 0.3048 = 0.54864 and keeps the precision: 6.5 becomes about
                // 3.566.
                result.set((temp * 1.8d * 0.3048d), precision);
            }
        }
        return result;
    }

    public HecDouble toSi(ParameterValue value) {

        HecDouble result = new HecDouble(value.asHecDouble());
        if (value.getUnitSystem() == 2) {
            return result;
        }

        if (value.getParameter().equals(LAPSE_RATE)) {
            double temp = value.asHecDouble().value();
            int precision = value.asHecDouble().precision();
            if (value.getUnitSystem() == 1) {
                // The inverse step: 3.566 / 0.3048 × 5/9 gives back about 6.5, at the original
                // precision.
                result.set((temp / 0.3048d * (5.0d / 9.0d)), precision);
            }
        }
        return result;

    }
}
