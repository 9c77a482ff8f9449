/*
 * Inserts one run name into the dialog's list model at its sorted position under the shared
 * collator, and runs on the Swing thread via addRunItem.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class InsertRunItem implements Runnable
{
	final String runName;
	final RunListDialog dialog;

    InsertRunItem(RunListDialog runListDialog, String name)
    {
	    this.dialog = runListDialog;
	    runName = name;
    }

	@Override
	public void run()
	{
		DefaultListModel dlm = (DefaultListModel)dialog.runList.getModel();
		int count = dlm.getSize();
		boolean added = false;
		// A longer list is scanned for the first entry sorting after the new name, e.g. [a, c]
		// plus b goes in at index 1; a name after all entries is appended.
		if (count == 0)
		{
			dlm.addElement(runName);
		}
		else
		{
			if (count == 1)
			{
				String val = (String)dlm.get(0);
				if (DataUtil.getCollator().compare(val, runName) < 0)
				{
					dlm.add(1, runName);
				}
				else
				{
					dlm.add(0, runName);
				}
			}
			else
			{
				for (int ii = 0; ii < count; ii++)
				{
					String val = (String)dlm.get(ii);
					if (DataUtil.getCollator().compare(val, runName) > 0)
					{
						dlm.add(ii, runName);
						added = true;
						break;
					}
				}
				if (!added)
				{
					dlm.addElement(runName);
				}
			}
		}
	}
}
