/*
 * Shows the progress of an ensemble analysis in a non-modal dialog with start, current and end
 * time labels, two progress bars with status lines, and one button that first cancels and later
 * closes. Analysis callbacks arrive through a listener object that calls the public setters, and
 * each setter hands its UI change to the event thread with invokeLater. startAnalysis resets the
 * flags and shows the dialog. showFailure and finishAnalysis turn the button into a close button,
 * and finishAnalysis then keeps the dialog open or closes it, possibly after a delay. Once
 * cancelled or failed is set, queued label and bar updates are dropped, and closeDialog hides,
 * detaches the observers and disposes.
 */
package hms.gui;

import hec.heclib.util.HecTime;

import hms.ErrorObserver;
import hms.IconStore;
import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Dialog for showing analysis progress.
 */
public class AnalysisProgressDialog2 extends JDialog implements ActionListener {

    //    <editor-fold defaultstate="collapsed" desc="attributes and unidirectional variables">
    static final Logger logger = Logger.getLogger(AnalysisProgressDialog2.class.getName());

    // literals
    private final String analysisName;
    /**
     * Formatted once from the analysis time window; startText also seeds the current-time label.
     */
    private final String startText;
    private final String endText;

    // ui components
    JProgressBar progressBar;
    /**
     * Second bar, fed by setSubProgress; it only moves forward and is set to 100 on a successful
     * finish.
     */
    private JProgressBar subProgressBar;

    // buttons
    private JButton actionButton;

    // literals for ui components
    private JLabel startLabel;
    private JLabel currentLabel;
    private JLabel endLabel;
    private JLabel statusLabel;
    private JLabel subStatusLabel;

    // flags
    boolean running;
    /**
     * failed and cancelled gate the queued UI updates: each update task checks them on the event
     * thread and returns early once either is true.
     */
    private boolean failed;
    private boolean cancelled;
    /**
     * Milliseconds before a successful run closes the dialog when auto-close is on; with 1500 the
     * dialog stays about one and a half seconds after the finish.
     */
    private int closeDelayMs = 1500;
    private boolean beepOnDone = true;
    /**
     * Set to an AnalysisErrorListener by the owner-frame constructor; the modeless constructor
     * leaves it null until startAnalysis puts a plain ErrorObserver there.
     */
    private ErrorObserver errorObserver;

    // unidirectional
    AnalysisObserverBase progressListener;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructors">
    /**
     * Constructor with an owner frame.
     *
     * @param owner - owner frame.
     * @param analysisRun - Ensemble analysis
     */
    public AnalysisProgressDialog2(Frame owner, EnsembleAnalysis analysisRun) {
        super(owner, false /*modal*/);
        this.analysisName = analysisRun.getName();
        this.startText = DataUtil.formatDateTime(analysisRun.getTimeWindow().getStartTime(), false);
        this.endText = DataUtil.formatDateTime(analysisRun.getTimeWindow().getEndTime(), false);
        this.running = false;

        // The error observer and the progress listener are created before the layout, so the
        // listener is bound to the analysis's progress monitor from construction on.
        initErrorObserver();
        initProgressListener(analysisRun.getProgressMonitor());
        buildLayout();

        // window events
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE a close request leaves the window open until the listener has
        // decided whether to cancel and has called closeDialog.
        addWindowListener(new AnalysisDialogCloseListener2(this));
    }

