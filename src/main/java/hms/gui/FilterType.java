package hms.gui;

import hms.Messages;

/**
 * The kinds of element filter a filter panel offers; each shows as its localized name, which the
 * panels compare against the same message keys.
 */
public enum FilterType {
    NONE("NoFilter"),
    BASIN("BasinFilter"),
    COMPUTATION_POINT("CpFilter"),
    ZONE("ZoneFilter");

    private final String key;

    FilterType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Messages.getText(key);
    }
}
