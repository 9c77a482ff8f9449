package hms.model.basin.channelloss;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

/**
 * Channel loss methods. toString gives the internal name used in lookups; the display name comes
 * from message text.
 */
public enum BasinFlag implements ModelMethod {

    /**
     * Constant channel loss#
     */
    CONSTANT("Constant", "HCC_Name", 2),
    /**
     * No channel loss#
     */
    NONE("None", "HCN_Name", 1),
    /**
     * Percolation channel loss#
     */
    PERCOLATION("Percolation", "HPL_Name", 3),
    /**
     * Unspecified channel loss#
     */
    UNSPECIFIED("Unspecified", "UnspecifiedChannelLossKey", 0);

    BasinFlag(String whichName, String whichDisplay, int whichNumber) {
        _internalName = whichName;
        _displayStringKey = whichDisplay;
        _methodNumber = whichNumber;
    }

    /**
     * Return the name used for this object internally to the application
     */
    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Return the BasinFlag for the specified internal name.
     *
     * @param name Basin flag name.
     * @return Specified channel loss method flag or UNSPECIFIED if not found.
     */
    public static BasinFlag fromInternalName(String name) {
        // Matching ignores case. A null or unknown name gives UNSPECIFIED rather than an
        // exception.
        BasinFlag[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].toString().equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Return the BasinFlag for the specified display name.
     *
     * @param displayName Display name for this object.
     * @return Specified channel loss method flag or UNSPECIFIED if not found.
     */
    public static BasinFlag fromDisplayName(String displayName) {
        // Compares against localized text, so the result depends on the loaded messages. No match
        // gives UNSPECIFIED.
        BasinFlag[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getDisplayName().equalsIgnoreCase(displayName)) {
                return values[i];
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Return the name used for this object in messages displayed to the user
     */
    @Override
    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    /**
     * Return a collection of selectable options as a vector of strings.
     *
     * @return a vector of the method names
     */
    public static Vector<String> getSelectableNames() {
        // The result never includes UNSPECIFIED. NONE comes first and the rest follow in collator
        // order.
        Vector<String> items = new Vector<String>(values().length);
        // get all except NONE and UNSPECIFIED
        EnumSet<BasinFlag> all = EnumSet.complementOf(EnumSet.of(NONE,UNSPECIFIED));
        for (BasinFlag f : all) {
            items.add(f.getDisplayName());
        }
        if (!ProjectDataRegistry.isLoaded()) {
        }
        Collections.sort(items, DataUtil.getCollator());
        // NONE is inserted after sorting so that it always stays at index 0.
        items.add(0, NONE.getDisplayName());
        return items;
    }

    /* (non-Javadoc)
     * @see hms.model.ModelMethod#getCategory()
     */
    @Override
    public MethodCategory getCategory() {
        return MethodCategory.CHANNEL_LOSS_GAIN;
    }

    /**
     * Factory method to create a parameter for one of the channel loss methods.
     *
     * @param method Channel loss method.
     * @param owner  Parameter type name.
     * @param period Setting passed to the new parameter.
     * @return Specified ReachFlowEvent parameter.
     */
    public static Parameter<?> createParameterForMethod(final BasinFlag method, final String owner, final int period) {
        // NONE yields null because it has no parameters. UNSPECIFIED throws
        // IllegalArgumentException.
        Parameter<?> result = null;
        switch (method) {
            case PERCOLATION:
                result = PercolationChannelLoss.createParameter(owner, period);
                break;
            case CONSTANT:
                result = ConstantChannelLoss.createParameter(owner, period);
                break;
            case NONE:
                break;
            default:
                throw new IllegalArgumentException("method = " + method.toString());
        }
        return result;
    }

    private String _internalName;
    private String _displayStringKey;
    private int _methodNumber;
}
