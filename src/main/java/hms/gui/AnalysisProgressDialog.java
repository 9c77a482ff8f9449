package hms.gui;

import hec.heclib.util.HecTime;

import hms.IconStore;
import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;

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
 * <p><strong>Analysis Progress Dialog.</strong></p>
 *
 * <p>Presents a dialog that monitors and reports the progress of an
 * Analysis.  As an Analysis runs it emits progress events providing
 * feedback on current status, Analysis time, and runtime progress.</p>
 *
 * <p>The dialog presents these progress reports on two levels.  The
 * <strong>overall</strong> progress gives the global state of Analysis
 * progress while the <strong>current step</strong> reports on the progress
 * of the step being executed.</p>
 *
 * <p>Other components of the dialog report the time-based progress of
 * the analysis - where the current Analysis time is with respect to the
 * start and end times.</p>
 *
 * <p>Progress updates are marshalled onto the UI thread via
 * SwingUtilities.invokeLater() so that the UI widgets will update.</p>
 *
 * <p>The dialog is not modal and provides an explicit cancellation
 * capability to stop an Analysis before it completes.</p>
 *
 * <p>When the Analysis completes the dialog may close itself after
 * a configurable delay.</p>
 *
 * <p>If the user cancels the analysis manually or the analysis reports an
 * error the dialog changes its "cancel" button to a "close" prompt.</p>
 *
 * @see hms.model.project.AnalysisRunner
 */
public class AnalysisProgressDialog extends JDialog implements ActionListener
{
    /**
     * Logger
     */
    static final Logger LOGGER = Logger.getLogger(AnalysisProgressDialog.class.getName());

    // internal attributes
    private final String analysisName;              // under this human-friendly name we are running
    /**
     * Formatted once at construction; the labels start from these strings and the setters replace
     * label text, not these fields.
     */
    protected String startTime;        // Time-window start
    protected String endTime;          // Time-window end

    // UI components
    JProgressBar overallProgressBar;        // overall analysis progress
    private JProgressBar stepProgressBar;   // progress of current step/event
    private JButton actionButton;           // actions on this dialog
    protected JLabel startTimeLabel;        // overall start time
    protected JLabel currentTimeLabel;      // time in simulation clock
    protected JLabel endTimeLabel;          // overall end time
    private JLabel statusLabel;             // current step
    private JLabel detailLabel;             // details on current step

    // UI updaters
    AnalysisProgressObserver observer;      // Observable interface
    private AnalysisErrorObserver errorObserver;   // Observable for errors

    // status attributes
    boolean analyzing;                      // is the analysis running?
    private boolean failed;                 // did analysis error out?
    private boolean cancelled;              // was analysis explicitly cancelled?

    // Dialog behavior
    private int closeDelay = 1500;          // 1.5 seconds delay before automatic close
    private boolean beepOnDone = true;      // beep when we're done



    /**
     * Base constructor.  Initializes the non-modal dialog with
     * the given owner.
     *
     * @param parentFrame frame to use as the owner of this dialog
     * @param analysis the analysis we're running
     */
    public AnalysisProgressDialog(Frame parentFrame, FrequencyAnalysis analysis) {
        // Non-modal so the owner stays usable while the analysis reports progress and the user can
        // still reach the cancel button.
        super(parentFrame, false);          // non-modal

        // pull out attributes of the analysis
        this.analysisName = analysis.getName();
        // Both bounds are formatted the same way setStartTime and setEndTime format later updates,
        // so the labels stay consistent.
        startTime = DataUtil.formatTime(analysis.getTimeSettings().getStartTime(), false);
        endTime = DataUtil.formatTime(analysis.getTimeSettings().getEndTime(), false);

        // Analysis status.  Used to prevent premature cancellation by user
        analyzing = false;

        // build the shell
        buildLayout();

        // window listener to handle close events manually
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new AnalysisDialogWindowListener(this));

