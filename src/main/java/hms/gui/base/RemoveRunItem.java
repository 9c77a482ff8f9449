/*
 * Removes the first list entry equal to a run name under the shared collator, running on the Swing
 * thread via removeRunItem; if no entry matches, nothing changes.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class RemoveRunItem implements Runnable
{
	final String runName;
	final RunListDialog dialog;

    RemoveRunItem(RunListDialog runListDialog, String name)
    {
	    this.dialog = runListDialog;
	    this.runName = name;
    }

	@Override
	public void run()
	{
		DefaultListModel dlm = (DefaultListModel)dialog.runList.getModel();
		int count = dlm.getSize();
		for (int ii = 0; ii < count; ii++)
		{
			String val = (String)dlm.getElementAt(ii);
			if (DataUtil.getCollator().equals(val, runName))
			{
				dialog.runList.clearSelection();
				dlm.remove(ii);
				break;
			}
		}
	}
}
