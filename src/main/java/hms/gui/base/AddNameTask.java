/*
 * Inserts one met name into the owner dialog's list model at its sorted place, using the shared
 * collator; ProjectListDialog.addName queues it on the Swing event thread, and it reaches the list
 * through the package-private metList field.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class AddNameTask implements Runnable{
	
    final String name;
    
    final ProjectListDialog owner;

    AddNameTask(final ProjectListDialog owner, final String name) {
		super();
		this.owner = owner;
		this.name = name;
	}
    
    
    // Inserts the name so that the list stays sorted
    @Override
    public void run() {
		@SuppressWarnings("unchecked")
		DefaultListModel<String> listModel = (DefaultListModel<String>) owner.metList
				.getModel();
		int count = listModel.getSize();
		if (count == 0) {
			listModel.addElement(name);
		} else if (count == 1) {
			String s= (String) listModel.get(0);
			if (DataUtil.getCollator().compare(s, name) < 0)
				listModel.add(1, name);
			else
				listModel.add(0, name);
		} else {
			boolean found = false;

			// The name goes before the first entry that sorts strictly higher, so equal names land
			// after existing ones; e.g. adding B to [A, C] stops at C and gives [A, B, C].
			for (int i = 0; i < count; ++i) {
				String componentName = (String) listModel.get(i);
				if (DataUtil.getCollator().compare(componentName, name) > 0) {
					listModel.add(i, name);
					found = true;
					break;
				}
			}
			if (!found)
				listModel.addElement(name);
		}
	}
}
