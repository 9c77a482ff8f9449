/*
 * The dialog's lifecycle runs in this order: the constructor builds the layout and attaches a
 * relay to the run's AnalysisRunner, showDialog resets the state flags and shows the window, and
 * the relay's onComplete leads to showCompletion. The flags running, failed and cancelled are
 * shared between the button and window handlers and the relay. The relay queues each update on the
 * event thread and drops it there once the dialog is cancelled or failed. releaseResources
 * detaches the relay, and every closing path calls it.
 */
package hms.gui;

import hec.heclib.util.HecTime;

import hms.IconStore;
import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.TimeWindow;
import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;
import hms.model.project.RunProject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Non-modal progress window for the compute of one simulation run. It follows the run's compute
 * progress (its AnalysisRunner): overall and step progress, the current simulation time, and the
 * end of the compute, after which the Cancel button turns into Close.
 */
public class RunDialog extends JDialog implements ActionListener {

    protected final String runTitle;
    private final String startText;
    private final String endText;

    JProgressBar overallProgressBar;
    JProgressBar stepProgressBar;
    JButton cancelButton;
    JLabel titleLabel;
    JLabel statusLabel;

    private ProgressRelay relay;

    /**
     * The relay reads these flags inside invokeLater, so its checks happen on the event thread.
     */
    boolean running;
    boolean failed;
    boolean cancelled;
    /**
     * Pause before auto-close after a successful compute; zero or less closes at once.
     */
    int closeDelayMillis = 1500;
    /**
     * When true, a successful compute ends with a system beep.
     */
    boolean playSound = true;

    public RunDialog(Frame parent, RunProject run, hms.gui.actions2.MainFrame view) {
        this(parent, run.getName(), run.getTimeSettings(), run.getComputeCache());
    }

    public RunDialog(RunProject run) {
        this(null, run.getName(), run.getTimeSettings(), run.getComputeCache());
    }