        // get updates from the analysis engine to update progress info
        observer = new AnalysisProgressObserver(analysis.getProgress(), this);
    }



    /**
     * Builds the dialog with no owner.  Otherwise functions
     * identical to the main constructor.
     *
     * @param analysis the analysis we're running
     */
    public AnalysisProgressDialog(FrequencyAnalysis analysis) {

        // pull out attributes of the analysis
        this.analysisName = analysis.getName();
        startTime = DataUtil.formatTime(analysis.getTimeSettings().getStartTime(), false);
        endTime = DataUtil.formatTime(analysis.getTimeSettings().getEndTime(), false);

        // Completely stand-alone
        analyzing = false;
        // This constructor passes no owner to JDialog, so modality and the icon are set here
        // instead of through the super call.
        setModal(false);
        setIconImage(IconStore.getIcon("PROG_16").getImage());

        // Place in the middle of the screen
        setLocationRelativeTo(null);

        // build the shell
        buildLayout();

        // window listener to handle close events manually
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Same close handling as the owned variant: DO_NOTHING_ON_CLOSE makes this listener the
        // only path that closes the window.
        addWindowListener(new AnalysisDialogCloseListener(this));

        // get updates from the analysis engine to update progress info
        observer = new AnalysisProgressObserver(analysis.getProgress(), this);
    }

//--------------------------------------------------------------------------------

    /**
     * Building the dialog layout.  The dialog is centered over its
     * parent (or the screen) and its content pane stacks three
     * panels on the Y axis: the time bounds, the progress bars with
     * their status lines, and the action button.
     */
    protected void buildLayout() {
        // analysisName must already be set; both constructors assign it before calling
        // buildLayout.
        setTitle(Messages.getString("FA_Analyzing_L")+ " \"" + analysisName + "\"");
        setSize(525, 205);
        setResizable(true);

        // center the dialog
        Point centerPoint = null;
        try {
            // With no owner getParent() may be null; the resulting NullPointerException is caught
            // and the screen center is used instead.
            Container parentFrame = this.getParent();
            if (parentFrame.isVisible()) {
                centerPoint = new Point(
                        parentFrame.getLocationOnScreen().x + parentFrame.getWidth() / 2,
                        parentFrame.getLocationOnScreen().y + parentFrame.getHeight() / 2);
            }
        } catch (NullPointerException npe) {
            LOGGER.log(Level.WARNING, npe, npe::getMessage);
        } finally {
            // The finally block always yields a center point, so placement happens even when the
            // owner is hidden or missing.
            if (centerPoint == null) {
                centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            }

            // Offsets by half the current size to center the dialog, e.g. a 525x205 dialog at
            // screen center (960,540) lands at (698,438).
            setLocation(new Point(centerPoint.x - (getSize().width / 2),
                    centerPoint.y - (getSize().height / 2)));
        }

        // Time bounds
        JPanel timePanel = new JPanel(new BorderLayout());              // this is the hosting panel

        startTimeLabel = new JLabel(startTime, SwingConstants.LEFT);
        startTimeLabel.setBorder(BorderFactory.createEmptyBorder(16, 16, 4, 0));
        // The current-time label starts at the window start until the first time update arrives.
        currentTimeLabel = new JLabel(startTime, SwingConstants.CENTER);
        currentTimeLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 0));
        endTimeLabel = new JLabel(endTime, SwingConstants.RIGHT);
        endTimeLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 16));

        timePanel.add(startTimeLabel, BorderLayout.WEST);
        timePanel.add(currentTimeLabel, BorderLayout.CENTER);
        timePanel.add(endTimeLabel, BorderLayout.EAST);

        // Progress bars
        JPanel progPanel = new JPanel(new GridBagLayout());

        //               - Overall
        overallProgressBar = new JProgressBar();
        overallProgressBar.setValue(0);
        overallProgressBar.setStringPainted(true);
        overallProgressBar.setPreferredSize(new Dimension(400, 24));

        // Column 0 and column 2 hold 16-pixel struts so each row gets the same side margins in the
        // grid.
        final GridBagConstraints progLayout = new GridBagConstraints();
        progLayout.gridx = 0;
        progLayout.gridy = 0;
        progPanel.add(Box.createHorizontalStrut(16), progLayout);

        progLayout.gridx = 1;
        progLayout.insets = new Insets(0, 0, 4, 0);
        progPanel.add(overallProgressBar, progLayout);

        progLayout.gridx = 2;
        progLayout.insets = new Insets(0, 0, 0, 0);
        progPanel.add(Box.createHorizontalStrut(16), progLayout);

        // A single space rather than an empty string keeps the label's height, so the layout does
        // not jump when the first status arrives.
        statusLabel = new JLabel(" ", SwingConstants.LEFT);

        final GridBagConstraints statusLayout = new GridBagConstraints();
        statusLayout.anchor = GridBagConstraints.LINE_START;
        statusLayout.gridx = 0;
        statusLayout.gridy = 1;
        progPanel.add(Box.createHorizontalStrut(16), statusLayout);

        statusLayout.gridx = 1;
        progPanel.add(statusLabel, statusLayout);

        statusLayout.gridx = 2;
        progPanel.add(Box.createHorizontalStrut(16), statusLayout);

        // Row 2 is an 8-pixel vertical gap between the status line and the step bar.
        statusLayout.gridx = 1;
        statusLayout.gridy = 2;
        progPanel.add(Box.createVerticalStrut(8), statusLayout);

        //               - Current Event
        stepProgressBar = new JProgressBar();
        stepProgressBar.setValue(0);
        stepProgressBar.setStringPainted(true);
        stepProgressBar.setPreferredSize(new Dimension(400, 24));


        final GridBagConstraints stepLayout = new GridBagConstraints();
        stepLayout.gridx = 0;
        stepLayout.gridy = 3;
        progPanel.add(Box.createHorizontalStrut(16), stepLayout);

        stepLayout.gridx = 1;
        stepLayout.insets = new Insets(4, 0, 0, 0);
        progPanel.add(stepProgressBar, stepLayout);

        stepLayout.gridx = 2;
        stepLayout.insets = new Insets(0, 0, 0, 0);
        progPanel.add(Box.createHorizontalStrut(16), stepLayout);

        detailLabel = new JLabel(" ", SwingConstants.LEFT);

        final GridBagConstraints detailLayout = new GridBagConstraints();
        detailLayout.anchor = GridBagConstraints.LINE_START;
        detailLayout.gridx = 0;
        detailLayout.gridy = 4;
        progPanel.add(Box.createHorizontalStrut(16), detailLayout);

        detailLayout.gridx = 1;
        progPanel.add(detailLabel, detailLayout);

        detailLayout.gridx = 2;
        progPanel.add(Box.createHorizontalStrut(16), detailLayout);

        // Button panel
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        actionButton = new JButton(Messages.getString("FA_Cancel_L"));
        // The action command, not the button text, selects the behaviour in actionPerformed; the
        // text is localized.
        actionButton.setActionCommand("cancel");
        actionButton.addActionListener(this);

        GridBagConstraints buttonLayout = new GridBagConstraints();
        buttonLayout.gridx = 0;
        buttonLayout.gridy = 0;
        buttonLayout.anchor = GridBagConstraints.CENTER;
        buttonLayout.insets = new Insets(16, 0, 16, 0);
        buttonPanel.add(actionButton, buttonLayout);

        // all together
        JPanel contentPanel = (JPanel)getContentPane();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.add(timePanel);
        contentPanel.add(progPanel);
        contentPanel.add(buttonPanel);

        // pack() recomputes the size from preferred sizes, replacing the 525x205 set above;
        // centering used the earlier size.
        pack();
    }

