/*
 * Lists the tailwater methods of a reservoir. Each constant holds a fixed internal name, which
 * toString and fromName use, and two message keys that Messages turns into display text for the
 * main or auxiliary tailwater. fromName compares internal names and falls back to UNKNOWN.
 * findMatching compares the localized display text of either side and falls back to NONE. The two
 * lookups therefore differ in both what they match and their default.
 */
package hms.model.basin.reservoir;

import hms.Messages;

import java.util.Arrays;

public enum OutflowControlType {
    FIXED_STAGE(
            "Fixed Stage",
            "ElementReservoir_Tailwater_Method_FixedStage",
            "ElementReservoir_AuxTailwater_Method_FixedStage"
    ), NONE(
            "None",
            "ElementReservoir_Tailwater_Method_AssumeNone",
            "ElementReservoir_AuxTailwater_Method_AssumeNone"
    ), OUTFLOW(
            "Outflow",
            "ElementReservoir_Tailwater_Method_ReservoirOutflow",
            "ElementReservoir_AuxTailwater_Method_ReservoirOutflow"

    ), SPECIFIED_STAGE(
            "Specified Stage",
            "ElementReservoir_Tailwater_Method_Specified",
            "ElementReservoir_AuxTailwater_Method_Specified"
    ), TOTAL_DS_FLOW(
            "Total Downstream Flow",
            "ElementReservoir_Tailwater_Method_DownstreamOutflow",
            "ElementReservoir_AuxTailwater_Method_DownstreamOutflow"
    ), UNKNOWN(
            "Unknown",
            "",
            ""
    );

    private final String internalName;
    private final String displayKeyMain;
    private final String displayKeyAux;

    OutflowControlType(String internalName, String displayKeyMain, String displayKeyAux) {
        this.internalName = internalName;
        this.displayKeyMain = displayKeyMain;
        this.displayKeyAux = displayKeyAux;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Matching ignores case, so "fixed stage" gives FIXED_STAGE; a null or unrecognized name gives
     * UNKNOWN, because equalsIgnoreCase is false for both.
     */
    public static OutflowControlType fromName(String name) {
        return Arrays.stream(values())
                .filter(v -> v.toString().equalsIgnoreCase(name))
                .findFirst()
                .orElse(UNKNOWN);
    }

    /**
     * True when the name equals, ignoring case, the localized text for either side, so one name
     * serves both tailwaters.
     */
    private boolean matchesName(String name) {
        return getDisplayName(TailwaterSide.MAIN).equalsIgnoreCase(name)
                || getDisplayName(TailwaterSide.AUXILIARY).equalsIgnoreCase(name);
    }

    public String getDisplayName(TailwaterSide side) {
        return side == TailwaterSide.MAIN
                ? Messages.getText(displayKeyMain)
                : Messages.getText(displayKeyAux);
    }

    public String labelFor(TailwaterSide side) {
        return getDisplayName(side);
    }

    public String forSide(TailwaterSide side) {
        return getDisplayName(side);
    }

    /**
     * The fallback is NONE rather than UNKNOWN, so text that matches no display name is read as no
     * tailwater method.
     */
    public static OutflowControlType findMatching(String name) {
        return Arrays.stream(values())
                .filter(v -> v.matchesName(name))
                .findFirst()
                .orElse(NONE);
    }

    /**
     * Both OUTFLOW and TOTAL_DS_FLOW count as downstream-flow methods.
     */
    public boolean isDownstreamFlow(){
        return TOTAL_DS_FLOW.equals(this) || OUTFLOW.equals(this);
    }

    public boolean isSpecifiedStage() {
        return this.equals(SPECIFIED_STAGE);
    }

    public boolean isFixedStage() {
        return this.equals(FIXED_STAGE);
    }
}
