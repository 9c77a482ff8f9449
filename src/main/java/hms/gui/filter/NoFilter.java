/*
 * Leaves element views as they are, returning the same list without copying or changing it.
 * displayName supplies its localized label, and since the constructor is package-private,
 * NoFilterBuilder.build is how code outside the package creates one.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.basin2.ElementView;

import java.util.List;

public class NoFilter implements ItemFilter {

    NoFilter() {
    }

    public static NoFilterBuilder newBuilder() {
        return new NoFilterBuilder();
    }

    @Override
    public List<ElementView> filter(List<ElementView> elementViews) {
        return elementViews;
    }

    public static String displayName() {
        return Messages.getText("NoFilter");
    }
}
