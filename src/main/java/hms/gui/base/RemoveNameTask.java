/*
 * Removes a name from the owner dialog's met list on the Swing event thread; it matches by
 * collator equality and removes only the first match.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class RemoveNameTask implements Runnable
{
	
    final String name;
    final ProjectListDialog owner;
    
    RemoveNameTask(final ProjectListDialog owner, final String name) {
		super();
		this.owner = owner;
		this.name = name;
	}
    
    
    @Override
    public void run() {
		 @SuppressWarnings("unchecked")
		DefaultListModel<String> listModel = (DefaultListModel<String>) owner.metList
				.getModel();

		int count = listModel.getSize();
		for (int i = 0; i < count; ++i) {
			String componentName = listModel.getElementAt(i);
			if (DataUtil.getCollator().equals(componentName, name)) {
				// Clearing the selection first makes valueChanged disable the item buttons before
				// the entry, possibly the selected one, is removed.
				owner.metList.clearSelection();
				listModel.remove(i);
				break;
			}
		}
	}
}
