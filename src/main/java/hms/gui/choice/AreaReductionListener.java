package hms.gui.choice;

import hms.Messages;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.PairedData;

/** Listener for combo box of available area reduction data.  */
class AreaReductionListener extends PairedDataListener
{
    /**
     * The owner's items are rebuilt on every matching data event.
     */
    final AreaReductionComboBox owner;

    /** Listen for area reduction changes. */
    AreaReductionListener(AreaReductionComboBox owner, PairedDataContainer2 elements)
    {
        super(elements);
        this.owner = owner;
    }

    @Override
    public void onPairedDataAdded(PairedData pair)
    {
        // Only area reduction data triggers a rebuild; other paired data types are ignored.
        if (pair.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR))
        {
            owner.refreshItems();
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData pair)
    {
        if (pair.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR))
        {
            // The selection is captured before refreshItems so it can be restored after the
            // rebuild.
            final String selected = String.valueOf(owner.getSelectedItem());
            owner.refreshItems();

            // The previously selected area reduction data was removed, reset the selection
            if (selected.equals(pair.getPatternName()))
            {
                owner.setSelectedItem(Messages.getText(""));
            }
            // Otherwise, keep the previous selection
            else
            {
                // An unrelated removal keeps the current selection if it is still listed.
                owner.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void onPairedDataRenamed(String prevName, PairedData pair)
    {
        if (pair.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR))
        {
            final String selected = String.valueOf(owner.getSelectedItem());
            owner.refreshItems();

            // The previously selected data was renamed, select its new name
            if (selected.equals(prevName))
            {
                // A renamed selected table stays selected under its new pattern name.
                owner.setSelectedItem(pair.getPatternName());
            }
            // Otherwise, keep the previous selection
            else
            {
                owner.setSelectedItem(selected);
            }
        }
    }
}
