/*
 * Keeps a GradationCurveEditor's list in step with diameter-percent tables in a paired-data
 * container: each add, remove or rename of that table type rebuilds the editor, and all other
 * paired-data types are ignored.
 */
package hms.gui.choice;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableListener extends PairedDataListener
{
    final GradationCurveEditor combo;

    DiameterTableListener(GradationCurveEditor combo, PairedDataContainer2 pdc)
    {
        super(pdc);
        this.combo = combo;
    }

    @Override
    public void onPairedDataAdded(PairedData newPairedData)
    {
        if (newPairedData.getType()
                .equals(PairedDataType.DIAMETER_PERCENT_TABLE))
        {
            combo.refresh();
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData removedData)
    {
        if (removedData.getType()
                .equals(PairedDataType.DIAMETER_PERCENT_TABLE))
        {
            // The selection is read before refresh rebuilds the items; if the removed table was
            // selected, the selection moves off its name, otherwise the earlier choice is put
            // back.
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refresh();
            if (selected.equals(removedData.getPatternName()))
            {
                combo.setSelectedItem(Messages.get(""));
            }
            else
            {
                combo.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData newPairedData)
    {
        if (newPairedData.getType()
                .equals(PairedDataType.DIAMETER_PERCENT_TABLE))
        {
            // Captured before refresh; a selection equal to the old name follows the table to its
            // new name, and any other selection is restored as it was.
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refresh();
            if (selected.equals(oldName))
            {
                combo.setSelectedItem(newPairedData.getPatternName());
            }
            else
            {
                combo.setSelectedItem(selected);
            }
        }
    }
}
