/*
 * Sets the panel's compute button icon; refreshIcon chooses the icon from the current compute
 * specification and posts this task with invokeLater.
 */
package hms.gui;

import javax.swing.Icon;

class ComputeIconUpdater implements Runnable {
    final ComputeSpecificationPanel panel;
    final Icon icon;

    ComputeIconUpdater(final ComputeSpecificationPanel panel, final Icon todoIcon) {
        this.panel = panel;
        this.icon = todoIcon;
    }

    @Override
    public void run() {
        panel.computeButton.setIcon(icon);
    }
}
