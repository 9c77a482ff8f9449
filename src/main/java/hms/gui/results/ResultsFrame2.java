/*
 * Internal frame that graphs one trial of a TrialProject as an OptParamGraph. The constructor only
 * sets up the frame and stores the trial project and index; rebuild must run before anything is
 * shown, since it creates the view and makes the frame visible on the event dispatch thread.
 * Closing goes through close, which is queued on that thread, or closeAndDispose, which runs at
 * once and also disposes the view. Its identity methods return the trial project's name and
 * compute type, or empty strings.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Displays the results for a single trial within an optimization trials project
 * within an MDI window.
 */
public class ResultsFrame2
        extends JInternalFrame
        implements GraphOwner, Refreshable, HelpAware {

    // Model
    protected TrialProject graph;
    protected int index;

    // UI
    protected OptParamGraph view;

    /**
     * Constructor
     *
     * @param graph The {@link TrialProject} that owns this window.
     * @param idx The iteration represented by this window.
     */
    public ResultsFrame2(TrialProject graph, int idx) {
        super();
        this.setFrameIcon(IconStore.getIcon("EX_Graph"));
        this.setClosable(true);
        this.setMaximizable(true);
        this.setIconifiable(true);
        this.setResizable(true);
        this.addInternalFrameListener(Hms.hmsFrame());
        this.addInternalFrameListener(new OwnerFrameCloseListener(this));
        // The frame does not close itself; closing is left to the listeners added above and to
        // close or closeAndDispose.
        this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

        this.graph = graph;
        this.index = idx;
    }

    @Override
    public void close() {
        SwingUtilities.invokeLater(() -> {
            // The isVisible check lets only the first queued close after showing tear down; later
            // ones find the frame already hidden.
            if (isVisible()) {
                this.setVisible(false);
                this.view = null;
                this.graph = null;
                Hms.hmsDialogManager().remove(this);
                this.dispose();
            }
        });
    }

    public void closeAndDispose() {
        if (isVisible()) {
            this.setVisible(false);
            this.view.dispose();
            this.view = null;
            Hms.hmsDialogManager().remove(this);
            this.dispose();
        }
    }

    @Override
    public void printContent() {
        PrintManager.print(view, true);
    }

    public int getIndex() {
        return index;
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
    public String getToolTipText() {
        return "";
    }

    @Override
    public String getProjectKey() {
        return graph.getName();
    }

    @Override
    public ComputeType getProject() {
        return graph.getComputeType();
    }

    public void rebuild() {
        // Run on the EDT
        SwingUtilities.invokeLater(() -> {
            // Title
            String template = Messages.getText("OptParamGraph_Title");
            String title = MessageFormat.format(template, graph.getName());
            setTitle(title);
            // Contents
            Container panel = getContentPane();
            panel.removeAll();
            // The index picks which trial the graph shows, and the frame is the graph's owner.
            view = new OptParamGraph(this, graph, index);
            panel.add(view);
            // Size
            int width = 600;
            // Width is 65% of the parent's width, e.g. a 1000 pixel parent gives 650 wide and
            // (int)(650*0.8333)=541 high; with no parent the call throws and width stays 600,
            // giving 600 by 499.
            try {
                width = (int) (0.65 * getParent().getWidth());
            } catch (NullPointerException ex) {
            }
            setSize(width, (int) (width * 0.8333));
            setVisible(true);
            getContentPane().setVisible(true);
        });
    }

    @Override
    public String getTableId() {
        return getSubtitle();
    }

    @Override
    public String getLabel() {
        return getToolTipText();
    }

    @Override
    public String getModelName() {
        return getProjectKey();
    }
}
