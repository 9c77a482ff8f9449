package hms.gui.basin;

import hms.model.data.DataUtil;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.selectIndependentElement: it runs
 * later on the event dispatch thread.
 */
class CombinationSelectTask implements Runnable {

    final UncertaintyParmPanel owner;
    final String checkName;

    CombinationSelectTask(UncertaintyParmPanel owner, String checkName) {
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
            String selectedName = (String) owner.dependentElementBox.getSelectedItem();
            if (DataUtil.getCollator().compare(selectedName, checkName) != 0) {
                owner.dependentElementBox.setSelectedItem(checkName);
            }
            owner.dependentElementBox.setOriginalValue(checkName);
        } else {
            // With no target name, the first entry, the none entry, is selected.
            owner.dependentElementBox.setSelectedIndex(0);
            owner.dependentElementBox.setOriginalValue((String) owner.dependentElementBox.getSelectedItem());
        }

    }
}
