package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.FormLabel;
import hms.model.Project;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.TrialProject;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of one parameter of an optimization trial: whether it is locked, its initial value and
 * its minimum and maximum constraints.
 */
public class OptimizationParameterPanel extends BasePanel {

    private Project project;
    private OptimizationVariable variable;

    JLabel trialLabel;
    JLabel parameterLabel;
    JCheckBox lockedBox;
    ParameterRows rows;

    /**
     * @param paramIndex the one-based position of the parameter in the trial, as the explorer
     *        numbers its parameter nodes
     */
    public OptimizationParameterPanel(Project project, TrialProject trial, int paramIndex) {
        this.project = project;
        variable = trial.getOptimizationVariables().get(paramIndex - 1);
        buildLayout(trial.getName());
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.TRIAL_PARAMETER)
            && (rows.isModified() || lockedBox.isSelected() != variable.isLocked());
    }

    @Override
    public boolean apply() {
        variable.setLocked(lockedBox.isSelected());
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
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
        variable = null;
        disposed = true;
    }

    public void buildLayout(String trialName) {
        JLabel trialTitle = createBoldLabel(Messages.getMessage("OptimizationTrial_Name_L"));
        trialTitle.setToolTipText(Messages.getMessage("OptimizationTrial_Name_TT"));
        trialLabel = createBoldLabel(trialName);
        FormLabel parameterTitle = new FormLabel(Messages.getMessage("OptimizationParameter_Parameter_L"), false);
        parameterTitle.setToolTipText(Messages.getMessage("OptimizationParameter_Parameter_TT"));
        parameterLabel = new JLabel(variable.getDisplayString());

        FormLabel lockedLabel = new FormLabel(Messages.getMessage("OptimizationParameter_Locked_L"), false);
        lockedLabel.setToolTipText(Messages.getMessage("OptimizationParameter_Locked_TT"));
        lockedBox = new JCheckBox();
        lockedBox.setSelected(variable.isLocked());

        OptimizationVariable v = variable;
        rows = new ParameterRows();
        rows.add("OptimizationParameter_Initial", v::getInitialValue, v::setInitialValueText);
        rows.add("OptimizationParameter_Minimum", v::getMinConstraint, v::setMinConstraintText);
        rows.add("OptimizationParameter_Maximum", v::getMaxConstraint, v::setMaxConstraintText);
        boolean editable = project.getOptimizationManager().savePermitted();
        lockedBox.setEnabled(editable);
        rows.setEnabled(editable);

        setLayout(createFormLayout(3 + rows.size()));
        add(trialTitle);
        add(trialLabel);
        add(createHiddenButton());
        add(parameterTitle);
        add(parameterLabel);
        add(createHiddenButton());
        add(lockedLabel);
        add(lockedBox);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
