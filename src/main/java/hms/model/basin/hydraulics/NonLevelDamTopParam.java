/*
 * Names the dam-top parameters, each with an internal key, a display-label message key and an
 * order index. It also converts the overflow coefficient between metric and English units through
 * the square root of 0.3048, the metres in a foot.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum NonLevelDamTopParam implements Descriptor, LapseRateMetMethod {

	OVERFLOW_COEFFICIENT("Overflow Coefficient", "NonLevelCoefficientKey", 0),
	UNDEFINED("Undefined", "", -1);
	
    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

     NonLevelDamTopParam(String key, String value, int index) {
        this._internalName = key;
        this._displayStringKey = value;
        this._orderIndex = index;
        this._noBlanksName = FileUtil.removeSpaces(key);
    }

    @Override
    public String getKey() {
        return _internalName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * When isBaseName is true, the label is prefixed with the structure type's display name and a
     * dash; the rest comes from the message table.
     */
    @Override
    public String getLabel(boolean isBaseName) {
        String s;
        if (isBaseName) {
            s = (new StringBuilder()).append(getUnit().getDisplayName()).append(" - ").toString();
        } else {
            s = "";
        }
        return s.concat(Messages.getText(_displayStringKey));
    }
    
    @Override
    public ModelMethod getUnit(){
    	return StructureType.NON_LEVEL_DAM_TOP;
    }

	/**
	 * Only an SI overflow coefficient is converted: for example, 1.0 divided by sqrt(0.3048),
	 * about 0.552, gives about 1.811. Any other input returns a value with only its format set.
	 */
	@Override
	public HecDouble toEnglish(ParameterValue param) {
		HecDouble hd = new HecDouble(param.getFormat());
		if (param.getUnitSystem() == 2 && param.getDescriptor().equals(NonLevelDamTopParam.OVERFLOW_COEFFICIENT)) {
			final double value = param.getValue().value();
			final int precision = param.getFormat().precision();
			hd.set((value / Math.sqrt(0.3048)), precision);
		}

		return hd;
	}

	/**
	 * This is the inverse of toEnglish: an English coefficient is multiplied by about 0.552,
	 * rounded to the format's precision.
	 */
	@Override
	public HecDouble toSi(ParameterValue param) {
		HecDouble hd = new HecDouble(param.getFormat());
		if (param.getUnitSystem() == 1 && param.getDescriptor().equals(NonLevelDamTopParam.OVERFLOW_COEFFICIENT)) {
			final double value = param.getValue().value();
			final int precision = param.getFormat().precision();
			hd.set((value * Math.sqrt(0.3048)), precision);
		}

		return hd;
	}
}
