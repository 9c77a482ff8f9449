/*
 * Hosts a CalibrationSummaryPanel in a resizable window for one compute project and supplies that
 * project's name and type through the graph and help interfaces. The constructor only stores the
 * project and keys. initialize calls refreshTitle, which on the event thread sets a run- or
 * forecast-specific title, replaces the content with a new panel, then sizes and shows the frame.
 * The default close action is turned off and window events go to processWindowEvent, so this class
 * itself refreshes the panel, unregisters from the dialog manager and disposes.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class CalibrationSummaryFrame extends JFrame implements GraphOwner, HelpAware {
    private ComputeBase project;
    private CalibrationSummaryPanel summaryPanel;
    private final List<String> keys;

	public CalibrationSummaryFrame(ComputeBase project, List<String> keys) {
        super();
        setIconImage(IconStore.getIcon("EX_GlobalSummaryTable").getImage());
        setResizable(true);
        // Window events must be enabled for processWindowEvent to receive them; with
        // DO_NOTHING_ON_CLOSE the close button does only what that method does.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.project = project;
        this.keys = keys;

    }

    /**
 * Handles WINDOW_CLOSING here; all other window events go to the superclass.
 *
 */
@Override
    public void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            disposeFrame();
        } else {
            super.processWindowEvent(e);
        }
    }
	
    @Override
    public void close(){
        // Deferred to the event thread; the visibility check makes later calls do nothing, and
        // unlike disposeFrame this path also drops the project reference.
        SwingUtilities.invokeLater(() -> {
                if (isVisible()) {
                    setVisible(false);
                    summaryPanel = null;
                    project = null;

                    Hms.hmsDialogManager().removeWindow(this);

                    dispose();
                }
            });
    }

    private void disposeFrame(){
        if(isVisible()) {
        	setVisible(false);
            // The panel is refreshed before it is dropped; project is kept on this path, so
            // getProjectKey still resolves after a user close.
            summaryPanel.refresh();
            summaryPanel = null;

            Hms.hmsDialogManager().removeWindow(this);

            dispose();
        }
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getKeyName() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getProjectKey() {
        return project.getName();
    }

    @Override
    public ComputeType getProject() {
        return project.getType();
    }

    public void refreshTitle(){
        SwingUtilities.invokeLater(() -> {

                String title;
                // Any type other than RUN gets the forecast title, with the project name
                // substituted into the message pattern.
                if (getProject().equals(ComputeType.RUN)) {
                    title = Messages.getString("CalibSum_RunTitle");
                } else {
                    title = Messages.getString("CalibSum_ForTitle");
                }
                setTitle(MessageFormat.format(title, project.getName()));

                final Container container = getContentPane();
                container.removeAll();
                // Each call builds a fresh panel from project and keys, replacing whatever panel
                // was there before.
                summaryPanel = new CalibrationSummaryPanel(this, project, keys);
                container.add(summaryPanel);

                setSize(650, 400);
                setVisible(true);
                getContentPane().setVisible(true);
            });
    }

    @Override
    public String getTableId() {
        // Returns getSubtitle, which is always empty.
        return getSubtitle();
    }

    /** Builds the summary panel and shows the frame. */
    public void initialize() {
        refreshTitle();
    }
}
