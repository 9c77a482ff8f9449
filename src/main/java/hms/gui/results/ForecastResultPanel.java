/*
 * The constructor only sets the icon, close handling and analysis, and buildContents creates the
 * DepthAreaSummaryPanel and shows the frame. The frame's close box and close() both end in
 * closeWindow, which hides the frame, disposes the panel and unregisters the frame from the dialog
 * manager.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.project.ComputeType;

import java.text.MessageFormat;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The depth-area analysis summary table inside the main window's desktop; DepthAreaSummaryFrame
 * is the stand-alone form of the same table.
 */
public class ForecastResultPanel extends JInternalFrame implements GraphOwner, HelpAware {

    protected SummaryPanel panel;
    protected DepthAreaAnalysis graph;

    public ForecastResultPanel(DepthAreaAnalysis analysis) {
        super("", true, true, true, true);
        setFrameIcon(IconStore.getIcon("EX_SummaryTable"));
        // The close box does nothing by itself, and the listener below routes it through
        // closeWindow so the panel and the dialog entry are released.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                closeWindow();
            }
        });
        graph = analysis;
    }

    /** Builds the summary table and shows the frame. */
    public void buildContents() {
        setTitle(MessageFormat.format(Messages.getText("DepthAreaSum_Title"), graph.getName()));
        // Cleared first so that a second call shows one fresh table, built from the analysis as it
        // is at that moment.
        getContentPane().removeAll();
        panel = new DepthAreaSummaryPanel(this, graph);
        getContentPane().add(panel);
        setSize(520, 360);
        setVisible(true);
    }

    @Override
    public void close() {
        // Queued on the event thread, so callers on other threads can close the frame.
        SwingUtilities.invokeLater(this::closeWindow);
    }

    public void closeWindow() {
        // Only a visible frame is torn down, so a repeated close, or one before buildContents has
        // shown the frame, does nothing.
        if (isVisible()) {
            setVisible(false);
            if (panel != null) {
                panel.dispose();
                panel = null;
            }
            Hms.hmsDialogManager().unregister((DialogClient) this);
            dispose();
        }
    }

    public String getAnalysisName() {
        return graph.getName();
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
        return graph.getName();
    }

    @Override
    public ComputeType getProject() {
        return graph.getType();
    }

    /**
     * Returns the subtitle, which is empty.
     */
    @Override
    public String getKeyName() {
        return getSubtitle();
    }
}
