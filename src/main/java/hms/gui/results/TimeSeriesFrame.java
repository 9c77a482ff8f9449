/*
 * Abstract top-level window that hosts a ParentFrame for a project's time series, keeping the
 * project, label, key name and table id that the GraphOwner and HelpAware getters return.
 * Subclasses fill content in buildContent, and setFixedSize gives a 600 by 800 frame. Closing the
 * window reaches closeFrame through processWindowEvent, which disposes content, removes the frame
 * from the dialog manager and disposes it. close() queues a similar teardown with invokeLater that
 * clears content and project without disposing content. getProjectKey and getProject dereference
 * project, so they need it non-null, and close() nulls it.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class TimeSeriesFrame extends JFrame implements GraphOwner, HelpAware {
    // Project Reference
    protected ComputeBase project;
    protected String label;
    protected String keyName;
    protected String tableId;
    protected ParentFrame content;

    public TimeSeriesFrame(ComputeBase project, String label, String keyName, String tableId) {
        super();

        // Set the Images
        setIconImage(IconStore.getIcon("EX_TimeSeriesTable").getImage());

        // Configure the Window
        setResizable(true);
        // Enabling window events routes them to processWindowEvent, and DO_NOTHING_ON_CLOSE leaves
        // closing entirely to closeFrame.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Save the Project Reference
        this.project = project;
        this.label = label;
        this.keyName = keyName;
        this.tableId = tableId;
    }

    // Handle Window Closing
    @Override
    public void processWindowEvent(WindowEvent event) {
        // Only WINDOW_CLOSING is intercepted; every other window event keeps the default JFrame
        // handling.
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
          closeFrame();
        }
        else {
            super.processWindowEvent(event);
        }
    }

    @Override
    public void close() {
        // Ensure that the action occurs in the event thread
        final TimeSeriesFrame  referenceToThis = this;
        // The Runnable passes the captured frame, not itself, to removeDialog; the teardown runs
        // only when the queued event is processed.
        Runnable event = new Runnable() {
            public void run() {
                // The visibility check turns a repeated close after the frame is hidden into a
                // no-op.
                if (isVisible()) {
                    setVisible(false);
                    content = null;
                    project = null;
                    Hms.hmsDialogManager().removeDialog((HelpAware) referenceToThis);
                    dispose();
                }
            }
        };
        SwingUtilities.invokeLater(event);
    }

    // Handle a Close event
    public void closeFrame() {
        if (isVisible()) {
            setVisible(false);
            // content must be non-null when a visible frame closes here, because it is disposed
            // before being cleared.
            content.dispose();
            content = null;
            Hms.hmsDialogManager().removeDialog((HelpAware) this);
            dispose();
        }
    }

    // Override method to initialize the Content Panel
    public abstract void buildContent();

    // Set a fixed frame size
    protected void setFixedSize() {
      // The width is 600 and the height 800, whatever the content's preferred size.
      setSize(600,800);
    }

    @Override
    public String getTableId() {
        return this.tableId;
    }

    @Override
    public String getKeyName() {
        return this.keyName;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getProjectKey() {
        return this.project.getName();
    }

    @Override
    public ComputeType getProject() {
        return this.project.getType();
    }

}
