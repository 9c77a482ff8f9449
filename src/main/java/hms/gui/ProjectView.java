/*
 * A four-card wizard dialog that collects a run name and description, then one basin, one
 * meteorologic and one control model name, and asks the project's run manager to create the run.
 * The step counter and the CardLayout move together: goNext checks the current card before
 * advancing and goBack steps back, so the index must always match the shown card. refresh rebuilds
 * the three combos from the project's name lists, and buildUI calls it before the cards are added.
 * releaseResources clears the dialog manager's wizard entry and detaches the controller.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.data.DataFormats;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Wizard for creating a simulation run: the first card asks for the name and description, the
 * next ones for the basin model, the meteorologic model and the control specifications the run
 * combines. Finish hands them to the project's run manager.
 */
public class ProjectView extends BaseDialog {

    private final Project project;
    /**
     * Not final because releaseResources detaches it and sets it to null, so a second release does
     * nothing.
     */
    private ProjectController projectController;

    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    /**
     * Index of the shown card: 0 name, 1 basin, 2 meteorologic, 3 control. Only goNext and goBack
     * change it, and each call also moves cardLayout one card.
     */
    private int step;
    private JButton backButton;
    private JButton nextButton;

    private ValueField nameField;
    private ValueField descriptionField;
    private final JComboBox<String> basinCombo = new JComboBox<>();
    private final JComboBox<String> metCombo = new JComboBox<>();
    private final JComboBox<String> controlCombo = new JComboBox<>();

    /**
     * Neither constructor builds the window; buildUI (or showView) must be called before anything
     * is shown.
     */
    public ProjectView(Frame parent, Project project) {
        super(parent);
        this.project = project;
        projectController = new ProjectController(this, Hms.hmsEngine());
    }

    public ProjectView(Dialog parent, Project project) {
        super(parent);
        this.project = project;
        projectController = new ProjectController(this, Hms.hmsEngine());
    }

    /**
     * Builds the cards and shows the wizard.
     */
    public void buildUI() {
        setTitle(Messages.getText("CO_CreateRun_L"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setLayout(new BorderLayout());

        // Starts from a name the run manager reports as unique, selected in full so that typing
        // replaces it.
        nameField = new ValueField(project.getRunManager().makeUniqueName(""),
                DataFormats.ForecastDefaults.getNameFormat());
        nameField.selectAll();
        descriptionField = new ValueField("", DataFormats.fullBlock.getSize());
        // Fills the combos before their cards exist. addItem selects the first name when nothing
        // is selected, so each model card opens with a choice already made unless the project's
        // list is empty.
        refresh();

        // Cards are added in step order; cardLayout.next and previous follow this insertion order,
        // so it must match the step numbers 0 to 3.
        cardPanel.add(createCard("RunWiz_NameInfo", new JLabel(Messages.getText("RunWiz_Name")), nameField,
                new JLabel(Messages.getText("RunWiz_Description")), descriptionField), "name");
        cardPanel.add(createCard("RunWiz_BasinInfo", new JLabel(Messages.getText("RunWiz_Basin")), basinCombo), "basin");
        cardPanel.add(createCard("RunWiz_MetInfo", new JLabel(Messages.getText("RunWiz_Met")), metCombo), "met");
        cardPanel.add(createCard("RunWiz_ControlInfo", new JLabel(Messages.getText("RunWiz_Control")), controlCombo), "control");
        add(cardPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        backButton = new JButton(Messages.getText("RunWiz_Back"));
        // There is no card before the first, so Back starts disabled.
        backButton.setEnabled(false);
        backButton.addActionListener(e -> goBack());
        nextButton = new JButton(Messages.getText("RunWiz_Next"));
        nextButton.addActionListener(e -> goNext());
        JButton cancelButton = new JButton(Messages.getText("RunWiz_Cancel"));
        cancelButton.addActionListener(e -> closeWindow());
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);

        setSize(500, 300);
        setLocationRelativeTo(getParent() != null ? getParent() : Hms.hmsFrame());
        setVisible(true);
    }

    public void showView() {
        buildUI();
    }

    public void closeView() {
        closeWindow();
    }

    /**
     * Fills the model lists from the project again, keeping the selections that still exist.
     */
    public void refresh() {
        fill(basinCombo, project.getBasinNameList());
        fill(metCombo, project.getMetNameList());
        fill(controlCombo, project.getControlNameList());
    }

    /**
     * removeAllItems drops the selection, so it is saved first. On a non-editable JComboBox,
     * setSelectedItem ignores a name no longer in the list. The first name then stays selected,
     * for example a saved "Basin 2" that is gone leaves "Basin 1".
     */
    private static void fill(JComboBox<String> combo, List<String> names) {
        Object selected = combo.getSelectedItem();
        combo.removeAllItems();
        for (String name : names) {
            combo.addItem(name);
        }
        if (selected != null) {
            combo.setSelectedItem(selected);
        }
    }

    private JPanel createCard(String infoKey, java.awt.Component... rows) {
        JPanel card = new JPanel(new BorderLayout());
        card.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        card.add(new JLabel(Messages.getText(infoKey)), BorderLayout.NORTH);
        // Zero rows with two columns pairs each label with its field and adds rows as needed; the
        // leading FlowLayout keeps the grid at its preferred size instead of stretching it.
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 8));
        for (java.awt.Component row : rows) {
            form.add(row);
        }
        JPanel holder = new JPanel(new FlowLayout(FlowLayout.LEADING));
        holder.add(form);
        card.add(holder, BorderLayout.CENTER);
        return card;
    }

    private JComboBox<String> comboOfStep() {
        // Card 0 holds no combo, so it yields null and goNext checks only the name there.
        return step == 1 ? basinCombo : step == 2 ? metCombo : step == 3 ? controlCombo : null;
    }

    private void goNext() {
        JComboBox<String> combo = comboOfStep();
        // A name made only of spaces counts as missing once trimmed.
        if (step == 0 && nameField.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, Messages.getText("RunWiz_NameMissing"),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A null selection only occurs when the project has no model of that kind.
        if (combo != null && combo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, Messages.getText("RunWiz_SelectionMissing"),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // On the last card Next reads Finish, so it creates the run instead of advancing.
        if (step == 3) {
            createRun();
            return;
        }
        step++;
        backButton.setEnabled(true);
        // For example, going from step 2 to 3 relabels the button Finish before the control card
        // shows.
        if (step == 3) {
            nextButton.setText(Messages.getText("RunWiz_Finish"));
        }
        cardLayout.next(cardPanel);
    }

    private void goBack() {
        // Back is disabled on card 0, so step never drops below zero through the button.
        step--;
        backButton.setEnabled(step > 0);
        // Leaving the last card turns Finish back into Next.
        nextButton.setText(Messages.getText("RunWiz_Next"));
        cardLayout.previous(cardPanel);
    }

    private void createRun() {
        // The name is trimmed as in the check in goNext; the description is passed as typed.
        boolean created = project.getRunManager().createRun(nameField.getText().trim(),
                descriptionField.getText(), (String) basinCombo.getSelectedItem(),
                (String) metCombo.getSelectedItem(), (String) controlCombo.getSelectedItem());
        // A refused name is reported by the run manager; the wizard stays open to change it.
        if (created) {
            closeWindow();
        }
    }

    @Override
    public void releaseResources() {
        // Clears the dialog manager's entry for this wizard and detaches the controller once.
        Hms.hmsDialogManager().clearCreateRunWizard();
        if (projectController != null) {
            projectController.detach();
            projectController = null;
        }
    }
}