//--------------------------------------------------------------------------------
// Behavior settings


    /**
     * Set a true/false status to play the OS' audible notification
     * when the Analysis is done.
     *
     * @param flag true if the dialog should beep when done.
     */
    public void setBeepOnDone(boolean flag) {
        this.beepOnDone = flag;
    }



    /**
     * Set how long to wait between completion of the analysis event
     * and automatically closing the dialog.  If the delay value is
     * zero or negative the dialog closes immediately when automatic
     * closing is enabled.
     *
     * @param ms time, in milliseconds, to wait to close the dialog.
     */
    public void setCloseDelay(int ms) {
        // Zero or negative skips the delayed close and closes at once in onAnalysisFinished.
        this.closeDelay = ms;
    }



    /**
     * Closes the dialog window and releases all resources associated
     * with it.
     */
    public void closeDialog() {
        // Hide first, then cut observer links, then dispose; releasing before dispose stops late
        // progress callbacks from reaching the dialog.
        setVisible(false);                      // get out of the way quick
        releaseObservers();                     // clean up resources
        dispose();                              // final stuff
    }


    /**
     * Explicitly release all of the dialog's observer instances.
     */
    private void releaseObservers() {
        // Each observer is nulled after release so a second call (close after finish) does nothing
        // more.
        if (errorObserver != null) {
            errorObserver.releaseReferences();
            errorObserver = null;
        }

        if (observer != null) {
            observer.detach();
            observer = null;
        }
    }

