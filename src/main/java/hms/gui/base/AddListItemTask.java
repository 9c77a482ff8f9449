/*
 * Inserts one gage name into the dialog's list model while keeping DataUtil's comparator order;
 * GageListDialog.addListItem queues it on the Swing event thread. An empty list is appended to.
 * With one item, the new name goes after it when that item sorts first, otherwise before it.
 * Longer lists get the name before the first greater one, e.g. B into [A, C] lands at index 1, or
 * at the end when none is greater.
 */
package hms.gui.base;

import javax.swing.DefaultListModel;

class AddListItemTask implements Runnable
{
	final String gageName;
	final GageListDialog dialog;
	
	AddListItemTask(GageListDialog dialog, String gageName)
	{
		this.dialog = dialog;
		this.gageName = gageName;
	}
	
	@Override
	public void run()
	{
		// The cast holds because GageListDialog only ever sets DefaultListModel instances on
		// gageList.
		DefaultListModel<String> listModel = (DefaultListModel<String>)dialog.gageList.getModel();
		int listSize = listModel.getSize();
		String currentName;
		if (listSize == 0)
			listModel.addElement(gageName);
		else if (listSize == 1)
		{
			currentName = listModel.get(0);
			if(hms.model.data.DataUtil.getComparator().compare(currentName, gageName) < 0)
				listModel.add(1,gageName);
			else
				listModel.add(0,gageName);
		}
		else 
		{
			boolean added = false;
			// Stops at the first name that sorts after gageName, so equal names are passed over
			// and the new one goes after them.
			for (int i = 0; i < listSize; i++)
			{
				currentName = (String)listModel.get(i);
				if(hms.model.data.DataUtil.getComparator().compare(currentName, gageName) > 0)
				{
					listModel.add(i,gageName);
					added = true;
					break;
				}
			}
			if (!added)
				listModel.addElement(gageName);
		}
	}
}
