/*
 * Edits one optimization variable of a trial. The constructor picks the variable by position, and
 * buildLayout fills the element combo from the trial's basin elements, the parameter combo from
 * the chosen element, the locked box and three value rows. needsSave compares these widgets with
 * the variable. apply writes element, parameter, lock and rows back and then reloads. reload
 * refreshes the lock box and rows later on the event thread. Choosing another element relists its
 * parameters.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.FormLabel;
import hms.model.ModelParameter;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.TrialProject;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of one parameter of an optimization trial: the element and parameter it sets, whether it
 * is locked, its initial value and its minimum and maximum constraints.
 */
public class OptimizationParameterPanel extends BasePanel {

    private Project project;
    private TrialProject trial;
    private OptimizationVariable variable;

    JLabel trialLabel;
    JComboBox<String> elementCombo;
    JComboBox<String> parameterCombo;
    JCheckBox lockedBox;
    ParameterRows rows;

    /**
     * @param paramIndex the one-based position of the parameter in the trial, as the explorer
     *        numbers its parameter nodes
     */
    public OptimizationParameterPanel(Project project, TrialProject trial, int paramIndex) {
        this.project = project;
        this.trial = trial;
        // A paramIndex of 1 selects list entry 0; an index of 0 or above the list size makes get
        // throw.
        variable = trial.getOptimizationVariables().get(paramIndex - 1);
        buildLayout(trial.getName());
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only a TRIAL_PARAMETER node can need saving. A null element selection is compared as "",
        // while the parameter comparison uses Objects.equals, so a null selection matches only a
        // null display string.
        return nodeType.equals(NodeType.TRIAL_PARAMETER)
            && (rows.isModified() || lockedBox.isSelected() != variable.isLocked()
                || !Objects.toString(elementCombo.getSelectedItem(), "").equals(variable.getName())
                || !Objects.equals(parameterCombo.getSelectedItem(), variable.getDisplayString()));
    }

    @Override
    public boolean apply() {
        // Only assignTarget and the row setters feed status, and rows.apply ORs its bits in. apply
        // therefore returns false only when one of them returned nonzero; setTargetName gives no
        // status.
        int status = 0;
        if (elementCombo.getSelectedItem() != null) {
            variable.setTargetName((String) elementCombo.getSelectedItem(), true);
        }
        if (parameterCombo.getSelectedItem() != null) {
            status = variable.assignTarget((String) parameterCombo.getSelectedItem(), true);
        }
        variable.setLocked(lockedBox.isSelected());
        status |= rows.apply();
        // This refreshes only the lock box and the rows, and it does so after apply has returned.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        // Read now, while variable is still set; if dispose runs before the queued task, the
        // disposed check skips it.
        boolean locked = variable.isLocked();
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                lockedBox.setSelected(locked);
                rows.reload();
            }
        });
    }

    @Override
    public void dispose() {
        project = null;
        trial = null;
        variable = null;
        disposed = true;
    }

    public void buildLayout(String trialName) {
        JLabel trialTitle = createBoldLabel(Messages.getMessage("OptimizationTrial_Name_L"));
        trialTitle.setToolTipText(Messages.getMessage("OptimizationTrial_Name_TT"));
        trialLabel = createBoldLabel(trialName);
        FormLabel parameterTitle = new FormLabel(Messages.getMessage("OptimizationParameter_Parameter_L"), false);
        parameterTitle.setToolTipText(Messages.getMessage("OptimizationParameter_Parameter_TT"));
        FormLabel elementTitle = new FormLabel(Messages.getMessage("OptimizationParameter_Element_L"), false);
        elementTitle.setToolTipText(Messages.getMessage("OptimizationParameter_Element_TT"));
        elementCombo = new JComboBox<>();
        for (BasinElement2 element : trial.getBasinElements()) {
            elementCombo.addItem(element.getName());
        }
        // Adding the first item selects it, so clearing the selection first keeps a name not in
        // the list from leaving the first element chosen.
        elementCombo.setSelectedIndex(-1);
        elementCombo.setSelectedItem(variable.getName());
        parameterCombo = new JComboBox<>();
        listParameters();
        // Attached after the initial selection, so that selection does not trigger a second
        // listing.
        elementCombo.addActionListener(e -> listParameters());

        FormLabel lockedLabel = new FormLabel(Messages.getMessage("OptimizationParameter_Locked_L"), false);
        lockedLabel.setToolTipText(Messages.getMessage("OptimizationParameter_Locked_TT"));
        lockedBox = new JCheckBox();
        lockedBox.setSelected(variable.isLocked());

        OptimizationVariable v = variable;
        rows = new ParameterRows();
        rows.add("OptimizationParameter_Initial", v::getInitialValue, v::setInitialValueText);
        rows.add("OptimizationParameter_Minimum", v::getMinConstraint, v::setMinConstraintText);
        rows.add("OptimizationParameter_Maximum", v::getMaxConstraint, v::setMaxConstraintText);
        // Asked once at build time; the editing controls are not enabled or disabled again later.
        boolean editable = project.getOptimizationManager().savePermitted();
        elementCombo.setEnabled(editable);
        parameterCombo.setEnabled(editable);
        lockedBox.setEnabled(editable);
        rows.setEnabled(editable);

        // Four fixed rows (trial, element, parameter and locked) plus one per value row, each made
        // of three cells: title, control and hidden button.
        setLayout(createFormLayout(4 + rows.size()));
        add(trialTitle);
        add(trialLabel);
        add(createHiddenButton());
        add(elementTitle);
        add(elementCombo);
        add(createHiddenButton());
        add(parameterTitle);
        add(parameterCombo);
        add(createHiddenButton());
        add(lockedLabel);
        add(lockedBox);
        add(createHiddenButton());
        rows.addTo(this, this);
    }

    /** Lists the parameters of the chosen element that the variable may set. */
    private void listParameters() {
        // Clearing the items also clears the selection. Every element whose name equals the
        // selected one adds its parameter display strings, and the variable's current parameter is
        // then reselected if it is listed.
        parameterCombo.removeAllItems();
        for (BasinElement2 element : trial.getBasinElements()) {
            if (element.getName().equals(elementCombo.getSelectedItem())) {
                for (ModelParameter parameter : trial.getParameters(element)) {
                    parameterCombo.addItem(parameter.getDisplayString(true));
                }
            }
        }
        parameterCombo.setSelectedItem(variable.getDisplayString());
    }
}