//--------------------------------------------------------------------------------
// User requests

    /**
     * Reset the status flags, start watching for errors and show
     * the dialog.
     */
    public void startAnalysis() {
        // Flags are reset on each start so a dialog reused for another run does not keep an
        // earlier cancel or failure.
        analyzing = true;
        failed = false;
        cancelled = false;

        // The error observer exists only while running; releaseObservers removes it on finish or
        // close.
        this.errorObserver = new AnalysisErrorObserver(this);

        // Don't give this dialog priority when it first opens
        this.setAutoRequestFocus(false);

        // start the analysis watch
        this.setVisible(true);
    }



    /**
     * Place the dialog in the "failed" state: update the title and
     * turn the action button into a "close" button.
     */
    public void onAnalysisFailed() {
        // Runs on the event thread because failures are reported from analysis threads; setting
        // failed there also orders it with the queued widget updates.
        SwingUtilities.invokeLater(() -> {
            failed = true;
            setTitle(Messages.getString("FA_AnalyzingFail_L") + " \"" + analysisName + "\"");
            actionButton.setActionCommand("close");
            actionButton.setText(Messages.getString("FA_Close_L"));
            actionButton.setEnabled(true);
        });
    }



    /**
     * Place the dialog in the "done" state.  The title reflects
     * whether the analysis was cancelled, failed or completed
     * normally.  After a normal completion the dialog closes itself
     * when the project settings ask for it; otherwise it stays
     * open for the user to close.
     */
    public void onAnalysisFinished() {
        // Queued after any onAnalysisFailed call from handleFinish, so failed is already set when
        // this runs.
        SwingUtilities.invokeLater(() -> {
            actionButton.setActionCommand("close");
            actionButton.setText(Messages.getString("FA_Close_L"));
            actionButton.setEnabled(true);

            // update dialog state with "progress" indicators
            if (cancelled) {
                setTitle(Messages.getString("FA_AnalyzingStop_L") + " \"" + analysisName + "\"");
            } else if (!failed) {
                // normal completion means the bar should be full
                setTitle(Messages.getString("FA_AnalyzingDone_L")+ " \""+ analysisName + "\"");
                // Only a clean finish forces both bars to 100; the close listeners treat a full
                // overall bar as done.
                overallProgressBar.setValue(100);
                stepProgressBar.setValue(100);
            }

            // maybe play a noise
            if (beepOnDone)
                getToolkit().beep();

            // clear out the current status
            analyzing = false;

            // multiple conditions built around "cancellation" + "failure"
            if (!cancelled && !failed && ProjectDataRegistry.getSettings().isAutoCloseProgress()) {
                // Observers are released before waiting so no progress event arrives during the
                // delay.
                if (closeDelay > 0) {
                    // users like to know when the work is done
                    releaseObservers();
                    // A one-shot timer closes the dialog on the event thread once closeDelay ms
                    // have passed, leaving the UI free meanwhile.
                    Timer closeTimer = new Timer(closeDelay, evt -> closeDialog());
                    closeTimer.setRepeats(false);
                    closeTimer.start();
                } else {
                    // close the dialog immediately
                    closeDialog();
                }
            } else {
                // cancellation and failures require user interaction
                // the release is to help clean up orphaned resources
                releaseObservers();
            }
        });
    }

