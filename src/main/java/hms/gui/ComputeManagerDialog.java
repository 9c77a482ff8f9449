/*
 * Lists the trials, uncertainty analyses or depth-area analyses of the open project, the kind
 * being fixed by the ComputeType given at construction, and lets the user create, copy, rename or
 * delete one. Each action reads the project afresh from ProjectDataRegistry, branches on the type
 * to the matching manager, then calls refresh so the list shows the result. Names are checked
 * through names and exists, which compare with the data collator, so a new or changed name must be
 * non-blank and must not match a present name of the same kind. The static create is also called
 * by other windows.
 */
package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaManager;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Manager of the optimization trials, the uncertainty analyses or the depth-area analyses of the
 * project: lists them and creates, copies, renames and deletes them. The create dialog of the same
 * three kinds (name and description) is {@link #create(Window, ComputeType)}.
 */
public class ComputeManagerDialog extends JDialog {

    /**
     * Names, exists, uniqueName, createNamed and each action branch on this; any value other than
     * TRIAL or MONTE_CARLO is handled as depth-area.
     */
    private final ComputeType type;
    private final JList<String> list = new JList<>();

    protected ComputeManagerDialog(Window owner, ComputeType type) {
        // A Frame or Dialog owner is kept; any other window, or null, is replaced by the main
        // frame.
        super(owner instanceof Frame || owner instanceof Dialog ? owner : Hms.hmsFrame());
        this.type = type;
        setTitle(Messages.getText("ComputeMgr_Title_" + type.name()));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(12);

        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 6));
        // create shows a modal dialog and returns only once the user is done, so the following
        // refresh already sees the new entry.
        buttons.add(button("ComputeMgr_New", () -> {
            create(this, type);
            refresh();
        }));
        buttons.add(button("ComputeMgr_Copy", this::copySelected));
        buttons.add(button("ComputeMgr_Rename", this::renameSelected));
        buttons.add(button("ComputeMgr_Delete", this::deleteSelected));
        // Close disposes the window directly, with no question.
        buttons.add(button("ComputeMgr_Close", this::dispose));
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);

        JPanel content = new JPanel(new BorderLayout(10, 0));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(Messages.getText("ComputeMgr_List_" + type.name())), BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(east, BorderLayout.EAST);
        setContentPane(content);

        // Changes made elsewhere (the explorer, other dialogs) show when the manager comes back.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                refresh();
            }
        });
        // Filled before pack so the list is measured with its names in it.
        refresh();
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Opens the manager of the given kind (TRIAL, MONTE_CARLO or DEPTH_AREA) when a project is open.
     */
    public static void showManager(Window owner, ComputeType type) {
        // With no open project the call does nothing and no message is shown.
        if (ProjectDataRegistry.getProject() != null) {
            new ComputeManagerDialog(owner, type).setVisible(true);
        }
    }

    /**
     * Asks for the name and description of a new trial or analysis and creates it.
     */
    public static void create(Window owner, ComputeType type) {
        final Project project = ProjectDataRegistry.getProject();
        if (project == null) {
            return;
        }
        // Pre-filled with a free name from the type's manager, built from an empty prefix.
        JTextField nameField = new JTextField(uniqueName(project, type), 24);
        JTextField descriptionField = new JTextField(24);
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 6));
        form.add(new JLabel(Messages.getText("ComputeMgr_Name")));
        form.add(nameField);
        form.add(new JLabel(Messages.getText("ComputeMgr_Description")));
        form.add(descriptionField);
        // The same form is shown again after each rejected name, keeping the typed text; the loop
        // ends on Cancel, on closing the box, or after one successful create. Example: a name of
        // only spaces trims to empty, the warning appears and the form returns.
        while (JOptionPane.showConfirmDialog(owner, form, Messages.getText("ComputeMgr_Create_" + type.name()),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            String name = nameField.getText().trim();
            if (!name.isEmpty() && !exists(project, type, name)) {
                // The name is trimmed but the description is passed exactly as typed.
                createNamed(project, type, name, descriptionField.getText());
                return;
            }
            JOptionPane.showMessageDialog(owner, Messages.getText("ComputeMgr_NameInvalid"),
                    Messages.getText("ComputeMgr_Create_" + type.name()), JOptionPane.WARNING_MESSAGE);
        }
    }

    private JButton button(String key, Runnable action) {
        JButton b = new JButton(Messages.getText(key));
        // The event is ignored; each button only runs its action.
        b.addActionListener(e -> action.run());
        return b;
    }

    /**
     * Re-selects the previous choice by its text. setListData drops the selection, so a name that
     * no longer exists, as after a rename or delete, leaves nothing selected.
     */
    private void refresh() {
        String selected = list.getSelectedValue();
        list.setListData(names(ProjectDataRegistry.getProject(), type).toArray(new String[0]));
        list.setSelectedValue(selected, true);
    }

    /**
     * Returns null when the user cancels, or after a warning when the name is blank or taken;
     * unlike create it does not ask again. Example: renaming a trial to its own current name is
     * rejected, because that name exists.
     */
    private String askName(String key, String initial) {
        Object answer = JOptionPane.showInputDialog(this, Messages.getText("ComputeMgr_Name"),
                Messages.getText(key), JOptionPane.PLAIN_MESSAGE, null, null, initial);
        if (answer == null) {
            return null;
        }
        String name = answer.toString().trim();
        if (name.isEmpty() || exists(ProjectDataRegistry.getProject(), type, name)) {
            JOptionPane.showMessageDialog(this, Messages.getText("ComputeMgr_NameInvalid"),
                    Messages.getText(key), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return name;
    }

    private void copySelected() {
        String selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        Project project = ProjectDataRegistry.getProject();
        String name = askName("ComputeMgr_Copy", uniqueName(project, type));
        if (name == null) {
            return;
        }
        // Copies within the same kind: a trial through createCopy, an uncertainty analysis through
        // createComponent with the found source, and a depth-area analysis through
        // addChildAnalysis by name.
        if (type == ComputeType.TRIAL) {
            OptimizationCollection trials = project.getOptimizationManager();
            trials.createCopy(trials.findByName(selected), name);
        } else if (type == ComputeType.MONTE_CARLO) {
            MonteCarloStore analyses = project.getMonteCarloManager();
            analyses.createComponent(analyses.findComponent(selected), name);
        } else {
            project.getDepthAreaAnalysisManager().addChildAnalysis(selected, name);
        }
        refresh();
    }

    private void renameSelected() {
        String selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        String name = askName("ComputeMgr_Rename", selected);
        if (name == null) {
            return;
        }
        Project project = ProjectDataRegistry.getProject();
        if (type == ComputeType.TRIAL) {
            project.getOptimizationManager().renameOptimization(selected, name);
        } else if (type == ComputeType.MONTE_CARLO) {
            project.getMonteCarloManager().renameComponent(selected, name);
        } else {
            project.getDepthAreaAnalysisManager().renameAnalysis(selected, name);
        }
        refresh();
    }

    private void deleteSelected() {
        String selected = list.getSelectedValue();
        // Without a selection it returns before asking; otherwise anything but Yes, including
        // closing the box, cancels.
        if (selected == null || JOptionPane.showConfirmDialog(this,
                Messages.getText("ComputeMgr_DeleteConfirm") + " \"" + selected + "\"",
                Messages.getText("ComputeMgr_Delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        Project project = ProjectDataRegistry.getProject();
        if (type == ComputeType.TRIAL) {
            project.getOptimizationManager().removeByName(selected);
        } else if (type == ComputeType.MONTE_CARLO) {
            project.getMonteCarloManager().removeComponent(selected);
        } else {
            project.getDepthAreaAnalysisManager().removeAnalysis(selected);
        }
        refresh();
    }

    /**
     * An empty list when no project is open. Trials keep the order getSortedOptimizations gives;
     * the other two kinds are sorted here with the data collator.
     */
    private static List<String> names(Project project, ComputeType type) {
        List<String> names = new ArrayList<>();
        if (project == null) {
            return names;
        }
        if (type == ComputeType.TRIAL) {
            for (TrialProject trial : project.getOptimizationManager().getSortedOptimizations()) {
                names.add(trial.getName());
            }
        } else if (type == ComputeType.MONTE_CARLO) {
            for (MonteCarloAnalysis analysis : project.getMonteCarloManager().getComponents()) {
                names.add(analysis.getName());
            }
            names.sort(DataUtil.getCollator());
        } else {
            for (DepthAreaAnalysis analysis : project.getDepthAreaAnalysisManager().listAnalyses()) {
                names.add(analysis.getName());
            }
            names.sort(DataUtil.getCollator());
        }
        return names;
    }

    /**
     * Builds the whole name list afresh on each call and matches with the collator's equals, not
     * String.equals, so the result follows the collator's idea of equal names.
     */
    private static boolean exists(Project project, ComputeType type, String name) {
        for (String existing : names(project, type)) {
            if (DataUtil.getCollator().equals(existing, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers pass the open project; the empty string is the prefix handed to each manager.
     */
    private static String uniqueName(Project project, ComputeType type) {
        if (type == ComputeType.TRIAL) {
            return project.getOptimizationManager().uniqueName("");
        } else if (type == ComputeType.MONTE_CARLO) {
            return project.getMonteCarloManager().uniqueName("");
        }
        return project.getDepthAreaAnalysisManager().uniqueName("");
    }

    /**
     * create calls this only after exists found no such name.
     */
    private static void createNamed(Project project, ComputeType type, String name, String description) {
        if (type == ComputeType.TRIAL) {
            project.getOptimizationManager().getOrCreate(name).setDescription(description);
        } else if (type == ComputeType.MONTE_CARLO) {
            project.getMonteCarloManager().getOrCreateComponent(name).setDescription(description);
        } else {
            DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis(name);
            // addAnalysis can return null; then the description is not set.
            if (analysis != null) {
                analysis.setDescription(description);
            }
        }
    }
}
