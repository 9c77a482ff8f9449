/*
 * Filters element views down to those with one exact name, unless either the basin choice or the
 * element choice equals its localized "all" label; in that case the list comes back untouched. The
 * basin name is used only for that check. Filtering removes from the given list in place and
 * returns the same list, so the list must support removal.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.basin2.ElementView;

import java.util.List;

public class BasinElementFilter implements ItemFilter {

    /**
     * Both labels are looked up once, when the class is initialized.
     */
    private static final String BASIN_FILTER_ALL_LABEL = Messages.getText("Filter_AllBasins");
    private static final String ELEMENT_FILTER_ALL_LABEL = Messages.getText("Filter_AllBasinElements");

    private final String basinName;
    private final String elementName;

    BasinElementFilter(BasinElementFilterBuilder builder) {
        this.basinName = builder.basinName;
        this.elementName = builder.elementName;
    }

    public static BasinElementFilterBuilder newBuilder() {
        return new BasinElementFilterBuilder();
    }

    public List<ElementView> filter(List<ElementView> elementViews) {
        if (basinName.equals(BASIN_FILTER_ALL_LABEL) || elementName.equals(ELEMENT_FILTER_ALL_LABEL)) {
            return elementViews;
        }
        elementViews.removeIf(elementView -> !elementView.getName().equals(elementName));
        return elementViews;
    }

    public static String displayName() {
        return Messages.getText("BasinElementFilter");
    }

}
