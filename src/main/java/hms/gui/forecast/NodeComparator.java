/*
 * Orders forecast elements for sorting. An element whose getNoZoneAdjustment is true comes before
 * one that overrides zone adjustment.
 */
package hms.gui.forecast;

import hms.model.blend.ElementBase;
import hms.model.data.DataUtil;

import java.util.Comparator;

public class NodeComparator implements Comparator
{
    final ParameterPanelBase panel;

    protected NodeComparator(ParameterPanelBase owner) {
        panel = owner;
    }

    /**
     * When both have no zone adjustment, the comparison starts at the collated label. Otherwise it
     * starts at the element names from the panel's forecast and then the label. After that, ties
     * fall to category order and then definition index, both compared by subtraction, so only the
     * sign matters. Pairs not caught by the first two checks, such as both overriding, take the
     * name path.
     */
    public int compareNodes(ElementBase a, ElementBase b) {
        if (a.getNoZoneAdjustment() && b.isOverrideZoneAdjustment())
            return -1;
        if (a.isOverrideZoneAdjustment() && b.getNoZoneAdjustment())
            return 1;
        if (a.getNoZoneAdjustment() && b.getNoZoneAdjustment()) {
            int compare = DataUtil.getCollator().compare(a.getLabel(),
                    b.getLabel());
            if (compare == 0) {
                compare = a.getParameter().getMethod().getCategory().getOrder()
                        - b.getParameter().getMethod().getCategory().getOrder();
                if (compare == 0) {
                    compare = a.getParameter().getDefinition().getIndex()
                            - b.getParameter().getDefinition().getIndex();
                }
            }
            return compare;
        }
        String aName = panel.getSimulation().getElementName(a);
        String bName = panel.getSimulation().getElementName(b);
        int compare = DataUtil.getCollator().compare(aName, bName);
        if (compare == 0) {
            compare = DataUtil.getCollator().compare(a.getLabel(), b.getLabel());
            if (compare == 0) {
                compare = a.getParameter().getMethod().getCategory().getOrder() - b.getParameter().getMethod().getCategory().getOrder();
                if (compare == 0) {
                    compare = a.getParameter().getDefinition().getIndex() - b.getParameter().getDefinition().getIndex();
                }
            }
        }
        return compare;
    }

    /**
     * Raw Comparator: any argument that is not an ElementBase throws ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return compareNodes((ElementBase) o1, (ElementBase) o2);
    }
}
