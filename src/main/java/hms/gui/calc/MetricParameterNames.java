/*
 * Supplies the localized metric names of the calculator's characteristic parameters: 17 for
 * subbasins and 4 for reaches. Each call looks the names up through Messages again, so they follow
 * the current localization, and instances come only from the create factory.
 */
package hms.gui.calc;

import hms.Messages;
import hms.model.project.ElementType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class MetricParameterNames implements ParameterNameSource {

    private MetricParameterNames(){}

    /**
     * Protected factory used by UnitAwareParameterNames when the unit system is not US customary.
     */
    protected static MetricParameterNames create(){
        return new MetricParameterNames();
    }

    /**
     * @param type the element type
     * @return The localized metric parameter names for that element type, or an empty set.
     */
    @Override
    public Set<String> parameterNamesFor(ElementType type) {
        // A fresh LinkedHashSet keeps the listed order for display and may be modified by the
        // caller; calling equals on the type throws NullPointerException if it is null.
        if (type.equals(ElementType.SUBBASIN)) return new LinkedHashSet<>(Arrays.asList(
                Messages.get("SubbasinAreaSqKm"),
                Messages.get("LongestFlowpathLengthKm"),
                Messages.get("LongestFlowpathSlope"),
                Messages.get("LongestFlowpathSlopeMPerKm"),
                Messages.get("CentroidalFlowpathLengthKm") ,
                Messages.get("CentroidalFlowpathSlope"),
                Messages.get("CentroidalFlowpathSlopeMPerKm"),
                Messages.get("TenEightyFiveFlowpathLengthKm") ,
                Messages.get("TenEightyFiveFlowpathSlope"),
                Messages.get("TenEightyFiveFlowpathSlopeMPerKm"),
                Messages.get("BasinSlope"),
                Messages.get("BasinSlopeMPerKm"),
                Messages.get("BasinReliefM"),
                Messages.get("DrainageDensityKmPerKm2"),
                Messages.get("ElongationRatio"),
                Messages.get("ReliefRatio"),
                Messages.get("ReliefRatioMPerKm")
        ));
        if (type.equals(ElementType.REACH)) return new LinkedHashSet<>(Arrays.asList(
                Messages.get("ReachLengthKm"),
                Messages.get("ReachSlope"),
                Messages.get("ReachSlopeMPerKm"),
                Messages.get("ReachReliefM")
        ));
        // Any other element type gets the immutable empty set, so callers must not add to it.
        return Collections.emptySet();
    }

    @Override
    public Set<String> allParameterNames() {
        // A HashSet drops the per-type order; text that appears in both lists is kept once.
        Set<String> allNames = new HashSet<>();
        allNames.addAll(parameterNamesFor(ElementType.SUBBASIN));
        allNames.addAll(parameterNamesFor(ElementType.REACH));
        return allNames;
    }
}
