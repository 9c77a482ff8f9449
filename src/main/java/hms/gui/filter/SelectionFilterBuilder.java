/*
 * Collects the names for a SelectionFilter; setSelectedNames, filter and withElementNames all
 * store the set the same way.
 */
package hms.gui.filter;

import java.util.Set;

public class SelectionFilterBuilder {
    Set<String> selectedNames;

    public SelectionFilterBuilder setSelectedNames(Set<String> selectedNames) {
        this.selectedNames = selectedNames;
        return this;
    }

    public SelectionFilterBuilder filter(Set<String> selectedNames) {
        return setSelectedNames(selectedNames);
    }

    public SelectionFilterBuilder withElementNames(Set<String> selectedNames) {
        return setSelectedNames(selectedNames);
    }

    /**
     * Returns null rather than a filter when no names are set or the set is empty, so callers must
     * check the result before calling filter.
     */
    public SelectionFilter build() {
        if (this.selectedNames == null || this.selectedNames.isEmpty()) {
            return null;
        }
        return new SelectionFilter(this);
    }
}
