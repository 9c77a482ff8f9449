/*
 * Keeps only element views whose names are in the selected set, removing the rest from the given
 * list in place. The set is held by reference, so later changes to the caller's set change what
 * the filter keeps.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.basin2.ElementView;

import java.util.List;
import java.util.Set;

public class SelectionFilter implements ItemFilter {

    private final Set<String> selectedNames;

    SelectionFilter(SelectionFilterBuilder builder) {
        this.selectedNames = builder.selectedNames;
    }

    public static SelectionFilterBuilder newBuilder() {
        return new SelectionFilterBuilder();
    }

    @Override
    public List<ElementView> filter(List<ElementView> elementViews) {
        elementViews.removeIf(elementView -> !selectedNames.contains(elementView.getName()));
        return elementViews;
    }

    public static String displayName() {
        return Messages.getText("SelectionFilter");
    }

}
