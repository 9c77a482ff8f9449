/*
 * Shows a progress window for one optimization run and lets the run report into it from any
 * thread. Both constructors format the run's time window, build the layout and create the runner,
 * which is given this dialog. showDialog then marks the run active. Progress, status, time,
 * failure and completion calls each queue a small Runnable on the event thread. The overall-bar
 * and status updaters drop their change once the cancelled or failed flag is set. The cancel
 * button cancels the runner; after completion or failure it becomes a Close button that calls
 * closeDialog.
 */
package hms.gui;

import hec.heclib.util.HecTime;

import hms.model.optimization.TrialProject;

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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import hms.IconStore;
import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.model.data.DataUtil;

public class OptimizeProgressDialog
extends JDialog
implements ActionListener {

    /**
     * Dialog box to display progress during an optimization run.
     */

    /*
    * INSTANCE FIELDS
    */

    // Associated GUI elements
    protected MainFrame view;

    // Run info
    protected String runTitle;
    /**
     * Start and end of the run's time window, formatted once in the constructor for the title row
     * labels.
     */
    protected String startText;
    protected String endText;

    // Visual components
    JProgressBar overallProgressBar;
    JProgressBar stepProgressBar;
    protected JButton cancelButton;

    protected JLabel startLabel;
    protected JLabel titleLabel;
    protected JLabel endLabel;
    JLabel statusLabel;
    JLabel substatusLabel;

    // Optimization engine
    protected OptimizerRunner optimizer;

    // Project listeners
    protected ListenerHolder listenerHolder;

    // Status indicator fields
    protected boolean running;
    /**
     * cancelled is set by the cancel command and failed by OptimizeFailedUpdater. While either is
     * true, the overall-bar and status updaters leave the display alone. running is set by
     * showDialog and cleared by the completion updater.
     */
    protected boolean failed;
    protected boolean cancelled;
    /**
     * Wait before the completion updater closes a successful run when auto-close is on. With zero
     * or less, the dialog closes at once rather than on a delay thread.
     */
    int closeDelayMillis = 1500;
    /**
     * When true, the completion updater beeps through the dialog's toolkit.
     */
    boolean playSound = true;

    /*
    * CONSTRUCTORS
    */
    public OptimizeProgressDialog(Frame parent, TrialProject run, MainFrame localMainView) {
        // Non-modal, so setVisible in showDialog returns at once instead of blocking the caller.
        super(parent, false);

        this.view = localMainView;
        this.runTitle = run.getName();
        this.startText = DataUtil.formatTime(run.getTimeWindow().getStartTime(), false);
        this.endText = DataUtil.formatTime(run.getTimeWindow().getEndTime(), false);
        this.running = false;

        buildLayout();

        // Close requests reach only the window adapter, which cancels an unfinished run before
        // closing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new OptimizeCloseAdapter(this));

        optimizer = new OptimizerRunner(run.getOptimization(), this);
    }

    /**
     * Parentless variant: sets its own icon and registers OptimizeCloseAdapterAlt. The location
     * set here is replaced by the centering in buildLayout.
     */
    public OptimizeProgressDialog(TrialProject run) {
        super();

        this.view = null;
        this.runTitle = run.getName();
        this.startText = DataUtil.formatTime(run.getTimeWindow().getStartTime(), false);
        this.endText = DataUtil.formatTime(run.getTimeWindow().getEndTime(), false);
        this.running = false;
        this.setModal(false);
        this.setIconImage(IconStore.getIcon("PROG_16").getImage());
        this.setLocationRelativeTo(null);

        buildLayout();

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new OptimizeCloseAdapterAlt(this));

        optimizer = new OptimizerRunner(run.getOptimization(), this);
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    } // end setPlaySound

    /*
    * INSTANCE METHODS
    */

    protected void buildLayout() {

        // Dialog title
        this.setTitle(Messages.getString("OP_Optimizing_L") + " \"" + runTitle + "\"");

        // Size it and center it on the parent if the parent is visible
        this.setSize(525, 205);
        this.setResizable(true);

        Point centerPoint = null;

        // A null parent throws NullPointerException, which is caught so that the finally block
        // falls back to the screen center. An invisible parent also leaves centerPoint null.
        try {
            Container parent = this.getParent();
            if (parent.isVisible()) {
                centerPoint =
                        new Point(
                                parent.getLocationOnScreen().x + (parent.getWidth() / 2),
                                parent.getLocationOnScreen().y + (parent.getHeight() / 2));
            }
        } catch (NullPointerException npe) {
            // no parent
        } finally {
            if (centerPoint == null) {
                centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            }
            // Centers using the 525 by 205 size set above, not the packed size. Example: a visible
            // parent at (100,100) sized 800 by 600 gives center (500,400) and location (238,298).
            this.setLocation(
                    new Point(
                            centerPoint.x - (this.getSize().width / 2),
                            centerPoint.y - (this.getSize().height / 2)));
        }

        // Create title panel
        JPanel titlePanel = new JPanel(new BorderLayout());

        startLabel = new JLabel(startText, JLabel.LEFT);
        startLabel.setBorder(BorderFactory.createEmptyBorder(16, 16, 4, 0));

        // Starts with the start time rather than the run name; only the title bar shows the run
        // name.
        titleLabel = new JLabel(startText, JLabel.CENTER);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 0));

        endLabel = new JLabel(endText, JLabel.RIGHT);
        endLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 16));

        titlePanel.add(startLabel, BorderLayout.WEST);
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        titlePanel.add(endLabel, BorderLayout.EAST);

        // Create overall progress panel
        JPanel overallPanel = new JPanel(new GridBagLayout());

        overallProgressBar = new JProgressBar();
        overallProgressBar.setValue(0);
        overallProgressBar.setStringPainted(true);
        overallProgressBar.setPreferredSize(new Dimension(400, 24));

        // Both bars and their labels share this grid. Rows 0 to 4 hold the overall bar, the status
        // label, an 8-pixel gap, the step bar and the sub-status label, with 16-pixel struts in
        // columns 0 and 2.
        GridBagConstraints overallConst = new GridBagConstraints();

        // Insert strut
        overallConst.gridx = 0;
        overallConst.gridy = 0;
        overallPanel.add(Box.createHorizontalStrut(16), overallConst);

        // Add progress bar
        overallConst.gridx = 1;
        overallConst.insets = new Insets(0, 0, 4, 0);
        overallPanel.add(overallProgressBar, overallConst);

        // Add strut to right of progress bar
        overallConst.gridx = 2;
        overallConst.insets = new Insets(0, 0, 0, 0);
        overallPanel.add(Box.createHorizontalStrut(16), overallConst);

        // Add status label below progress bar
        statusLabel = new JLabel(" ", JLabel.LEFT);

        GridBagConstraints statusConst = new GridBagConstraints();
        statusConst.anchor = GridBagConstraints.LINE_START;

        statusConst.gridx = 0;
        statusConst.gridy = 1;
        overallPanel.add(Box.createHorizontalStrut(16), statusConst);

        statusConst.gridx = 1;
        overallPanel.add(statusLabel, statusConst);

        statusConst.gridx = 2;
        overallPanel.add(Box.createHorizontalStrut(16), statusConst);

        // Add vertical strut between progress bars
        statusConst.gridx = 1;
        statusConst.gridy = 2;

        overallPanel.add(Box.createVerticalStrut(8), statusConst);

        // Create step progress panel
        stepProgressBar = new JProgressBar();
        stepProgressBar.setValue(0);
        stepProgressBar.setStringPainted(true);
        stepProgressBar.setPreferredSize(new Dimension(400, 24));

        GridBagConstraints stepConst = new GridBagConstraints();

        // add strut
        stepConst.gridx = 0;
        stepConst.gridy = 3;
        overallPanel.add(Box.createHorizontalStrut(16), stepConst);

        // Add progress bar
        stepConst.gridx = 1;
        stepConst.insets = new Insets(4, 0, 0, 0);
        overallPanel.add(stepProgressBar, stepConst);

        // Add strut to right of progress bar
        stepConst.gridx = 2;
        stepConst.insets = new Insets(0, 0, 0, 0);
        overallPanel.add(Box.createHorizontalStrut(16), stepConst);

        // Add status label below progress bar
        substatusLabel = new JLabel(" ", JLabel.LEFT);

        GridBagConstraints substatusConst = new GridBagConstraints();
        substatusConst.anchor = GridBagConstraints.LINE_START;

        substatusConst.gridx = 0;
        substatusConst.gridy = 4;
        overallPanel.add(Box.createHorizontalStrut(16), substatusConst);

        substatusConst.gridx = 1;
        overallPanel.add(substatusLabel, substatusConst);

        substatusConst.gridx = 2;
        overallPanel.add(Box.createHorizontalStrut(16), substatusConst);

        // Create cancel button panel
        JPanel cancelPanel = new JPanel(new GridBagLayout());

        // actionPerformed branches on the action command, not the label. The completion and
        // failure updaters switch the command from cancel to close.
        cancelButton = new JButton(Messages.getString("OP_Cancel_L"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        GridBagConstraints cancelConst = new GridBagConstraints();

        cancelConst.gridx = 0;
        cancelConst.gridy = 0;
        cancelConst.anchor = GridBagConstraints.CENTER;
        cancelConst.insets = new Insets(16, 0, 16, 0);
        cancelPanel.add(cancelButton, cancelConst);

        // Assemble dialog
        Container contentPane = this.getContentPane();
        ((JPanel) contentPane).setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        // Add panels
        ((JPanel) contentPane).add(titlePanel);
        ((JPanel) contentPane).add(overallPanel);
        ((JPanel) contentPane).add(cancelPanel);

        // Replaces the 525 by 205 size with the panels' preferred size after the location was
        // already computed.
        this.pack();

    } // end buildLayout

    public void setCloseDelay(int closeDelayMillis) {
        this.closeDelayMillis = closeDelayMillis;
    }

    /**
     * Hides first, then releases the runner and project listeners, then disposes. Calling it again
     * releases nothing twice because releaseResources skips fields that are already null.
     */
    public void closeDialog() {
        this.setVisible(false);
        releaseResources();
        this.dispose();
    } // end closeDialog

    /**
     * Each reference is released once and then nulled, so later cancel attempts meet a null
     * optimizer, which their callers catch.
     */
    final void releaseResources() {
        if (optimizer != null) {
            optimizer.release();
            optimizer = null;
        }
        if (listenerHolder != null) {
            listenerHolder.releaseReferences();
            listenerHolder = null;
        }
    }

    /**
     * Resets the flags for a new run and creates the listener holder that releaseResources later
     * tears down. The dialog is shown without taking focus.
     */
    public void showDialog() {
        this.running = true;
        this.failed = false;
        this.cancelled = false;
        this.listenerHolder = new ListenerHolder(this, this);
        this.setAutoRequestFocus(false);
        this.setVisible(true);
    } // end showDialog

    /**
     * Both updaters turn the cancel button into Close; only the completion one also clears running
     * and may close the dialog.
     */
    public void showFailure() {
        SwingUtilities.invokeLater(new OptimizeFailedUpdater(this));
    }

    public void showCompletion() {
        SwingUtilities.invokeLater(new OptimizeDoneUpdater(this));
    }

    // handle button press to cancel
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if (command == null) {
            return;
        }

        // The flag is set first so that queued status and overall-progress updates stop changing
        // the display. The button stays disabled until the completion updater re-enables it as
        // Close.
        if (command.compareTo("cancel") == 0) {
            // stop the run
            this.cancelled = true;

            this.cancelButton.setEnabled(false);

            // cancel run in the model
            try {
                this.optimizer.cancel();
            } catch (NullPointerException npe) {
                // Do nothing. It's OK. Just shutting down.
            }
        } else if (command.compareTo("close") == 0) {
            closeDialog();
        }
    } // end actionPerformed

    /**
     * Clamps to 100 and queues an update only when the value exceeds the bar's current value.
     * Example: with the bar at 40, a report of 35 is dropped, while 150 queues 100.
     */
    public void updateOverallProgress(int completionPercentage) {
        int newValue = Math.min(100, completionPercentage);

        // Allow some freedom of order
        if (newValue > overallProgressBar.getModel().getValue()) {
            SwingUtilities.invokeLater(new ProgressBarUpdater(this, newValue));
        }
    } // end updateOverallProgress

    private void resetStepProgress() {
        SwingUtilities.invokeLater(new StepProgressReset(this));
    }

    /**
     * Always queues the reset, then the new value if it is positive; the event queue runs them in
     * that order. Example: 0 or -5 only resets, while 130 resets and then sets 100.
     */
    public void updateStepProgress(int completionPercentage) {
        int newValue = Math.min(100, completionPercentage);

        resetStepProgress();

        // The queued reset already leaves the bar at zero
        if (newValue > 0) {
            SwingUtilities.invokeLater(new StepProgressUpdater(this, newValue));
        }
    } // end updateStepProgress

    /**
     * Formats on the calling thread and passes only the string to the event thread.
     */
    public void setTime(HecTime time) {
        String timeString = DataUtil.formatTime(time, false);
        SwingUtilities.invokeLater(new TimeUpdater(this, timeString));
    }

    /**
     * Can be called from any thread. The text is applied on the event thread unless the run is
     * cancelled or failed by then.
     */
    public void setStatus(String statusText) {
        SwingUtilities.invokeLater(new StatusTextUpdater(this, statusText));
    } // end setStatus(String)

    public void setSubstatus(String statusText) {
        SwingUtilities.invokeLater(new SubstatusTextUpdater(this, statusText));
    } // end setSubstatus(String)

} // end OptimizeProgressDialog
