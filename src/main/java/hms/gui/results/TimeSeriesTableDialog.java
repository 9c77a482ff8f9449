package hms.gui.results;

import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A separate window displaying a time-series table, opened when results are shown in separate
 * windows; TimeSeriesTableFrame is the same table inside the main window's desktop.
 */
public class TimeSeriesTableDialog extends JFrame implements GraphOwner {

    protected TimeSeriesTablePanel table;

    public TimeSeriesTableDialog() {
        super();
        setIconImage(IconStore.getIcon("EX_TimeSeriesTable").getImage());
        setResizable(true);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /** Queues the building of the table panel and shows the window. */
    public void initialize() {
        SwingUtilities.invokeLater(() -> {
            setTitle(Messages.getString("Table_Title"));
            getContentPane().removeAll();
            table = new TimeSeriesTablePanel(this, ProjectDataRegistry.getProject());
            getContentPane().add(table);
            setSize(600, 600);
            setLocationRelativeTo(null);
            setVisible(true);
        });
    }

    /** Queues the table data from each DataDisplayInfo object in the list. */
    public void setDataInfo(List<DataDisplayInfo> datalist) {
        for (DataDisplayInfo info : datalist) {
            SwingUtilities.invokeLater(() -> table.addDisplayInfo(info));
        }
    }

    /** Queues the final refresh of the table after the data. */
    public void display() {
        SwingUtilities.invokeLater(() -> table.rebuildLater());
    }

    @Override
    public void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            close();
        } else {
            super.processWindowEvent(e);
        }
    }

    @Override
    public void close() {
        SwingUtilities.invokeLater(() -> {
            if (isVisible()) {
                setVisible(false);
                table.dispose();
                table = null;
                dispose();
            }
        });
    }

    @Override
    public String getTableId() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getProjectKey() {
        return "";
    }

    @Override
    public ComputeType getProject() {
        return null;
    }

    @Override
    public String getKeyName() {
        return getSubtitle();
    }
}
