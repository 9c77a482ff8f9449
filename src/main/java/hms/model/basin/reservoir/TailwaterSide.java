/*
 * Identifies the main or auxiliary tailwater. Each side keeps message keys for its label and
 * tooltip, which are resolved through Messages on every call rather than stored as text, and
 * OutflowControlType uses the side to pick its display key.
 */
package hms.model.basin.reservoir;

import hms.Messages;

/**
 * The tailwater, main or auxiliary, that a tailwater method applies to.
 */
public enum TailwaterSide {
    /**
     * Main tailwater
     */
    MAIN(
            "ElementReservoir_Tailwater_Method_L",
            "ElementReservoir_Tailwater_Method_TT"
    ),
    /**
     * Auxiliary tailwater
     */
    AUXILIARY(
            "ElementReservoir_AuxTailwater_Method_L",
            "ElementReservoir_AuxTailwater_Method_TT"
    );

    private final String label;
    private final String tooltip;

    TailwaterSide(String label, String tooltip) {
        this.label = label;
        this.tooltip = tooltip;
    }

    public String getLabel() {
        return Messages.getText(label);
    }

    public String getTooltip() {
        return Messages.getText(tooltip);
    }
}
