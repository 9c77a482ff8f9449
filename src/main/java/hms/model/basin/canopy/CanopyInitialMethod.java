/*
 * Names the two ways the initial canopy storage can be given, each carrying a localized display
 * string, and maps a display string back to its constant.
 */
package hms.model.basin.canopy;

import hms.Messages;

public enum CanopyInitialMethod {

   PERCENT(Messages.get("CSM_Canopy_Initial_Method_Percent")),
   DEPTH(Messages.get("CSM_Canopy_Initial_Method_Depth"));

    private final String displayString;

    CanopyInitialMethod( String displayString ) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return this.displayString;
    }

    public static CanopyInitialMethod fromDisplayString( String text ) {
        for (CanopyInitialMethod x : CanopyInitialMethod.values()) {
            if (x.getDisplayString().equalsIgnoreCase(text)) {
                return x;
            }
        }
        // Text that matches no display string, null included, falls back to PERCENT instead of
        // failing.
        return PERCENT;
    }
}
