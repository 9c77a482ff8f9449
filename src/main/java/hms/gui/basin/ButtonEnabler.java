/*
 * Applies the enable state of a SedGradePanel's gage and grade combo boxes and their chooser
 * buttons, as a task that updateEnabled(false) posts to the Swing event thread. The flag holds
 * whether the basin model permitted saving when the task was created.
 */
package hms.gui.basin;

class ButtonEnabler implements Runnable {

    final boolean flag;
    final SedGradePanel owner;

    ButtonEnabler(SedGradePanel sedgradepanel, boolean flag1) {
        super();
        owner = sedgradepanel;
        flag = flag1;
    }

    @Override
    public void run() {
        // When saving is permitted, each combo and its button are enabled only if the list holds
        // more than its leading None entry; otherwise all four controls are disabled.
        if (flag) {
            // A size of 1 means only the None entry is listed, e.g. when no sediment gages exist,
            // so there is nothing to choose.
            if (owner.gageCombo.getModel().getSize() < 2) {
                owner.gageCombo.setEnabled(false);
                owner.gageButton.setEnabled(false);
            } else {
                owner.gageCombo.setEnabled(true);
                owner.gageButton.setEnabled(true);
            }
            if (owner.gradeCombo.getModel().getSize() < 2) {
                owner.gradeCombo.setEnabled(false);
                owner.gradeButton.setEnabled(false);
            } else {
                owner.gradeCombo.setEnabled(true);
                owner.gradeButton.setEnabled(true);
            }
        } else {
            owner.gageCombo.setEnabled(false);
            owner.gageButton.setEnabled(false);
            owner.gradeCombo.setEnabled(false);
            owner.gradeButton.setEnabled(false);
        }
    }
}
