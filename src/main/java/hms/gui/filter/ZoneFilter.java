/*
 * Narrows element views to one basin, then optionally to the members of a zone configuration, then
 * to the members of one zone in it. The builder's element name is the zone configuration name. The
 * proxy is released in finally, and the model is acquired only after the BasinFilter pass.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.data.ProjectDataRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZoneFilter implements ItemFilter {

    private final String basinName;
    private final String elementName;
    private final String zoneName;

    ZoneFilter(ZoneFilterBuilder builder) {
        this.basinName = builder.basinName;
        this.elementName = builder.elementName;
        this.zoneName = builder.zoneName;
    }

    public static ZoneFilterBuilder newBuilder() {
        return new ZoneFilterBuilder();
    }

    public List<ElementView> filter(List<ElementView> elementViews) {
        if (basinName.equals(Messages.getText("Filter_AllBasins"))) {
            return elementViews;
        }

        final var basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);

        try {
            BasinFilter
                    .newBuilder()
                    .setBasinName(basinName)
                    .build()
                    .filter(elementViews);

            final var basin = basinProxy.acquireModel();
            if (!elementName.equals(Messages.getText("Filter_AllZCs"))) {
                // Union of the elements of every zone in the configuration; an element listed in
                // several zones appears once.
                final Set<String> elementNames = new HashSet<>();
                basin.findZoneConfiguration(elementName).getZones()
                        .forEach(zone -> elementNames.addAll(zone.getElements()));
                elementViews.removeIf(elementView -> !elementNames.contains(elementView.getName()));
            }
            if (!zoneName.equals(Messages.getText("Filter_AllZones"))) {
                // Example: a configuration with zone Z1 holding A and B and zone Z2 holding C.
                // Choosing Z1 first keeps A, B and C, then keeps only A and B.
                final Set<String> elementsInZone = new HashSet<>(basin.findZoneConfiguration(elementName).getElementByName(zoneName).getElements());
                elementViews.removeIf(elementView -> !elementsInZone.contains(elementView.getName()));
            }
        } finally {
            basinProxy.release();
        }

        return elementViews;
    }

    public static String displayName() {
        return Messages.getText("ZoneFilter");
    }

}
