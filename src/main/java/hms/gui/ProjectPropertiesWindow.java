package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.basin.RunPanel;
import hms.model.project.ComputeSpecification;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.RunProject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Editor window of one simulation run: the run panel with Apply and Close buttons. It follows the
 * compute specification, the project and the run's name through its watchers.
 */
public class ProjectPropertiesWindow extends JDialog {

    final RunProject run;
    private final Point location;

    /** The compute specification current when the window opened; ComputeSpecWatcherTask compares with it. */
    ComputeSpecification currentSpec;

    private RunPanel panel;
    private ComputeSpecWatcher specWatcher;
    private ProjectWatcher projectWatcher;
    private ProjectNameWatcher nameWatcher;

    public ProjectPropertiesWindow(RunProject run, Point location) {
        super(Hms.hmsFrame());
        this.run = run;
        this.location = location;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog(true);
            }
        });
    }

    /**
     * Builds the window and shows it, on the event thread.
     */
    public void display() {
        SwingUtilities.invokeLater(() -> {
            currentSpec = ProjectDataRegistry.getComputeSpecification();
            panel = new RunPanel(run, ProjectDataRegistry.getProject());

            JButton applyButton = new JButton(Messages.getString("Global_Apply"));
            applyButton.addActionListener(e -> saveEdits());
            JButton closeButton = new JButton(Messages.getString("Global_Close"));
            closeButton.addActionListener(e -> closeDialog(true));
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
            buttons.add(applyButton);
            buttons.add(closeButton);

            JScrollPane scroll = new JScrollPane(panel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            getContentPane().add(scroll, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);

            specWatcher = new ComputeSpecWatcher(this, this);
            projectWatcher = new ProjectWatcher(this, this, Hms.hmsEngine());
            nameWatcher = new ProjectNameWatcher(this, this, run);

            reloadView();
            pack();
            if (location != null) {
                setLocation(location);
            } else {
                setLocationRelativeTo(getOwner());
            }
            setVisible(true);
        });
    }

    /**
     * Writes the pending edits of the run panel to the run.
     */
    public void saveEdits() {
        if (panel != null) {
            panel.apply();
        }
    }

    /**
     * Closes the window; with prompt set, pending edits are first offered for saving.
     */
    public void closeDialog(boolean prompt) {
        if (prompt && panel != null && panel.needsSave(NodeType.RUN)) {
            int answer = JOptionPane.showConfirmDialog(this, Messages.getString("Global_ChangeWarning"),
                    run.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                saveEdits();
            }
        }
        if (specWatcher != null) {
            specWatcher.unregister();
            specWatcher = null;
        }
        if (projectWatcher != null) {
            projectWatcher.detach();
            projectWatcher = null;
        }
        if (nameWatcher != null) {
            nameWatcher.detach();
            nameWatcher = null;
        }
        if (panel != null) {
            panel.dispose();
            panel = null;
        }
        setVisible(false);
        dispose();
        Hms.hmsDialogManager().forgetRunEditorWindow();
    }

    /**
     * Shows the run's values again.
     */
    void refreshView(boolean keepEdits) {
        if (panel != null && !keepEdits) {
            panel.reload();
        }
    }

    /**
     * Retitles the window with the run's current name and shows its values again.
     */
    void reloadView() {
        setTitle(run.getName());
        refreshView(false);
    }
}
