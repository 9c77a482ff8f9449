package hms.gui.basin;

import hms.model.data.DataUtil;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.selectVariable: it runs
 * later on the event dispatch thread.
 */
class VariableSelectTask implements Runnable {

    final UncertaintyParmPanel owner;
    final String actualName;

    VariableSelectTask(UncertaintyParmPanel owner, String actualName) {
        this.owner = owner;
        this.actualName = actualName;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        if (actualName != null && actualName.length() > 0) {
            String selectedName = (String) owner.variableBox.getSelectedItem();
            if (DataUtil.getCollator().compare(selectedName, actualName) != 0) {
                owner.variableBox.setSelectedItem(actualName);
            }
            owner.variableBox.setOriginalValue(actualName);
        } else {
            owner.variableBox.setSelectedIndex(0);
            owner.variableBox.setOriginalValue((String) owner.variableBox.getSelectedItem());
        }

    }
}
