/*
 * Rebuilds the temperature gage choices of a DepositionPanel from the project's gage data. The
 * names are sorted, with a none entry placed first, and the earlier selection and typed text are
 * kept where possible before the panel is marked loaded. Nothing happens for a disposed panel or
 * one with no combo box.
 */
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

class MetTempGageUpdater implements Runnable {

    final DepositionPanel panel;

    MetTempGageUpdater(DepositionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }

        String selectedItem = null;
        String currentText = null;

        if (panel.tempGageCombo != null) {
            // The selection and text are captured before setModel installs a new model and
            // discards the old selection.
            selectedItem = (String) panel.tempGageCombo.getSelectedItem();

            currentText = panel.tempGageCombo.getSelectedName();

            List list = ProjectDataRegistry
                    .getGageData()
                    .listElements(GageType.TEMPERATURE_GAGE);

            int size = list.size();
            Vector vector = new Vector();

            for (int index = 0; index < size; index++) {
                vector.add(((DataEntry) list.get(index)).getName());
            }

            // Sorting happens before the none entry is inserted at index 0, so none always comes
            // first. For example, gages B and A become none, A, B.
            Collections.sort(vector, DataUtil.getNameComparator());
            vector.add(0, Messages.getString("HVR_TempGage_None"));

            panel.tempGageCombo.setModel(new DefaultComboBoxModel(vector));

            if (selectedItem != null && selectedItem.length() > 0) {
                // Set the same item as a selected item.
                panel.tempGageCombo.setSelectedItem(selectedItem);

                // If selecting the old item leaves nothing selected, the none entry is selected
                // instead.
                if (panel.tempGageCombo.getSelectedItem() == null) {
                    panel.tempGageCombo.setSelectedItem(Messages.getString("HVR_TempGage_None"));
                    panel.tempGageCombo.setTextValue(Messages.getString("HVR_TempGage_None"));
                }
            } else {
                // Set default item as a selected item.
                panel.tempGageCombo.setSelectedItem(Messages.getString("HVR_TempGage_None"));
                panel.tempGageCombo.setTextValue(Messages.getString("HVR_TempGage_None"));
            }

            // Non-empty text read from the combo before the rebuild replaces the text value set
            // above.
            if (currentText != null && currentText.length() > 0) {
                panel.tempGageCombo.setTextValue(currentText);
            }

            // Reached only when the combo box exists, so a panel without one is never marked
            // loaded here.
            panel.setLoaded(true);
        }
    }
}
