/*
 * Do-nothing SettingPanel: contributes no rows, is never modified, and ignores apply and dispose.
 */
package hms.gui.basin.editor;

import java.awt.Component;

public class NullPanel extends SettingPanel {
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
