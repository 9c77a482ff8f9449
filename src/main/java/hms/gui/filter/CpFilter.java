/*
 * Narrows element views to one basin and, optionally, to a chosen element plus everything upstream
 * of it. With the all-basins label the list is returned untouched. Otherwise the basin model is
 * held through its proxy while a BasinFilter removes elements of other basins and the upstream set
 * is built, and the model is released in finally. The all-CPs label skips the upstream step.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentOrderComparator;
import hms.model.data.ProjectDataRegistry;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class CpFilter implements ItemFilter {

    private final String basinName;
    private final String elementName;

    CpFilter(CpFilterBuilder builder) {
        this.basinName = builder.basinName;
        // The builder's cpName is stored as the element to trace upstream from.
        this.elementName = builder.cpName;
    }

    public static CpFilterBuilder newBuilder() {
        return new CpFilterBuilder();
    }

    public List<ElementView> filter(List<ElementView> elementViews) {
        if (basinName.equals(Messages.getText("Filter_AllBasins"))) {
            return elementViews;
        }

        final var basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
        final var basin = basinProxy.acquireModel();
        try {
            // BasinFilter acquires and releases its own proxy for the same basin name, nested
            // inside this method's hold.
            BasinFilter
                    .newBuilder()
                    .setBasinName(basinName)
                    .build()
                    .filter(elementViews);

            if (!elementName.equals(Messages.getText("Filter_AllCPs"))) {
                final var element = basin.findElementByName(elementName);
                // For example, choosing element X whose collectUpstream returns A and B keeps only
                // views named X, A or B among those that passed the basin filter.
                final var samePrecedences = new TreeSet<BasinElement2>(new ComponentOrderComparator(element.getModel()));
                samePrecedences.add(element);
                samePrecedences.addAll(element.collectUpstream());
                final Set<String> elementNames = samePrecedences.stream()
                        .map(Identifiable::getName)
                        .collect(Collectors.toSet());
                elementViews.removeIf(elementView -> !elementNames.contains(elementView.getName()));
            }
        } finally {
            basinProxy.release();
        }
        return elementViews;
    }

    public static String displayName() {
        return Messages.getText("CpFilter");
    }

}
