package hms.model.basin.channelloss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum ChannelLossParameter implements Descriptor {
    /**
     * Channel loss as a fraction of flow
     */
    LOSS_FRACTION("Channel Loss Fraction", "ChannelLossFractionKey", 0),
    /**
     * Channel loss as volume per time
     */
    LOSS_RATE("Channel Loss Flow Rate", "ChannelLossFlowRateKey", 1),
    /**
     * Reserved value for missing channel loss parameters
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    ChannelLossParameter(final String name, final String description, final int index) {
        this._internalName = name;
        this._displayStringKey = description;
        this._orderIndex = index;
        // Spaces are removed once here. fromNoBlanksName matches file keys against this form.
        this._noBlanksName = FileUtil.removeSpaces(name);
    }

    /**
     * Return the name used for this parameter internally to the application
     */
    @Override
    public String getKey() {
        return this._internalName;
    }

    /**
     * @return Parameter name without embedded spaces.
     */
    public String getNoBlanksName() {
        return this._noBlanksName;
    }

    /**
     * Return the order in which to store this parameter relative to others in the same type of object
     */
    @Override
    public int getIndex() {
        return this._orderIndex;
    }

    /**
     * Return the name used for this parameter in messages displayed to the user
     */
    @Override
    public String getLabel(final boolean usePrefix) {
        // The prefix uses the same message key as the display name of BasinFlag.CONSTANT.
        final String prefix = usePrefix ? Messages.getText("HCC_Name") + " - " : "";
        return prefix.concat(Messages.getText(this._displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        // Every constant, UNDEFINED included, reports CONSTANT.
        return BasinFlag.CONSTANT;
    }

    /**
     * Matching ignores case. An unknown key gives UNDEFINED, which callers' switches send to their
     * default branch.
     */
    public static ChannelLossParameter fromNoBlanksName(final String name) {
        for (final ChannelLossParameter type : ChannelLossParameter.values()) {
            if (type.getNoBlanksName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;
}
