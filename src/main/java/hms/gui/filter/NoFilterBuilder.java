/*
 * Creates a NoFilter; it takes no settings.
 */
package hms.gui.filter;

public class NoFilterBuilder {

    public NoFilter build() {
        return new NoFilter();
    }
}
