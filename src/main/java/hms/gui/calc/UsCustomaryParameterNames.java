/*
 * Supplies the localized US customary names of the calculator's characteristic parameters: 17 for
 * subbasins and 4 for reaches, matching the metric list entry for entry with miles and feet in
 * place of kilometres and metres. Names are looked up through Messages on each call, and instances
 * come only from the create factory.
 */
package hms.gui.calc;

import hms.Messages;
import hms.model.project.ElementType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UsCustomaryParameterNames implements ParameterNameSource {

    private UsCustomaryParameterNames(){}

    /**
     * Protected factory used by UnitAwareParameterNames when the unit system equals the US
     * customary instance.
     */
    protected static UsCustomaryParameterNames create(){
        return new UsCustomaryParameterNames();
    }

    /**
     * @param type the element type
     * @return The localized US customary parameter names for that element type, or an empty set.
     */
    @Override
    public Set<String> parameterNamesFor(ElementType type) {
        // Returns a fresh LinkedHashSet in listed order that callers may modify; keys without a
        // unit, such as BasinSlope and ElongationRatio, are the same keys the metric list uses.
        if (type.equals(ElementType.SUBBASIN)) return new LinkedHashSet<>(Arrays.asList(
                Messages.get("SubbasinAreaSqMi"),
                Messages.get("LongestFlowpathLengthMi"),
                Messages.get("LongestFlowpathSlope"),
                Messages.get("LongestFlowpathSlopeFtPerMi"),
                Messages.get("CentroidalFlowpathLengthMi") ,
                Messages.get("CentroidalFlowpathSlope"),
                Messages.get("CentroidalFlowpathSlopeFtPerMi"),
                Messages.get("TenEightyFiveFlowpathLengthMi") ,
                Messages.get("TenEightyFiveFlowpathSlope"),
                Messages.get("TenEightyFiveFlowpathSlopeFtPerMi"),
                Messages.get("BasinSlope"),
                Messages.get("BasinSlopeFtPerMi"),
                Messages.get("BasinReliefFt"),
                Messages.get("DrainageDensityMiPerMi2"),
                Messages.get("ElongationRatio"),
                Messages.get("ReliefRatio"),
                Messages.get("ReliefRatioFtPerMi")
        ));
        if (type.equals(ElementType.REACH)) return new LinkedHashSet<>(Arrays.asList(
                Messages.get("ReachLengthMi"),
                Messages.get("ReachSlope"),
                Messages.get("ReachSlopeFtPerMi"),
                Messages.get("ReachReliefFt")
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
