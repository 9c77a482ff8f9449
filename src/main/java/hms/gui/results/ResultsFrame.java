/*
 * A window holding a time series table that closes along its own path. Its close operation does
 * nothing and window events are enabled, so a closing event reaches processWindowEvent. That
 * handler hides the frame, disposes the table panel, unregisters it from the dialog manager and
 * disposes the window. Refresh, table set-up and per-item data updates are queued as tasks on the
 * event thread and run in call order. The GraphOwner identity methods return empty strings and a
 * null project.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ResultsFrame extends JFrame implements GraphOwner, HelpAware {
    protected TimeSeriesTablePanel content;

    public ResultsFrame() {
        setIconImage (IconStore.getIcon("EX_TimeSeriesTable").getImage());
        setResizable(true);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    @Override
    public void close() {
        SwingUtilities.invokeLater (new CloseTask(this, this));
    }

    /**
     * Does nothing unless the frame is visible, so a second call has no effect; content must be
     * non-null while the frame is visible.
     */
    public void closeAndRelease() {
        if (isVisible()) {
            setVisible (false);
            content.dispose();
            content = null;
            Hms.hmsDialogManager().removeDialog ((HelpAware) this);

            dispose();
        }
    }

    @Override
    public void processWindowEvent (WindowEvent event) {
        // The closing event is handled here and is not passed on to the superclass.
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            closeAndRelease();
        } else {
            super.processWindowEvent (event);
        }
    }

    /**
     * @return the empty string
     */
    @Override
    public String getTableId() {
      return "";
    }

    /**
     * @return the empty string
     */
    @Override
    public String getSubtitle() {
      return "";
    }

    /**
     * @return the empty string
     */
    @Override
    public String getLabel() {
      return "";
    }

    /**
     * @return the empty string
     */
    @Override
    public String getProjectKey() {
      return "";
    }

    /**
     * @return {@code null}
     */
    @Override
    public ComputeType getProject() {
        return null;
    }

     public void refreshTable() {
        SwingUtilities.invokeLater (new ResultsTableInitTask(this, this));
    }

    public void addDisplayInfos(List<DataDisplayInfo> infos) {
        // One task is queued for each info, in list order.
        for (DataDisplayInfo info : infos) {
            SwingUtilities.invokeLater(new TableDataUpdateTask(this, info));
        }
    }

    public void rebuildTableLater() {
        SwingUtilities.invokeLater (new ResultsFrameDisposeTask(this));
    }

    @Override
    public String getKeyName() {
        return getSubtitle();
    }

    /** Queues the final rebuild of the table panel. */
    public void refresh() {
        SwingUtilities.invokeLater(() -> {
            // Content is read inside the task, so if a close ran first there is nothing to
            // rebuild.
            TimeSeriesTablePanel panel = content;
            if (panel != null) {
                panel.rebuildLater();
            }
        });
    }
}
