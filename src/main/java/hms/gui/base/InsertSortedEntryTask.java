package hms.gui.base;

import javax.swing.DefaultListModel;

import hms.model.data.DataUtil;

/**
 * Inserts name before the first entry that compares greater, which keeps an already sorted list
 * sorted.
 */
class InsertSortedEntryTask implements Runnable {
    final String name;
    final GridDataDialog owner;
    /**
     * Create an instance that points to the owning dialog and the string
     * to insert into the list.
     * 
     * @param winObj - the dialog to which this task is a part
     * @param nameStr - the string to insert into the list
     */
    InsertSortedEntryTask(GridDataDialog winObj, String nameStr) {
        owner = winObj;
        name = nameStr;
    }
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        DefaultListModel<String> dataModel = (
                        DefaultListModel<String>) owner.list.getModel();
        int size = dataModel.getSize();
        // The one-element branch has the same result as the loop: for [b], inserting a gives [a,
        // b] and inserting c gives [b, c].
        if (size == 0) {
            dataModel.addElement(name);
        } else if (size == 1) {
            String id = (String)dataModel.get(0);
            if (DataUtil.getStringHelper()
                    .compare(id, name) < 0) {
                dataModel.add(1, name);
            } else {
                dataModel.add(0, name);
            }
        } else {
            boolean added = false;
            for (int index = 0; index < size; index++) {
                String id = (String) dataModel.get(index);
                if (DataUtil.getStringHelper()
                        .compare(id, name) > 0) {
                    dataModel.add(index, name);
                    added = true;
                    break;
                }
            }
            // When no entry is greater, name goes at the end; an equal name lands after the
            // entries equal to it.
            if (!added) {
                dataModel.addElement(name);
            }
        }
    }
}
