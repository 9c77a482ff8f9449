/*
 * Builds a read-only table with one row per zone of each zone configuration of a basin model,
 * showing the configuration name, zone name and description, and titles it with the basin's name.
 * The basin's zone model is held only while the rows are copied. Closing the window from its title
 * bar goes through closeWindow, which hides it, clears the dialog manager's summary window and
 * disposes it.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Summary of the forecast zones of a basin model: every zone of every zone configuration, by
 * configuration, name and description.
 */
public class ForecastSummaryWindow extends JDialog {

    final BasinModel3 basin;

    /**
     * With no owner given, the main window from Hms.hmsFrame() is cast to Frame and becomes the
     * owner.
     */
    public ForecastSummaryWindow(BasinModel3 basin) {
        super((Frame) Hms.hmsFrame());
        this.basin = basin;
        build();
    }

    public ForecastSummaryWindow(Frame owner, BasinModel3 basin) {
        super(owner);
        this.basin = basin;
        build();
    }

    public ForecastSummaryWindow(Dialog owner, BasinModel3 basin) {
        super(owner);
        this.basin = basin;
        build();
    }

    private void build() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {
                Messages.getString("ZoneConfigMD_ConfigName"),
                Messages.getString("ZoneConfigMD_ZoneName"),
                Messages.getString("ZoneConfigMD_ZoneDescription") }, 0) {
            // No cell is ever editable, so the table only displays the zones.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // acquireModel is paired with releaseModel in the finally block, so the basin model is
        // released even when reading a configuration or zone throws.
        BasinModel2 zones = basin.acquireModel();
        try {
            // Rows follow the order of the configurations and then of each configuration's zones;
            // an empty configuration adds no row.
            for (ZoneConfiguration config : zones.getZoneConfigurations()) {
                for (BasinZone zone : config.getElements()) {
                    model.addRow(new Object[] { config.getName(), zone.getName(), zone.getDescription() });
                }
            }
        } finally {
            basin.releaseModel();
        }
        setTitle(Messages.getString("ZoneConfigMD_SummaryTitle") + " - " + basin.getNameSync());
        JScrollPane scroll = new JScrollPane(new JTable(model));
        scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(scroll);
        setSize(480, 300);
        // Centres the window over its owner, or over the screen when the owner is null.
        setLocationRelativeTo(getOwner());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
    }

    public void closeWindow() {
        setVisible(false);
        // The dialog manager's summary window is cleared after hiding and before disposing.
        Hms.hmsDialogManager().clearSummaryWindow();
        dispose();
    }
}
