/*
 * Names the exponential loss parameters, each with a file name, a message key for its label and an
 * order index; fromName maps a name read from a file back to a constant, and names it does not
 * know give UNDEFINED.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * This enumeration contains the nine standard
 * exponential decay loss rate method parameter names.
 *
 */
public enum ExponentialParameter implements Descriptor {

	/**
	 * The order index is not the declaration order: it pairs each value with its scale factor as
	 * initial loss 0/1, start coefficient 2/3, ratio 4/5, exponent 6/7 and impervious area 8, so
	 * PRECIP_EXPONENT is declared third yet has index 6.
	 */
	INITIAL_LOSS("Initial Loss", "ExpInitialLossKey",  0),
	INITIAL_LOSS_SF(
			"Initial Loss Scale Factor",
			"ExpInitialLoss_SFKey",
			1),

	PRECIP_EXPONENT(
				"Precip Exponent",
				"ExpPrecipExponentKey",
				6),
	PRECIP_EXPONENT_SF(
				"Precip Exponent Scale Factor",
				"ExpPrecipExponent_SFKey",
			7),

	LOSS_COEFF_RATIO(
				"Loss Coefficient Ratio",
				"ExpLossCoefficientRatioKey",
				4),
	LOSS_COEFF_RATIO_SF(
				"Loss Coefficient Ratio Scale Factor",
				"ExpLossCoefficientRatio_SFKey",
				5),
	START_LOSS_COEFF(
	  			"Start Loss Coefficient",
	  			"ExpStartLossCoefficientKey",
				2),
	START_LOSS_COEFF_SF(
				"Start Loss Coefficient Scale Factor",
				"ExpStartLossCoefficient_SFKey",
				3),
	PERCENT_IMPERVIOUS(
				"Percent Impervious Area",
				"ExpPercentImperviousKey",
				8),

	/**
	 * Used for parameter names that cannot be recognized.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	/** Field _internalName */
	private String _internalName;
	private String _noBlanksName;

	/** Field _displayStringKey */
	private String _displayStringKey;
	private int	_orderIndex;

	/**
	 * Constructor ExponentialParameter.
	 *
	 * @param p_internalName String
	 * @param p_displayStringKey String
	 * @param orderIndex int
	 */
	ExponentialParameter(
		final String p_internalName,
		final String p_displayStringKey,
		final int orderIndex)
	{
		_internalName = p_internalName;
		_displayStringKey = p_displayStringKey;
		_orderIndex = orderIndex;
		// Computed once here so fromName can compare against it without redoing the removal on
		// every lookup.
		_noBlanksName = FileUtil.removeBlanks(_internalName);
	}

	@Override
	public String getKey() {
		return _internalName;
	}

	public String getNoBlanksName() {
		return _noBlanksName;
	}


	@Override
	public int getIndex() {
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean prefix) {
		// With prefix the label is the localized "LEX_Name" text, " - " and the parameter text;
		// without it only the parameter text.
		String s = prefix ? Messages.getString("LEX_Name")+" - " : "";
		return s.concat(Messages.getString(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		// Returns the owning method, EXPONENTIAL, for every constant.
		return LossMethod.EXPONENTIAL;
	}

	public static ExponentialParameter fromName(String name) {
		for(ExponentialParameter ex : values()) {
			// Only the form passed through FileUtil.removeBlanks is compared, ignoring case; the
			// first constant that matches wins.
			if (ex.getNoBlanksName().equalsIgnoreCase(name))
				return ex;
		}
		return ExponentialParameter.UNDEFINED;
	}
;
}
