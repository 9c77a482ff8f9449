/*
 * Removes the first list item whose name equals the given one under DataUtil's comparator;
 * GageListDialog.removeListItem queues it on the Swing event thread. Any selection is cleared
 * first, and when nothing matches the list is left unchanged.
 */
package hms.gui.base;

import javax.swing.DefaultListModel;

class RemoveListItemTask implements Runnable
{
	final String gageName;
	final GageListDialog dialog;
	
	RemoveListItemTask(GageListDialog dialog, String gageName)
	{
		this.dialog = dialog;
		this.gageName = gageName;
	}
	
	@Override
	public void run()
	{
		DefaultListModel<String> listModel = (DefaultListModel<String>)dialog.gageList.getModel();
		int listSize = listModel.getSize();
		String currentName;
		for (int i = 0; i < listSize; i++)
		{
			currentName = listModel.getElementAt(i);
			if(hms.model.data.DataUtil.getComparator().equals(currentName,gageName))
			{
				// The selection is cleared before the removal, so the selection listener resets
				// the buttons instead of keeping them tied to a removed index.
				dialog.gageList.clearSelection();
				listModel.remove(i);
				break;
			}
		}
	}
}
