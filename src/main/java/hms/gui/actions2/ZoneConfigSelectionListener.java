/*
 * Applies the zone configuration picked in a combo box to the basin model of the current basin
 * record. The model is acquired from the record and released in a finally block, so the record is
 * released even if setting the name throws.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Action listener responsible for switching zone configurations.
 */
class ZoneConfigSelectionListener implements ActionListener {
    final JComboBox comboBox;

    /**
     * @param comboBox the combobox that will select from different zone configurations.
     */
    ZoneConfigSelectionListener(JComboBox comboBox) {
        this.comboBox = comboBox;
    }

    /**
     * Called when a zone configuration is selected in the combobox.
     */
    public void actionPerformed(ActionEvent e) {
        String newItem = (String) comboBox.getSelectedItem();

        // Nothing is changed without an open project and a basin record.
        if (Hms.hmsFrame().getCurrentProject() == null)
            return;

        BasinModel3 record = DataStore.getBasinRecord();
        if (record == null)
            return;

        BasinModel2 basin = record.acquireModel();
        try {

        ZoneConfiguration config = basin.getZoneConfiguration();

        // With no configuration set, any pick is applied; the None label, matched exactly, is
        // stored as an empty name.
        if (config == null) {
            if (newItem.compareTo(Messages.getText("MainFrame_CurrentZoneConfig_None")) == 0) {
                basin.setZoneConfigurationName("");
            } else {
                basin.setZoneConfigurationName(newItem);
            }
        } else {
            // With a configuration set, the name changes only when the DataUtil collator finds the
            // pick different from the current name, so reselecting it does nothing.
            if (DataUtil.getCollator().compare(config.getName(), newItem) != 0) {
                if (newItem.compareTo(Messages.getText("MainFrame_CurrentZoneConfig_None")) == 0) {
                    basin.setZoneConfigurationName("");
                } else {
                    basin.setZoneConfigurationName(newItem);
                }
            }
        }
        } finally {
            record.release();
        }

    }
}
