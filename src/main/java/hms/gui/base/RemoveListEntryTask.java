package hms.gui.base;

import javax.swing.DefaultListModel;

import hms.model.data.DataUtil;

/**
 * Removes the first entry equal to name from the owner's list model; it does nothing if there is
 * no such entry.
 */
class RemoveListEntryTask implements Runnable {
    final String name;
    final GridDataDialog owner;
    /**
     * Create an instance that copies a string.
     * 
     * @param winObj - the dialog to which this task is a part
     * @param nameStr - the string to remove from the list
     */
    RemoveListEntryTask(GridDataDialog winObj, String nameStr) {
        owner = winObj;
        name = nameStr;
    }
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        DefaultListModel<String> dataModel = 
                        (DefaultListModel<String>) owner.list.getModel();
        int size = dataModel.getSize();
        for (int index = 0; index < size; index++) {
            String id = dataModel.getElementAt(index);
            if (DataUtil.getStringHelper().equals(id, name)) {
                // The selection is cleared before removing, so listeners never see a selection
                // index that points past the shrunken list.
                owner.list.clearSelection();
                dataModel.remove(index);
                break;
            }
        }
    }
}
