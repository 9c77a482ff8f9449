/*
 * Opens an editor window for one ensemble analysis, holding its table panel with Apply and Close
 * buttons. The constructor attaches listeners for compute-specification changes, project closing
 * and renames, then sizes and places the window. buildUi must then be called to create the table
 * and show the window on the event thread. Every closing path goes through closeEditor. It may
 * offer to apply unsaved changes, tells the dialog manager, detaches the listeners, disposes the
 * table and disposes the window.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.actions2.MainFrame;
import hms.gui.basin.EnsembleAnalysisPanel;
import hms.model.ProjectObserver;
import hms.model.data.DataChangeListener;
import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Optional;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class EnsembleEditorFrame extends BusyOverlay {

    //    <editor-fold defaultstate="collapsed" desc="attributes and unidirectional variables">
    static final Logger logger = Logger.getLogger(EnsembleEditorFrame.class.getName());

    // analysis
    EnsembleAnalysis analysisRun;
    /**
     * Created only inside buildUi's event-thread task, so applyChanges, releaseListeners and
     * closeEditor depend on that task having run.
     */
    private EnsembleAnalysisPanel ensembleTable;

    // unidirectional
    private DataChangeListener specListener;
    private ProjectObserver projectListener;
    private EnsembleListener titleListener;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructor">
    public EnsembleEditorFrame(EnsembleAnalysis analysis, Point location) {
        super();

        // used for comparison to determine if this frame should be closed
        this.analysisRun = analysis;

        // listeners
        initSpecListener();
        // The listeners are attached before any UI exists; each hands its reaction to the event
        // thread, directly or through refreshTitle.
        initProjectListener();
        initTitleListener();

        // Enabling window events routes them to processWindowEvent, which turns a close request
        // into closeEditor(false).
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setTitle(buildTitle());
        setIconImage(IconStore.getIcon("PROG_16").getImage());

        // size
        int width = 28;
        int height = 53;
        // The size follows the main window's split pane: width is 28 plus its width, and height is
        // 53 plus its bottom component's height. If any part of that chain is null, the fallback
        // gives 343 by 393.
        try {
            width += Hms.hmsFrame().getMainSplitPane().getWidth();
            height += Hms.hmsFrame().getMainSplitPane().getBottomComponent().getHeight();
        } catch (NullPointerException ex) {
            // default widths
            width += 315;
            height += 340;
        }
        this.setSize(new Dimension(width, height));
        setResizable(true);

        // center in Hms or screen
        if (location != null) {
            // A given location is used as is. Otherwise the frame goes to the screen center when
            // there is no main window, or 310 right and 150 down from the main window's top-left
            // corner.
            setLocation(location);
        } else {
            MainFrame hmsFrame = Hms.hmsFrame();
            if (hmsFrame == null) {
                this.setLocationRelativeTo(null);
                Point mid = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
                // Subtracting half the size puts the frame's center on the screen center; e.g.
                // center (960,540) and size 343×393 gives (789,344).
                setLocation(new Point(mid.x - getSize().width / 2, mid.y - getSize().height / 2));
            } else {
                this.setLocationRelativeTo(hmsFrame);
                Point hmsLoc = Hms.hmsFrame().getLocation();
                setLocation(new Point(hmsLoc.x + 310, hmsLoc.y + 150));
            }
        }
    }

    private void initSpecListener() {
        this.specListener = new SpecificationChangeListener(this);
    }

    private void initProjectListener() {
        this.projectListener = new ProjectChangeListener(this, Hms.hmsEngine());
    }

    private void initTitleListener() {
        this.titleListener = new TitleChangeListener(this, analysisRun);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ui generation">
    public void buildUi() {
        // Builds the content on the event thread and only then shows the window. Close calls
        // closeEditor(true) and so may ask about unsaved changes, while window closing, project
        // closing and specification changes pass false and skip the question.
        SwingUtilities.invokeLater(() -> {
            ensembleTable = new EnsembleAnalysisPanel(analysisRun, ProjectDataRegistry.getProject());
            JScrollPane ensembleScroll = new JScrollPane(ensembleTable);
            ensembleScroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
            JPanel southPanel = new JPanel();
            JButton applyButton = new JButton(Messages.getText("EnsembleEditor_Apply_L"));
            applyButton.setToolTipText(Messages.getText("FrequencyEditor_Apply_TT"));
            applyButton.addActionListener((ActionEvent e) -> applyChanges());
            southPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
            southPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));
            southPanel.add(applyButton);
            JButton closeButton = new JButton(Messages.getText("EnsembleEditor_Close_L"));
            closeButton.setToolTipText(Messages.getText("EnsembleEditor_Close_TT"));
            closeButton.addActionListener((ActionEvent e) -> closeEditor(true));
            southPanel.add(closeButton);
            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());
            pane.add(ensembleScroll, BorderLayout.CENTER);
            pane.add(southPanel, BorderLayout.SOUTH);
            setVisible(true);
        });
    }

    private String buildTitle() {
        return Messages.getText("EnsembleEditor_Title") + " [" + analysisRun.getName() + "]";
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="title updates">
    final void refreshTitle() {
        // The title text is built on the calling thread from the analysis's current name; only
        // setTitle runs on the event thread.
        String str = buildTitle();
        SwingUtilities.invokeLater(() -> setTitle(str));
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="event handling">
    public void applyChanges() {
        // Reloading right after applying refreshes the table from the analysis the edits were
        // written to.
        ensembleTable.apply();
        ensembleTable.reload();
    }

    /**
     * Afterwards analysisRun is null, so a still-queued listener task that reads
     * editor.analysisRun ends in the NullPointerException it catches and logs.
     */
    public void releaseListeners() {
        Optional.ofNullable(specListener).ifPresent(DataChangeListener::unregister);
        Optional.ofNullable(projectListener).ifPresent(ProjectObserver::detach);
        Optional.ofNullable(titleListener).ifPresent(EnsembleListener::detach);
        this.ensembleTable.dispose();
        this.analysisRun = null;
    }

    public void closeEditor(boolean showDialog) {

        // offer to apply unsaved changes
        if (showDialog && ensembleTable.needsSave(NodeType.ENSEMBLE_ANALYSIS)) {
            // Yes applies the edits first; No closes with the edits left unapplied.
            if (JOptionPane.showConfirmDialog(this,
                    Messages.getText("EnsembleEditor_Close_Warning"),
                    analysisRun.getName(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                applyChanges();
            }
        }

        // cleanup
        this.setVisible(false);
        // The window is hidden before the manager is told and before the listeners and table are
        // released; dispose() comes last.
        Hms.hmsDialogManager().ensembleEditorClosed();
        releaseListeners();
        dispose();
    }

    //    <editor-fold defaultstate="collapsed" desc="Frame event overrides">
    @Override
    public void processWindowEvent(WindowEvent e) {
        // A close request is not passed to super, so the frame's default close operation does not
        // apply; closeEditor(false) disposes without asking about unsaved changes.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeEditor(false);
        } else {
            super.processWindowEvent(e);
        }
    }
    //    </editor-fold>
    //</editor-fold>

}
