package hms.gui.basin;

import hms.Messages;
import hms.model.data.entry.EntryType;

/**
 * This class causes the data entry type box to display the representation of
 * the entry type specified as a parameter. Any type other than external or
 * modifiable DSS is shown as manual entry.
 */
class EntryTypeUpdater
	implements Runnable
{
	final EntryType type;
	final GageEditPanel panel;
	EntryTypeUpdater(GageEditPanel target, EntryType entryType)
	{
		panel = target;
		type = entryType;
	}
	/**
	 * Selection and display text are always set to the same localized string.
	 */
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		// Only external and modifiable DSS get their own text. Every other type, including any
		// added later, shows as manual entry.
		if (type.equals(EntryType.EXTERNAL_DSS))
		{
			panel.entryTypeBox
				.setSelectedItem(Messages.getText("Gage_EntryType_External"));
			panel.entryTypeBox.setOriginalValue(Messages.getText("Gage_EntryType_External"));
		}
		else if (type.equals(EntryType.MODIFIABLE_DSS))
		{
			panel.entryTypeBox
				.setSelectedItem(Messages.getText("Gage_EntryType_Modifiable"));
			panel.entryTypeBox.setOriginalValue(Messages.getText("Gage_EntryType_Modifiable"));
		}
		else
		{
			panel.entryTypeBox
				.setSelectedItem(Messages.getText("Gage_EntryType_Manual"));
			panel.entryTypeBox.setOriginalValue(Messages.getText("Gage_EntryType_Manual"));
		}
	}
}
