package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Rebuilds the sediment gage combo from the project's sediment load gages, keeping the current
 * choice where possible.
 */
class SedimentGageComboRefresher implements Runnable
{
    final SedimentPanel owner;

    SedimentGageComboRefresher(SedimentPanel spanel)
    {
        owner = spanel;
    }

    @Override
    public void run()
    {
        // Queued work may run after the panel is disposed.
        if (owner.disposed)
            return;

        String oldSelection = (String) owner.sedimentGageBox.getSelectedItem();
        // Read before setModel replaces the list.
        String savedSelection = owner.sedimentGageBox.getOriginalValue();

        // Determine items
        List<DataEntry> sedimentGages = ProjectDataRegistry.getGageData().listElements(GageType.SEDIMENT_LOAD);
        Vector<String> gageNames = new Vector<>();
        
        for(int i = 0; i < sedimentGages.size(); ++i)
        {
          gageNames.add(sedimentGages.get(i).getName());
        }

        // Sort
        Collections.sort(gageNames, DataUtil.getStringComparator());
        // Added after sorting so none always stays the first entry.
        gageNames.add(0, Messages.getString("DSD_SedGage_None"));

        // Set the model
        owner.sedimentGageBox.setModel(new DefaultComboBoxModel<>(gageNames));
        
        if (oldSelection != null && oldSelection.length() > 0)
        {
            owner.sedimentGageBox.setSelectedItem(oldSelection);

            // A name no longer in the list leaves the none entry the new model selected.
            if (!oldSelection.equals(owner.sedimentGageBox.getSelectedItem()))
            {
                // Old selection was invalid, select the none field
                owner.sedimentGageBox.setSelectedItem(Messages.getString("DSD_SedGage_None"));

                // Changed selection, update the saved value
                owner.sedimentGageBox.setOriginalValue(Messages.getString("DSD_SedGage_None"));
            }
        }
        else
        {
            // This is not a valid selection, set to none
            owner.sedimentGageBox.setSelectedItem(Messages.getString("DSD_SedGage_None"));

            // Changed selection, update the saved value
            owner.sedimentGageBox.setOriginalValue(Messages.getString("DSD_SedGage_None"));
        }
        
        // Restores the saved value from before the refresh when that gage still exists.
        if (savedSelection != null && savedSelection.length() > 0 && gageNames.contains(savedSelection))
        {
            owner.sedimentGageBox.setOriginalValue(savedSelection);
        }
        
        owner.setControlsEnabled(true);
    }
}
