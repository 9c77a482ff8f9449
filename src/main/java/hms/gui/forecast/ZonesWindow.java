/*
 * Keeps one ZoneConfigObserver attached at a time. setZoneConfiguration swaps it, and closing the
 * window detaches it. Every model event calls refresh, which rebuilds all rows and the title on
 * the event queue, so the table is never edited row by row. New and rename open RenameZoneDialog,
 * and delete posts a RemoveTask to the EventBus, so none of the three buttons changes the table
 * itself.
 */
package hms.gui.forecast;

import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.RenameZoneDialog;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfigObserver;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.ProjectDataRegistry;
import hms.task.RemoveTask;
import hms.util.EventBus;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the zones of one zone configuration, by name and description, makes new ones and renames
 * or deletes the selected one. The zone configuration dialog opens one such window and points it at the configuration it
 * has selected.
 */
class ZonesWindow extends JDialog {

    private final BasinModel3 basin;
    /**
     * Null when no configuration is shown. The task queued by refresh reads it only when it runs,
     * so the rows follow the configuration set most recently.
     */
    private ZoneConfiguration config;
    /**
     * Null when config is null or after the window closes, so at most one observer is attached at
     * a time.
     */
    private ZoneConfigObserver observer;
    private final DefaultTableModel model;
    private final JTable table;
    private final JButton newButton;
    private final JButton renameButton;
    private final JButton deleteButton;

    ZonesWindow(ZoneConfigDialog owner, BasinModel3 basin, ZoneConfiguration config) {
        super(owner);
        this.basin = basin;
        this.model = new DefaultTableModel(new Object[] {
                Messages.getString("ZoneConfigMD_ZoneName"),
                Messages.getString("ZoneConfigMD_ZoneDescription") }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // The table is read-only, and zone names change only through the rename dialog.
                return false;
            }
        };
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A new zone takes the configuration's next free zone name in the rename dialog, which
        // makes it under the name typed there.
        newButton = new JButton(Messages.getString("ZoneConfigMD_New"));
        newButton.setToolTipText(Messages.getString("ZoneConfigMD_New_TT"));
        newButton.addActionListener(e -> new RenameZoneDialog(this, basin, this.config, this.config.nextZoneName()).showDialog());
        renameButton = new JButton(Messages.getString("ZoneConfigMD_Rename"));
        renameButton.setToolTipText(Messages.getString("ZoneConfigMD_Rename_TT"));
        renameButton.setEnabled(false);
        // This button is enabled only while a row is selected, so getSelectedRow is not negative
        // here. The dialog gets the zone name from the first column.
        renameButton.addActionListener(e -> new RenameZoneDialog(this, basin, this.config,
                (String) model.getValueAt(table.getSelectedRow(), 0)).showDialog());
        deleteButton = new JButton(Messages.getString("ZoneConfigMD_Delete"));
        deleteButton.setToolTipText(Messages.getString("ZoneConfigMD_Delete_TT"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(e -> deleteZone());
        // Disabled while nothing is selected or the project files cannot be written
        table.getSelectionModel().addListSelectionListener(e -> {
            // The save check runs only when the selection changes. Refresh empties the model
            // first, which drops the selection, so both buttons stay disabled until a row is
            // picked again.
            deleteButton.setEnabled(table.getSelectedRow() >= 0 && ErrorProcessor.canProjectFilesBeSaved());
            renameButton.setEnabled(deleteButton.isEnabled());
        });
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Detaching stops the configuration from calling refresh on a window that has been
                // disposed.
                detachObserver();
            }
        });
        setZoneConfiguration(config);
    }

    /**
     * Lays the window out beside its owner and shows it.
     */
    void open() {
        JScrollPane scroll = new JScrollPane(table);
        scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(newButton);
        buttons.add(renameButton);
        buttons.add(deleteButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(360, 280);
        // The window opens over the owning dialog at a fixed starting size of 360 by 280.
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * Shows the zones of the given configuration, which may be null, and follows its changes.
     */
    void setZoneConfiguration(ZoneConfiguration newConfig) {
        // The old observer is detached first, so events from the previous configuration no longer
        // rebuild this table.
        detachObserver();
        config = newConfig;
        if (config != null) {
            observer = new ZoneConfigObserver(config) {
                @Override
                public void onDescriptionChanged(String description) {
                    refresh();
                }

                @Override
                public void onNameChanged(String oldName, String newName) {
                    refresh();
                }

                @Override
                public void onElementAdded(BasinZone element) {
                    refresh();
                }

                @Override
                public void onElementRemoved(BasinZone element) {
                    refresh();
                }

                @Override
                public void onElementRenamed(String oldName, String newName) {
                    refresh();
                }

                @Override
                public void onElementReset(BasinZone element) {
                    refresh();
                }
            };
        }
        // This also runs for null: the table is emptied and the bracketed configuration name is
        // dropped from the title.
        refresh();
    }

    /**
     * Deletes the selected zone from the configuration, once the user confirms it when deletes are
     * to be confirmed.
     */
    private void deleteZone() {
        int row = table.getSelectedRow();
        if (config == null || row < 0) {
            return;
        }
        String zoneName = (String) model.getValueAt(row, 0);
        // With confirmation off, the zone is removed at once.
        if (ProjectDataRegistry.getSettings().isConfirmDeleteEnabled()) {
            int decision = JOptionPane.showConfirmDialog(this,
                    MessageFormat.format(Messages.getString("PE1_DeleteMessage_Zone"), zoneName),
                    config.getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel and closing the prompt both abort, and only OK goes on.
            if (decision != JOptionPane.OK_OPTION) {
                return;
            }
        }
        // The removal runs as a task on the event bus, and this method does not touch the table
        // rows.
        EventBus.post(new RemoveTask(config, zoneName));
    }

    private void detachObserver() {
        if (observer != null) {
            // Nulled so that repeated calls, from setZoneConfiguration and from closing, detach
            // only once.
            observer.detach();
            observer = null;
        }
    }

    private void refresh() {
        // Queued on the event thread so that model events rebuild the Swing model there. Several
        // events in a row each queue a full rebuild.
        SwingUtilities.invokeLater(() -> {
            model.setRowCount(0);
            String title = Messages.getString("ZoneConfigMD_ZonesTitle");
            if (config != null) {
                // Rows follow the configuration's element order, with the name in column 0 and the
                // description in column 1. Rename and deleteZone read the name back from column 0.
                for (BasinZone zone : config.getElements()) {
                    model.addRow(new Object[] { zone.getName(), zone.getDescription() });
                }
                // For example, a configuration named Config 1 in basin Basin 1 gives the zones
                // title followed by [Config 1] - Basin 1.
                title = title + " [" + config.getName() + "]";
            }
            setTitle(title + " - " + basin.getNameSync());
        });
    }
}
