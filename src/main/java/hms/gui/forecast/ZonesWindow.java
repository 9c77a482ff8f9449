package hms.gui.forecast;

import hms.Messages;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfigObserver;
import hms.model.basin.ZoneConfiguration;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the zones of one zone configuration, by name and description. The zone configuration
 * dialog opens one such window and points it at the configuration it has selected.
 */
class ZonesWindow extends JDialog {

    private final BasinModel3 basin;
    private ZoneConfiguration config;
    private ZoneConfigObserver observer;
    private final DefaultTableModel model;

    ZonesWindow(ZoneConfigDialog owner, BasinModel3 basin, ZoneConfiguration config) {
        super(owner);
        this.basin = basin;
        this.model = new DefaultTableModel(new Object[] {
                Messages.getString("ZoneConfigMD_ZoneName"),
                Messages.getString("ZoneConfigMD_ZoneDescription") }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                detachObserver();
            }
        });
        setZoneConfiguration(config);
    }

    /**
     * Lays the window out beside its owner and shows it.
     */
    void open() {
        JScrollPane scroll = new JScrollPane(new JTable(model));
        scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(scroll, BorderLayout.CENTER);
        setSize(360, 280);
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * Shows the zones of the given configuration, which may be null, and follows its changes.
     */
    void setZoneConfiguration(ZoneConfiguration newConfig) {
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
        refresh();
    }

    private void detachObserver() {
        if (observer != null) {
            observer.detach();
            observer = null;
        }
    }

    private void refresh() {
        SwingUtilities.invokeLater(() -> {
            model.setRowCount(0);
            String title = Messages.getString("ZoneConfigMD_ZonesTitle");
            if (config != null) {
                for (BasinZone zone : config.getElements()) {
                    model.addRow(new Object[] { zone.getName(), zone.getDescription() });
                }
                title = title + " [" + config.getName() + "]";
            }
            setTitle(title + " - " + basin.getNameSync());
        });
    }
}