    /**
     * Modeless constructor.
     *
     * @param analysisRun Ensemble analysis
     */
    public AnalysisProgressDialog2(EnsembleAnalysis analysisRun) {
        // Unlike the owner-frame constructor, this one creates neither a progress listener nor an
        // error observer, so progressListener stays null.
        super();

        this.analysisName = analysisRun.getName();
        this.startText = DataUtil.formatDateTime(analysisRun.getTimeWindow().getStartTime(), false);
        this.endText = DataUtil.formatDateTime(analysisRun.getTimeWindow().getEndTime(), false);
        this.running = false;

        setModal(false);
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setLocationRelativeTo(null);
        buildLayout();

        // window events
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // ModelessDialogCloseListener applies the same cancel-then-close rule as the owner-frame
        // version.
        addWindowListener(new ModelessDialogCloseListener(this));
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="observable initialization">
    private void initErrorObserver() {
        this.errorObserver = new AnalysisErrorListener(this);
    }

    private void initProgressListener(AnalysisRunner progressMonitor) {
        this.progressListener = new AnalysisProgressListener(this, progressMonitor);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ui generation">
    private void buildLayout() {
        setTitle(Messages.getText("EA_Analyzing_L") + " \"" + analysisName + "\"");
        setSize(525, 205);
        setResizable(true);

        // determine location of dialog- center on parent
        Point location = null;
        // Centering uses the 525×205 size set above, because pack() only runs at the end. E.g. a
        // visible parent at (100,100) sized 800×600 gives center (500,400) and top-left (238,298).
        Container parent = getParent();
        // The isVisible test guards getLocationOnScreen, which needs a showing component; with no
        // visible parent the screen center is used.
        if (parent != null && parent.isVisible()) {
            location = new Point(parent.getLocationOnScreen().x + parent.getWidth() / 2,
                    parent.getLocationOnScreen().y + parent.getHeight() / 2);
        }
        if (location == null) {
            location = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        }
        setLocation(new Point(location.x - getSize().width / 2, location.y - getSize().height / 2));

        // panel to hold the Starttime, Currenttime, Endtime
        JPanel timePanel = new JPanel(new BorderLayout());
        startLabel = new JLabel(startText, SwingConstants.LEFT);
        startLabel.setBorder(BorderFactory.createEmptyBorder(16, 16, 4, 0));
        // The current-time label starts at the start time and keeps it until the first
        // setCurrentTime update.
        currentLabel = new JLabel(startText, SwingConstants.CENTER);
        currentLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 0));
        endLabel = new JLabel(endText, SwingConstants.RIGHT);
        endLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 16));
        timePanel.add(startLabel, BorderLayout.WEST);
        timePanel.add(currentLabel, BorderLayout.CENTER);
        timePanel.add(endLabel, BorderLayout.EAST);

        // ui components - overall
        JPanel uiPanel = new JPanel(new GridBagLayout());
        progressBar = new JProgressBar();
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setPreferredSize(new Dimension(400, 24));
        // gbc is reused for the bar rows: columns 0 and 2 hold 16-pixel struts and column 1 holds
        // the bar. GridBagLayout copies constraints on add, so resetting the insets affects only
        // later components.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        uiPanel.add(Box.createHorizontalStrut(16), gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 0, 4, 0);
        uiPanel.add(progressBar, gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(0, 0, 0, 0);
        uiPanel.add(Box.createHorizontalStrut(16), gbc);
        // status
        statusLabel = new JLabel(" ", SwingConstants.LEFT);
        GridBagConstraints statusConstraints = new GridBagConstraints();
        statusConstraints.anchor = GridBagConstraints.LINE_START;
        statusConstraints.gridx = 0;
        statusConstraints.gridy = 1;
        uiPanel.add(Box.createHorizontalStrut(16), statusConstraints);
        statusConstraints.gridx = 1;
        uiPanel.add(statusLabel, statusConstraints);
        statusConstraints.gridx = 2;
        uiPanel.add(Box.createHorizontalStrut(16), statusConstraints);

        // vertical spacer
        statusConstraints.gridx = 1;
        statusConstraints.gridy = 2;
        uiPanel.add(Box.createVerticalStrut(8), statusConstraints);

        // ui components - second progress bar
        subProgressBar = new JProgressBar();
        subProgressBar.setValue(0);
        subProgressBar.setStringPainted(true);
        subProgressBar.setPreferredSize(new Dimension(400, 24));
        // add progress to panel
        gbc.gridx = 0;
        gbc.gridy = 3;
        uiPanel.add(Box.createHorizontalStrut(16), gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(4, 0, 0, 0);
        uiPanel.add(subProgressBar, gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(0, 0, 0, 0);
        uiPanel.add(Box.createHorizontalStrut(16), gbc);
        // substatus
        subStatusLabel = new JLabel(" ", SwingConstants.LEFT);
        GridBagConstraints subStatusConstraints = new GridBagConstraints();
        subStatusConstraints.anchor = GridBagConstraints.LINE_START;
        subStatusConstraints.gridx = 0;
        subStatusConstraints.gridy = 4;
        uiPanel.add(Box.createHorizontalStrut(16), subStatusConstraints);
        subStatusConstraints.gridx = 1;
        uiPanel.add(subStatusLabel, subStatusConstraints);
        subStatusConstraints.gridx = 2;
        uiPanel.add(Box.createHorizontalStrut(16), subStatusConstraints);

        // buttons
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        actionButton = new JButton(Messages.getText("EA_Cancel_L"));
        // The action command starts as "cancel"; showFailure and finishAnalysis switch it to
        // "close", and actionPerformed dispatches on it.
        actionButton.setActionCommand("cancel");
        actionButton.addActionListener(this);
        // add position
        GridBagConstraints actionConstraints = new GridBagConstraints();
        actionConstraints.gridx = 0;
        actionConstraints.gridy = 0;
        actionConstraints.anchor = GridBagConstraints.CENTER;
        actionConstraints.insets = new Insets(16, 0, 16, 0);
        buttonPanel.add(actionButton, actionConstraints);

        // build
        JPanel contentPane = (JPanel) getContentPane();
        // A vertical BoxLayout stacks the time labels, the bars and the button panel; pack() then
        // resizes the dialog to their preferred sizes.
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(timePanel);
        contentPane.add(uiPanel);
        contentPane.add(buttonPanel);
        pack();
    }

    /**
     * Sets whether the system beep should be played when finishAnalysis() finishes. If this is
     * disabled before finishAnalysis() is called, no beep will be played.
     *
     * @param beepOnDone whether to beep
     */
    public void setBeepOnDone(boolean beepOnDone) {
        this.beepOnDone = beepOnDone;
    }

    /**
     * Sets the delay before the dialog closes itself after a successful analysis. A value of zero
     * or less closes it at once.
     *
     * @param delay delay in milliseconds
     */
    public void setCloseDelay(int delay) {
        this.closeDelayMs = delay;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="event handling">
    public void closeDialog() {
        // Hides first, then detaches the error observer and progress listener, and disposes the
        // window last.
        this.setVisible(false);
        releaseObservers();
        this.dispose();
    }

    /**
     * Each observer is null-checked because either may be unset, depending on the constructor
     * used.
     */
    private void releaseObservers() {
        // unregister listeners
        Optional.ofNullable(errorObserver).ifPresent(ErrorObserver::releaseReferences);
        Optional.ofNullable(progressListener).ifPresent(AnalysisObserverBase::detach);
    }

    /**
     * Resets running, failed and cancelled so the dialog can be started again, and shows it
     * without requesting focus.
     */
    public void startAnalysis() {
        running = true;
        failed = false;
        cancelled = false;
        // Only the modeless constructor leaves errorObserver null; here it gets a plain
        // ErrorObserver rather than one that reaches showFailure.
        if (errorObserver == null) {
            errorObserver = new ErrorObserver();
        }
        setAutoRequestFocus(false);
        setVisible(true);
    }

    /**
     * Called explicitly when the analysis fails to complete.
     */
    public void showFailure() {
        // All changes run on the event thread. Setting failed there makes update tasks queued
        // after it return early, while running stays true until finishAnalysis.
        SwingUtilities.invokeLater(() -> {
            this.failed = true;
            this.setTitle(Messages.getText("EA_AnalyzingFail_L") + " \"" + analysisName + "\"");
            this.actionButton.setActionCommand("close");
            this.actionButton.setText(Messages.getText("EA_Close_L"));
            this.actionButton.setEnabled(true);
        });
    }

    /**
     * Called when the analysis has ended; updates the dialog and then releases the observers or
     * closes the dialog.
     */
    public void finishAnalysis() {
        // invokeLater runs tasks in order. So when showFailure is called just before this, as
        // onSecondComplete does for an unsuccessful run, failed is already set when this task
        // reads it.
        SwingUtilities.invokeLater(() -> {
            this.actionButton.setActionCommand("close");
            this.actionButton.setText(Messages.getText("EA_Close_L"));
            this.actionButton.setEnabled(true);

            // update title and progress
            if (cancelled) {
                this.setTitle(Messages.getText("EA_AnalyzingStop_L") + " \"" + analysisName + "\"");
            } else if (!failed) {
                this.setTitle(Messages.getText("EA_AnalyzingDone_L") + " \"" + analysisName + "\"");
                this.progressBar.setValue(100);
                this.subProgressBar.setValue(100);
            }

            if (this.beepOnDone) {
                getToolkit().beep();
            }

            // running turns false before the close decision, so a later window close cancels only
            // if the main bar is below its maximum.
            running = false;
            // Cancelled or failed runs, and any run with auto-close off, stay open with the close
            // button. A success with auto-close on and a delay of 0 or less closes at once.
            if (cancelled || failed || !ProjectDataRegistry.getSettings().isAutoCloseProgress()) {
                releaseObservers();
            } else if (closeDelayMs > 0) {
                releaseObservers();
                // A one-shot timer closes the dialog on the event thread once the delay has
                // passed, after this task has finished updating the dialog.
                Timer closeTimer = new Timer(closeDelayMs, evt -> closeDialog());
                closeTimer.setRepeats(false);
                closeTimer.start();
            } else {
                closeDialog();
            }

        });
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="interface implementations">
    @Override
    public void actionPerformed(ActionEvent e) {
        // "cancel" marks the run cancelled, disables the button until showFailure or
        // finishAnalysis re-enables it as a close button, and asks the progress listener to
        // finish; "close" just closes.
        String command = e.getActionCommand();
        if (command.compareTo("cancel") == 0) {
            cancelled = true;
            this.actionButton.setEnabled(false);
            try {
                progressListener.finish();
            } catch (NullPointerException exc) {
                // A null progressListener, as after the modeless constructor, is logged as a
                // warning instead of propagating.
                logger.log(Level.WARNING, exc, exc::getMessage);
            }
        } else if (command.compareTo("close") == 0) {
            closeDialog();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="UI updates">
    public void setProgress(int value) {
        // Values above 100 are clamped. A 0 after progress resets the bar, and any other value
        // only moves it forward. E.g. 30, 20, 150 shows 30, then stays at 30, then shows 100;
        // negative values are ignored.
        int intValue = Math.min(100, value);
        if (intValue == 0 && progressBar.getValue() > 0) {
            SwingUtilities.invokeLater(() -> progressBar.setValue(0));
        } else if (intValue > progressBar.getModel().getValue()) {
            SwingUtilities.invokeLater(() -> {
                if (cancelled || failed) {
                    return;
                }
                progressBar.setValue(intValue);
            });
        }
    }

    private void resetProgress() {
        SwingUtilities.invokeLater(() -> {
            if (cancelled || failed) {
                return;
            }
            progressBar.setValue(0);
        });
    }

    public void setSubProgress(int value) {
        // Follows the same forward-only rule as setProgress, without the reset-to-zero case. E.g.
        // 40 then 40 leaves the second bar at 40 but still restarts the main bar each time.
        int intValue = Math.min(100, value);
        resetProgress(); // the main bar starts over on every update of the second bar
        if (intValue > subProgressBar.getModel().getValue()) {
            SwingUtilities.invokeLater(() -> {
                if (cancelled || failed) {
                    return;
                }
                subProgressBar.setValue(intValue);
            });
        }
    }

    public void setCurrentTime(HecTime t) {
        // Formats on the calling thread and applies the text on the event thread. The same pattern
        // serves the start and end labels and both status lines, each dropping its update once the
        // run is cancelled or failed.
        String str = DataUtil.formatDateTime(t, false);
        SwingUtilities.invokeLater(() -> {
            if (cancelled || failed) {
                return;
            }
            currentLabel.setText(str);
        });
    }

    public void setStartTime(HecTime t) {
        String str = DataUtil.formatDateTime(t, false);
        SwingUtilities.invokeLater(() -> {
            if (cancelled || failed) {
                return;
            }
            startLabel.setText(str);
        });
    }

    public void setEndTime(HecTime t) {
        String str = DataUtil.formatDateTime(t, false);
        SwingUtilities.invokeLater(() -> {
            if (cancelled || failed) {
                return;
            }
            endLabel.setText(str);
        });
    }

    /**
     * Sets the text shown below the main progress bar.
     *
     * @param status status text
     */
    public void setStatus(String status) {
        SwingUtilities.invokeLater(() -> {
            if (cancelled || failed) {
                return;
            }
            statusLabel.setText(status);
        });
    }

    /**
     * Sets the text shown below the second progress bar.
     *
     * @param subStatus status text
     */
    public void setSubStatus(String subStatus) {
        SwingUtilities.invokeLater(() -> {
            if (cancelled || failed) {
                return;
            }
            subStatusLabel.setText(subStatus);
        });
    }
    //</editor-fold>

}
