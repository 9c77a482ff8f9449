package hms.gui.basin;

import hms.model.data.DataUtil;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.updateTargetBox: it runs
 * later on the event dispatch thread.
 */
class TargetSelectTask implements Runnable {

    final UncertaintyParmPanel owner;
    final String checkName;

    TargetSelectTask(UncertaintyParmPanel owner, String checkName) {
        this.owner = owner;
        this.checkName = checkName;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        if (checkName != null && checkName.length() > 0) {
            String selectedName = (String) owner.depVariableCombo.getSelectedItem();
            if (DataUtil.getCollator().compare(selectedName, checkName) != 0) {
                owner.depVariableCombo.setSelectedItem(checkName);
            }
            owner.depVariableCombo.setOriginalValue(checkName);
        } else {
            owner.depVariableCombo.setSelectedIndex(0);
            owner.depVariableCombo.setOriginalValue((String) owner.depVariableCombo.getSelectedItem());
        }

    }
}
