/*
 * Rebuilds the sediment panel's grade curve combo box from the project's diameter-percent tables.
 * It collects their names, sorts them, puts the none entry at the top and replaces the box model.
 * It then restores the previous selection or falls back to none, restores the saved original value
 * and re-enables the panel controls. It is queued as a Runnable and exits early if the panel was
 * disposed before it ran.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class GradeCurveComboRefresher implements Runnable
{
    final SedimentPanel owner;

    GradeCurveComboRefresher(SedimentPanel spanel)
    {
        owner = spanel;
    }

    @Override
    public void run()
    {
        if (owner.disposed)
            return;

        // Both values are captured before setModel, because replacing the model replaces the
        // selection.
        String oldSelection = (String) owner.gradeCurveBox.getSelectedItem();
        String savedSelection = owner.gradeCurveBox.getOriginalValue();
                    
        // Determine items
        List<hms.model.data.PairedData> tables = hms.model.data.ProjectDataRegistry.getPairedDataContainer().listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
        Vector<String> gradeCurves = new Vector<>(tables.size());
        
        for(int i = 0; i < tables.size(); i ++)
        {
            // Each table is cast to DataObserver to read its display name.
            gradeCurves.add(((DataObserver) tables.get(i)).getName());
        }

        // Sort
        Collections.sort(gradeCurves, DataUtil.getStringComparator());
        // The none entry is inserted after sorting, so it stays first regardless of how the names
        // compare.
        gradeCurves.add(0, Messages.getString("DSD_GradeCurve_None")); 
        
        // Set the model
        owner.gradeCurveBox.setModel(new DefaultComboBoxModel<>(gradeCurves));
        
        // A null or empty previous selection, for example on first load, goes to the else branch
        // and selects none.
        if (oldSelection != null && oldSelection.length() > 0)
        {
            owner.gradeCurveBox.setSelectedItem(oldSelection);

            if (owner.gradeCurveBox.getSelectedItem() == null)
            {
                // Old selection was invalid, select the none field
                owner.gradeCurveBox.setSelectedItem(Messages.getString("DSD_GradeCurve_None"));
                
                // Changed selection, update the saved value
                owner.gradeCurveBox.setOriginalValue(Messages.getString("DSD_GradeCurve_None"));
            }
        }
        else
        {
            // This is not a valid selection, set to none
            owner.gradeCurveBox.setSelectedItem(Messages.getString("DSD_GradeCurve_None"));

            // Changed selection, update the saved value
            owner.gradeCurveBox.setOriginalValue(Messages.getString("DSD_GradeCurve_None"));
        }
        
        // The pre-refresh saved value overrides any none written above. If the original value was
        // A before the refresh, it is A again afterwards.
        if (savedSelection != null && savedSelection.length() > 0)
        {
            owner.gradeCurveBox.setOriginalValue(savedSelection);
        }
        
        owner.setControlsEnabled(true);
    }
}
