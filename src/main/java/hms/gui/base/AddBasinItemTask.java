/*
 * Inserts one name into BasinManagerDialog's list at its sorted place under DataUtil's name
 * comparator, so a list that is already sorted stays sorted; addBasinName queues it on the Swing
 * event thread.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class AddBasinItemTask implements Runnable {

    final String basinName;

    final BasinManagerDialog owner;

    AddBasinItemTask(BasinManagerDialog owner, String basinName) {
        this.owner = owner;
        this.basinName = basinName;
    }

    @Override
    public void run() {
        DefaultListModel<String> model = (DefaultListModel<String>) owner.basinList.getModel();
        int size = model.getSize();
        if (size == 0) {
            model.addElement(basinName);
        } else if (size == 1) {
            String s = model.get(0);
            if (DataUtil.getNameComparator().compare(s, basinName) < 0) {
                model.add(1, basinName);
            } else {
                model.add(0, basinName);
            }
        } else {
            boolean added = false;
            // The name goes in before the first entry that sorts after it. For example, inserting
            // D into [A, C, E] puts it at index 2; F sorts after every entry, so the loop adds
            // nothing and F is appended below.
            for (int i = 0; i < size; ++i) {
                String s = model.get(i);
                if (DataUtil.getNameComparator().compare(s, basinName) > 0) {
                    model.add(i, basinName);
                    added = true;
                    break;
                }
            }
            if (!added) {
                model.addElement(basinName);
            }
        }
    }

}
