package hms.gui;

import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Non-modal window shown while one forecast alternative computes under a label. The first tab
 * shows the compute status, the second the notes typed for this compute. The window marks the
 * compute done or failed when the forecast's compute ends, and closes as Auto Close Progress says.
 */
public class ForecastDialog extends JDialog {

    private final transient Forecast forecast;
    private final String label;
    private transient ComputeListener computeListener;

    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private final JTextArea notesArea = new JTextArea(6, 40);
    private final JButton closeButton = new JButton(Messages.getText("Forecast_Compute_Close"));

    /**
     * @param parent owner of the window
     * @param forecast the forecast alternative being computed
     * @param label the label the compute is stored under
     * @param view the main window
     */
    public ForecastDialog(Frame parent, Forecast forecast, String label, MainFrame view) {
        super(parent, false);
        this.forecast = forecast;
        this.label = label;
        buildLayout();
    }

    /** Variant with no owner, used when the program runs without its main window. */
    public ForecastDialog(Forecast forecast, String label) {
        super((Frame) null, false);
        this.forecast = forecast;
        this.label = label;
        buildLayout();
        setLocationRelativeTo(null);
    }

    private void buildLayout() {
        String name = forecast == null ? "" : forecast.getName();
        setTitle(Messages.getText("Forecast_Compute_Title") + " \"" + name + "\" [" + label + "]");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        progressBar.setIndeterminate(true);
        JPanel statusPanel = new JPanel(new BorderLayout(0, 8));
        statusPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        statusLabel.setText(Messages.getText("Forecast_Compute_Running"));
        statusPanel.add(statusLabel, BorderLayout.NORTH);
        statusPanel.add(progressBar, BorderLayout.CENTER);

        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);

        tabs.addTab(Messages.getText("Forecast_Compute_Status_Tab"), statusPanel);
        tabs.addTab(Messages.getText("Forecast_Compute_Notes_Tab"), new JScrollPane(notesArea));

        closeButton.addActionListener(e -> close());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();

        if (forecast != null) {
            computeListener = new ComputeListener(forecast) {
                @Override
                public void onComputeEventFlag(Project2 run, boolean successful) {
                    // the forecast's notifyEnd: its compute ended
                    if (successful) {
                        SwingUtilities.invokeLater(ForecastDialog.this::computeFinished);
                    } else {
                        computeFailed();
                    }
                }
            };
        }
    }

    /** Selects the tab at the given index. */
    public void setTab(int index) {
        tabs.setSelectedIndex(index);
    }

    /** A read-only window keeps its notes as they are. */
    public void setEditable(boolean editable) {
        notesArea.setEditable(editable);
    }

    public void display() {
        setVisible(true);
    }

    final void computeFinished() {
        if (statusLabel.getForeground() != Color.RED) {
            progressBar.setIndeterminate(false);
            progressBar.setValue(100);
            statusLabel.setText(Messages.getText("Forecast_Compute_Done"));
            if (ProjectDataRegistry.getSettings().isAutoCloseEnabled()) {
                // shown done for a moment, as the other progress dialogs are
                Timer timer = new Timer(1500, e -> close());
                timer.setRepeats(false);
                timer.start();
            }
        }
    }

    /** Shows that the compute ended with an error; the window stays open. */
    public void computeFailed() {
        SwingUtilities.invokeLater(() -> {
            progressBar.setIndeterminate(false);
            progressBar.setValue(0);
            statusLabel.setForeground(Color.RED);
            statusLabel.setText(Messages.getText("Forecast_Compute_Failed"));
        });
    }

    /** Stops following the forecast and disposes the window. */
    public void close() {
        if (computeListener != null) {
            computeListener.detach();
            computeListener = null;
        }
        setVisible(false);
        dispose();
    }
}
