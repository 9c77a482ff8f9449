/*
 * Do-nothing SedimentClassPanel: it contributes no rows, is never modified, and its apply and
 * dispose do nothing.
 */
package hms.gui.basin.editor;

import java.awt.Component;

public class NullSubPanel extends SedimentClassPanel {
    @Override
    public void dispose() {
    }

    @Override
    public Component[] getComponents() {
        return new Component[0];
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }
}
