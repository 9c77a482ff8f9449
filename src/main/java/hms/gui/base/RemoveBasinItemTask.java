/*
 * Removes the first entry equal to the given name under DataUtil's name comparator, and
 * removeBasinName queues it on the Swing event thread. A name that is not in the list leaves the
 * list unchanged.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class RemoveBasinItemTask implements Runnable {

    final String basinName;

    final BasinManagerDialog owner;

    RemoveBasinItemTask(BasinManagerDialog owner, String basinName) {
        this.owner = owner;
        this.basinName = basinName;
    }

    @Override
    public void run() {
        DefaultListModel<String> model
                = (DefaultListModel<String>) owner.basinList.getModel();
        int size = model.getSize();
        for (int i = 0; i < size; ++i) {
            String s = model.getElementAt(i);
            if (DataUtil.getNameComparator().equals(s, basinName)) {
                // With the selection cleared, the dialog's valueChanged keeps the item buttons
                // disabled until another entry is selected.
                owner.basinList.clearSelection();
                model.remove(i);
                break;
            }
        }
    }

}