    /**
     * A null time window gives one-space labels, which keep the title row's height.
     * DO_NOTHING_ON_CLOSE makes the window listener decide what happens: the close button marks a
     * running compute as cancelled, then closes.
     */
    protected RunDialog(Frame parent, String name, TimeWindow window, AnalysisRunner runner) {
        super(parent, false);
        this.runTitle = name;
        this.startText = window == null ? " " : DataUtil.formatTime(window.getStartTime(), false);
        this.endText = window == null ? " " : DataUtil.formatTime(window.getEndTime(), false);
        if (parent == null) {
            setIconImage(IconStore.getIcon("PROG_16").getImage());
        }
        buildLayout();
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (running) {
                    cancelled = true;
                }
                closeDialog();
            }
        });
        // Without a runner no progress arrives and releaseResources has nothing to detach.
        if (runner != null) {
            relay = new ProgressRelay(runner);
        }
    }

    private void buildLayout() {
        setTitle(Messages.getText("CP_Computing_L") + " \"" + runTitle + "\"");

        JPanel titlePanel = new JPanel(new BorderLayout());
        JLabel startLabel = new JLabel(startText, JLabel.LEFT);
        startLabel.setBorder(BorderFactory.createEmptyBorder(16, 16, 4, 0));
        // Starts at the start time and is then replaced by each current simulation time the relay
        // reports.
        titleLabel = new JLabel(startText, JLabel.CENTER);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 0));
        JLabel endLabel = new JLabel(endText, JLabel.RIGHT);
        endLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 16));
        titlePanel.add(startLabel, BorderLayout.WEST);
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        titlePanel.add(endLabel, BorderLayout.EAST);

        overallProgressBar = new JProgressBar();
        overallProgressBar.setStringPainted(true);
        overallProgressBar.setPreferredSize(new Dimension(400, 24));
        stepProgressBar = new JProgressBar();
        stepProgressBar.setStringPainted(true);
        stepProgressBar.setPreferredSize(new Dimension(400, 24));
        statusLabel = new JLabel(" ", JLabel.LEFT);

        JPanel barPanel = new JPanel();
        barPanel.setLayout(new BoxLayout(barPanel, BoxLayout.Y_AXIS));
        barPanel.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 16));
        barPanel.add(overallProgressBar);
        barPanel.add(statusLabel);
        barPanel.add(stepProgressBar);

        cancelButton = new JButton(Messages.getText("OP_Cancel_L"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cancelPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
        cancelPanel.add(cancelButton);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(titlePanel);
        contentPane.add(barPanel);
        contentPane.add(cancelPanel);
        pack();

        // Centred on the parent when it shows, else on the screen.
        Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        // For example, a parent at x 100 that is 800 wide gives a centre x of 500, and a dialog
        // 440 wide is then placed at x 280.
        if (getParent() != null && getParent().isVisible()) {
            center = new Point(getParent().getLocationOnScreen().x + getParent().getWidth() / 2,
                    getParent().getLocationOnScreen().y + getParent().getHeight() / 2);
        }
        setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
    }

    public void setCloseDelay(int closeDelayMillis) {
        this.closeDelayMillis = closeDelayMillis;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /**
     * Resetting the flags lets a dialog shown again start clean; setAutoRequestFocus(false) stops
     * the dialog from taking focus when it appears.
     */
    public void showDialog() {
        running = true;
        failed = false;
        cancelled = false;
        setAutoRequestFocus(false);
        setVisible(true);
    }

    public void display() {
        showDialog();
    }

    /**
     * May be called from any thread; setting failed in the queued task also makes the relay drop
     * later progress updates.
     */
    public void showFailure() {
        SwingUtilities.invokeLater(() -> {
            failed = true;
            setTitle(Messages.getText("CP_ComputingFail_L") + " \"" + runTitle + "\"");
            toCloseButton();
        });
    }

    private void toCloseButton() {
        cancelButton.setActionCommand("close");
        cancelButton.setText(Messages.getText("OP_Close_L"));
        cancelButton.setEnabled(true);
    }

    /**
     * The compute ended: a successful one fills the bars and, with auto-close on, closes the
     * dialog after the delay.
     */
    void showCompletion() {
        // onComplete queues showFailure before this method, and the event queue runs them in
        // order, so failed is already set here for a failed compute.
        running = false;
        toCloseButton();
        if (cancelled || failed) {
            releaseResources();
            return;
        }
        setTitle(Messages.getText("CP_ComputingDone_L") + " \"" + runTitle + "\"");
        overallProgressBar.setValue(100);
        stepProgressBar.setValue(100);
        if (playSound) {
            getToolkit().beep();
        }
        releaseResources();
        // For example, with the default of 1500 ms a one-shot Timer closes the dialog 1.5 s after
        // success; a delay of zero or less closes at once.
        if (ProjectDataRegistry.getSettings().isAutoCloseEnabled()) {
            if (closeDelayMillis > 0) {
                Timer timer = new Timer(closeDelayMillis, e -> closeDialog());
                timer.setRepeats(false);
                timer.start();
            } else {
                closeDialog();
            }
        }
    }

    public void closeDialog() {
        // releaseResources sets relay to null, so calling this again after a Cancel or a
        // completion detaches nothing twice.
        setVisible(false);
        releaseResources();
        dispose();
    }

    final void releaseResources() {
        if (relay != null) {
            relay.detach();
            relay = null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Cancel stops following the run and turns the button into Close; the next click arrives
        // as "close".
        if ("cancel".equals(command)) {
            // The compute is not stopped from here; the dialog stops following it.
            cancelled = true;
            cancelButton.setEnabled(false);
            setTitle(Messages.getText("CP_ComputingStop_L") + " \"" + runTitle + "\"");
            releaseResources();
            toCloseButton();
        } else if ("close".equals(command)) {
            closeDialog();
        }
    }

    /**
     * Passes the compute progress to the dialog on the event thread.
     */
    private final class ProgressRelay extends AnalysisObserverBase {

        ProgressRelay(AnalysisRunner runner) {
            super(runner);
        }

        /**
         * The flags are checked when the task runs, not when it is queued, so an update queued
         * just before a Cancel is still dropped.
         */
        private void later(Runnable r) {
            SwingUtilities.invokeLater(() -> {
                if (!cancelled && !failed) {
                    r.run();
                }
            });
        }

        @Override
        public void onPercent(int p) {
            // Values above 100 are capped; 104 shows as 100.
            later(() -> overallProgressBar.setValue(Math.min(100, p)));
        }

        @Override
        public void onSecondPercent(int p) {
            later(() -> stepProgressBar.setValue(Math.min(100, p)));
        }

        @Override
        public void onCurrentTime(HecTime h) {
            // The time is formatted on the calling thread, and only setting the label waits for
            // the event thread.
            final String text = DataUtil.formatTime(h, false);
            later(() -> titleLabel.setText(text));
        }

        @Override
        public void onDescriptionChanged(String desc) {
            later(() -> statusLabel.setText(desc));
        }

        /** The compute ended (its runner's setComplete); a failed one shows its failure first. */
        @Override
        public void onComplete(boolean successful) {
            if (!successful) {
                showFailure();
            }
            SwingUtilities.invokeLater(RunDialog.this::showCompletion);
        }
    }
}