//--------------------------------------------------------------------------------
// Button responses


    /**
     * Deal with user actions<br/>
     * <ul>
     *     <li>cancel --&gt; request an analysis stop</li>
     *     <li>close --&gt; shutdown the dialog</li>
     * </ul>
     *
     * @param e The associated event with this handler
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // Cancel only asks the analysis to stop; the dialog stays open until onAnalysisFinished
        // switches the button to "close".
        if (command.compareTo("cancel") == 0) {
            cancelled = true;
            // Disabled to prevent repeated cancel requests; onAnalysisFailed and
            // onAnalysisFinished turn it back on.
            actionButton.setEnabled(false);

            // the observer may already have been released
            try {
                // observer is null after releaseObservers, so a late click only logs a warning.
                observer.finish();
            } catch (NullPointerException npe) {
                LOGGER.log(Level.WARNING, npe, npe::getMessage);
            }
        } else if (command.compareTo("close") == 0) {
            closeDialog();
        }
    }

//--------------------------------------------------------------------------------
// Analysis progress responses
//
//   Only these methods should manipulate the UI widgets for the
//   AnalysisProgressDialog

    /**
     * Update the overall analysis progress (range 0-100).
     *
     * @param value value to set (range 0-100)
     */
    public void setOverallProgress(int value) {
        // Values are capped at 100; negatives pass through but never exceed the current value, so
        // they are dropped.
        final int v = Math.min(100, value);

        // Only a zero resets the bar; any other value not above the current one is ignored, e.g.
        // 40 then 30 keeps 40.
        if (v == 0 && overallProgressBar.getValue() > 0) {
            // a zero value restarts the bar
            SwingUtilities.invokeLater(() -> overallProgressBar.setValue(0));
        } else if (v > overallProgressBar.getModel().getValue()) {
            // monotonically increasing values please
            SwingUtilities.invokeLater(() -> {
                // Checked again inside the task because cancel or failure may be flagged between
                // queuing and running.
                if (!cancelled && !failed) {
                    overallProgressBar.setValue(v);
                }
            });
        }
    }


    /**
     * Reset the overall progress bar to zero unless the analysis
     * was cancelled or failed.
     */
    private void resetOverallProgress() {
        // Cancelled or failed runs keep their last overall value on screen.
        SwingUtilities.invokeLater(() -> {
            if (!cancelled && !failed) {
                overallProgressBar.setValue(0);
            }
        });
    }



    /**
     * Update the progress value of the current step (range 0-100).
     * Also resets the overall progress bar.
     *
     * @param value current step progress  (range 0-100)
     */
    public void setStepProgress(int value) {
        final int s = Math.min(100, value);

        // Every step update queues a reset of the overall bar to zero before the step bar moves.
        resetOverallProgress();
        // The comparison reads the model on the calling thread, while the value is written later
        // on the event thread.
        if (s > stepProgressBar.getModel().getValue()) {
            SwingUtilities.invokeLater(() -> {
                if (!cancelled && !failed) {
                    stepProgressBar.setValue(s);
                }
            });
        }
    }



    /**
     * Update the current time position (range start - end).
     *
     * @param currentTime analysis time of the last update
     */
    public void setCurrentTime(HecTime currentTime) {
        // Formatting happens on the calling thread; only the finished string is handed to the
        // event thread.
        final String cline = DataUtil.formatTime(currentTime, false);

        SwingUtilities.invokeLater(() -> {
            if (!cancelled && !failed) {
                currentTimeLabel.setText(cline);
            }
        });
    }



    /**
     * Update the start time of the Analysis window.
     *
     * @param startTime new start time
     */
    public void setStartTime(HecTime startTime) {
        final String sline = DataUtil.formatTime(startTime, false);
        SwingUtilities.invokeLater(() -> {
            if (!cancelled && !failed) {
                startTimeLabel.setText(sline);
            }
        });
    }



    /**
     * Update the end time of the Analysis window.
     *
     * @param endTime new end time
     */
    public void setEndTime(HecTime endTime) {
        final String eline = DataUtil.formatTime(endTime, false);
        SwingUtilities.invokeLater(() -> {
            if (!cancelled && !failed) {
                endTimeLabel.setText(eline);
            }
        });
    }



    /**
     * Update the current status line (what is the current
     * analysis stage/step?)
     *
     * @param status human readable status line
     */
    public void setStatus(String status) {
        // All text setters ignore updates once cancelled or failed, so the last shown state stays
        // visible.
        SwingUtilities.invokeLater(() -> {
            if (!cancelled && !failed) {
                statusLabel.setText(status);
            }
        });
    }



    /**
     * Update the current detail report on the status of the current
     * step.
     *
     * @param detail human readable status line
     */
    public void setDetail(String detail) {
        SwingUtilities.invokeLater(() -> {
            if (!cancelled && !failed) {
                detailLabel.setText(detail);
            }
        });
    }

}
