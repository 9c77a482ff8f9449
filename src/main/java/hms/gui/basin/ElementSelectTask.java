package hms.gui.basin;

import hms.model.data.DataUtil;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.selectElement: it runs
 * later on the event dispatch thread.
 */
class ElementSelectTask implements Runnable {

    final UncertaintyParmPanel owner;
    final String actualName;

    ElementSelectTask(UncertaintyParmPanel owner, String actualName) {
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
            String selectedName = (String) owner.elementBox.getSelectedItem();
            // A collator-equal item counts as already selected and is not set again. The
            // original value is recorded either way.
            if (DataUtil.getCollator().compare(selectedName, actualName) != 0) {
                owner.elementBox.setSelectedItem(actualName);
            }
            owner.elementBox.setOriginalValue(actualName);
        } else {
            owner.elementBox.setSelectedIndex(0);
            owner.elementBox.setOriginalValue((String) owner.elementBox.getSelectedItem());
        }

    }
}
