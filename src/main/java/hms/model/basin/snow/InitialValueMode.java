/*
 * Lists the three ways initial values can be supplied, each pairing an internal label with a
 * display string looked up from the message resources. DEFAULT_VALUE is the only inactive choice
 * and the fallback for both lookups.
 */
package hms.model.basin.snow;

import hms.Messages;
import hms.model.Choice;

public enum InitialValueMode implements Choice
{
    INITIAL_GRID("Initial Grid", Messages.getMessage("GridTempIndex_InitialValues_Grids")),
    CONSTANT_VALUE("Constant Value", Messages.getMessage("GridTempIndex_InitialValues_Constant")),
    DEFAULT_VALUE("Default Value", Messages.getMessage("GridTempIndex_InitialValues_Defaults")),;

    private final String displayString;
    private final String internalString;

    /**
     * Arguments arrive internal first and display second, matching the order in the constant
     * declarations.
     */
    private InitialValueMode(String internal, String display)
    {
        this.displayString = display;
        this.internalString = internal;
    }

    @Override
    public String getLabel()
    {
        return internalString;
    }

    public String getDisplayString()
    {
        return displayString;
    }

    @Override
    public boolean isActive()
    {
        return (this != InitialValueMode.DEFAULT_VALUE);
    }

    /**
     * Matching ignores case; a string that matches no choice, or null, returns DEFAULT_VALUE
     * instead of failing.
     */
    public static InitialValueMode fromDisplayString(String s)
    {
        for (InitialValueMode value : InitialValueMode.values()) {
            if (value.getDisplayString().equalsIgnoreCase(s)) {
                return value;
            }
        }
        return InitialValueMode.DEFAULT_VALUE;
    }

    public static InitialValueMode fromInternalString(String s)
    {
        for (InitialValueMode value : InitialValueMode.values()) {
            if (value.getLabel().equalsIgnoreCase(s)) {
                return value;
            }
        }
        return InitialValueMode.DEFAULT_VALUE;
    }
}
