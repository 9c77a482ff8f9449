/*
 * Keeps only element views whose names belong to the chosen basin, or returns the list unchanged
 * when the basin choice equals the localized all-basins label. The basin model is acquired through
 * its proxy for the lookup and released in a finally block, so the hold ends even if reading the
 * names fails.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.data.ProjectDataRegistry;

import java.util.List;
import java.util.Set;

public class BasinFilter implements ItemFilter {

    private final String basinName;

    BasinFilter(BasinFilterBuilder builder) {
        this.basinName = builder.basinName;
    }

    public static BasinFilterBuilder newBuilder() {
        return new BasinFilterBuilder();
    }

    public List<ElementView> filter(List<ElementView> elementViews) {
        if (basinName.equals(Messages.getText("Filter_AllBasins"))) {
            return elementViews;
        }

        final var basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
        final var basin = basinProxy.acquireModel();
        try {
            // Copying the names into a set makes each removeIf check a hash lookup.
            final Set<String> elementNames = Set.copyOf(basin.getElementNames());
            elementViews.removeIf(elementView -> !elementNames.contains(elementView.getName()));
        } finally {
            basinProxy.release();
        }

        return elementViews;
    }

}
