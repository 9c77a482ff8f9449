/*
 * Event-thread task that rebuilds the unit text of all three parameter labels from the panel's
 * current element, then invalidates, validates and repaints the panel so the layout takes the new
 * label widths.
 */
package hms.gui.basin;

class InitialLabelRefresher implements Runnable {

    final BasinElementPanel2 panel;

    InitialLabelRefresher(BasinElementPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        String str = hms.Messages.getText("LIC_Init_L");
        // Units are shown only for a present and available element; otherwise each label ends in "
        // ()".
        if ((this.panel.element != null) && (this.panel.element.isAvailable())) {
            str = str.concat(
                    " ("
                    + ((this.panel.element).getInitialLoss()).getUnits()
                    + ")"
            );
        } else {
            str = str.concat(" ()");
        }
        this.panel.licInitField.setLabelText(str);

        str = hms.Messages.getText("LIC_Const_L");
        if ((this.panel.element != null) && (this.panel.element.isAvailable())) {
            str = str.concat(
                    " ("
                    + ((this.panel.element).getConstantRate()).getUnits()
                    + ")"
            );
        } else {
            str = str.concat(" ()");
        }
        this.panel.licConstField.setLabelText(str);

        str = hms.Messages.getText("LAM_Imperv_L");
        if ((this.panel.element != null) && (this.panel.element.isAvailable())) {
            str = str.concat(
                    " ("
                    + ((this.panel.element).getImperviousness()).getUnits()
                    + ")"
            );
        } else {
            str = str.concat(" ()");
        }
        this.panel.lamImpervField.setLabelText(str);

        this.panel.invalidate();
        this.panel.validate();
        this.panel.repaint();
    }
}
