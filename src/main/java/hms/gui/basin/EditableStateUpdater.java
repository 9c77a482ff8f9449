/*
 * Event-thread task that applies the panel's enable rule: the three value fields become enabled
 * and opaque only when the panel's element is present and available at run time and the save
 * permission captured at construction is true, and disabled and transparent otherwise.
 */
package hms.gui.basin;

class EditableStateUpdater implements Runnable {

    final boolean enabled;
    final BasinElementPanel2 panel;

    EditableStateUpdater(BasinElementPanel2 panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if ((this.panel.element != null) && (this.panel.element.isAvailable()) && this.enabled) {
            this.panel.licInitValue.setEnabled(true);
            this.panel.licInitValue.setOpaque(true);
            this.panel.licConstValue.setEnabled(true);
            this.panel.licConstValue.setOpaque(true);
            this.panel.lamImpervValue.setEnabled(true);
            this.panel.lamImpervValue.setOpaque(true);
        } else {
            this.panel.licInitValue.setEnabled(false);
            this.panel.licInitValue.setOpaque(false);
            this.panel.licConstValue.setEnabled(false);
            this.panel.licConstValue.setOpaque(false);
            this.panel.lamImpervValue.setEnabled(false);
            this.panel.lamImpervValue.setOpaque(false);
        }
    }
}
