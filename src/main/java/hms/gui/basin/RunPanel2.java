/*
 * Editor panel for a run's ratio settings: the ratio type (none, precipitation or flow), whether
 * the ratio applies to subbasins and to sources, and the ratio value. The constructor attaches
 * three listeners and builds the controls from the RunProject. apply() writes the controls back,
 * reload() re-reads the model and hands the values to the event thread through small Runnable
 * tasks, and actionPerformed() keeps the enabled state in step with the ratio type. Each combo's
 * shown text is also stored as its original value. dispose() detaches the listeners and sets
 * disposed, which every queued task checks before touching controls.
 */
package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.data.DataFormats;
import hms.model.project.RatioType;
import hms.model.project.RunProject;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Serves both as the RunEditable target for run renames and as the ActionListener for its own
 * three combos, which are told apart by action command.
 */
public class RunPanel2 extends BasePanel implements RunEditable, ActionListener {
    /**
     * Supplies the run manager whose savePermitted() gates editing; cleared on dispose.
     */
    private Project project;
    /**
     * The run whose ratio settings are shown and written; cleared on dispose.
     */
    private RunProject projectInfo;
    JLabel runNameLabel;
    ComboBox<String> ratioCombo;
    ComboBox<String> subbasinCombo;
    ComboBox<String> sourceCombo;
    ValueField ratioValueField;
    /**
     * Watches the run's parameters; a new instance is built at the end of each apply().
     */
    private ProjectWatcher projectWatcher;
    /**
     * Forwards renames of the run to setRunName.
     */
    private ProjectRunListener projectListener;
    /**
     * Disposes this panel when the engine reports that a project is closing.
     */
    private ProjectObserver engineListener;

    /**
     * buildLayout reads both projectInfo and project, so these two fields must be set before it
     * runs.
     */
    public RunPanel2(RunProject runProject, Project currentProject) {
        project = currentProject;
        projectInfo = runProject;
        projectListener = new ProjectRunListener(projectInfo, this);
        projectWatcher = new ProjectWatcher(this, projectInfo.getParameters(), this);
        engineListener = new RunProjectListener(this, Hms.hmsEngine());
        buildLayout();
    }

    /**
     * Only RUN nodes are checked; any other type returns false even if controls were edited.
     */
    @Override
    public boolean needsSave(NodeType type) {
        if (type.equals(NodeType.RUN)) {
            if (ratioValueField.isModified() || sourceCombo.isModified() || subbasinCombo.isModified() || ratioCombo.isModified()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each listener is detached and nulled once, so a repeated call skips the detaching. Setting
     * disposed makes tasks still queued on the event thread return without touching the controls.
     */
    @Override
    public void dispose() {
        if (projectListener != null) {
            projectListener.detach();
            projectListener = null;
        }

        if (projectWatcher != null) {
            projectWatcher.detach();
            projectWatcher = null;
        }

        if (engineListener != null) {
            engineListener.detach();
            engineListener = null;
        }

        project = null;
        projectInfo = null;
        disposed = true;
    }

    /**
     * Called from the constructor. Each combo receives its items before its update method selects
     * the stored value, and gets its action listener only afterwards, so these initial selections
     * never reach actionPerformed.
     */
    public void buildLayout() {
        Font baseFont = this.getFont();
        Font boldFont = new Font(baseFont.getName(), 1, baseFont.getSize());
        JLabel nameLabel = new JLabel(Messages.getString("Run_Name_L"));
        nameLabel.setHorizontalTextPosition(4);
        nameLabel.setFont(boldFont);
        nameLabel.setToolTipText(Messages.getString("Run_Name_TT"));
        runNameLabel = new JLabel(projectInfo.getName());
        runNameLabel.setHorizontalAlignment(10);
        runNameLabel.setFont(boldFont);
        JLabel ratioLabel = new JLabel(Messages.getString("Run_Ratio_Name_L"));
        ratioLabel.setHorizontalTextPosition(4);
        ratioLabel.setToolTipText(Messages.getString("Run_Ratio_Name_TT"));
        ratioCombo = new ComboBox<String>(DataFormats.DateFormat.getFormat());
        String noneText = Messages.getString("Run_Ratio_None");
        String precipText = Messages.getString("Run_Ratio_Precip");
        String flowText = Messages.getString("Run_Ratio_Flow");
        // Items are None, Precip and Flow; the update and apply code matches them by their text,
        // not by index.
        Vector ratioItems = new Vector();
        ratioItems.add(noneText);
        ratioItems.add(precipText);
        ratioItems.add(flowText);
        ratioCombo.setModel(new DefaultComboBoxModel(ratioItems));
        updateRatioCombo(true);
        ratioCombo.setActionCommand("type");
        ratioCombo.addActionListener(this);
        JLabel subbasinLabel = new JLabel(Messages.getString("Run_Apply_Subbasins_L"));
        subbasinLabel.setHorizontalTextPosition(4);
        subbasinLabel.setToolTipText(Messages.getString("Run_Apply_Subbasins_TT"));
        subbasinCombo = new ComboBox<String>(DataFormats.DateFormat.getFormat());
        String subbasinNo = Messages.getString("Run_Apply_Subbasins_No");
        String subbasinYes = Messages.getString("Run_Apply_Subbasins_Yes");
        Vector subbasinItems = new Vector();
        subbasinItems.add(subbasinNo);
        subbasinItems.add(subbasinYes);
        subbasinCombo.setModel(new DefaultComboBoxModel(subbasinItems));
        // This must follow updateRatioCombo, because a Precip ratio already shown forces the
        // subbasin combo to Yes.
        updateSubbasinCombo(true);
        subbasinCombo.setActionCommand("subbasin");
        subbasinCombo.addActionListener(this);
        JLabel sourceLabel = new JLabel(Messages.getString("Run_Apply_Sources_L"));
        sourceLabel.setHorizontalTextPosition(4);
        sourceLabel.setToolTipText(Messages.getString("Run_Apply_Sources_TT"));
        sourceCombo = new ComboBox<String>(DataFormats.DateFormat.getFormat());
        String sourceNo = Messages.getString("Run_Apply_Sources_No");
        String sourceYes = Messages.getString("Run_Apply_Sources_Yes");
        Vector sourceItems = new Vector();
        sourceItems.add(sourceNo);
        sourceItems.add(sourceYes);
        sourceCombo.setModel(new DefaultComboBoxModel(sourceItems));
        updateSourcesCombo(true);
        sourceCombo.setActionCommand("source");
        sourceCombo.addActionListener(this);
        JLabel ratioValueLabel = new JLabel(Messages.getString("Run_Ratio_Value_L"));
        ratioValueLabel.setHorizontalTextPosition(4);
        ratioValueLabel.setToolTipText(Messages.getString("Run_Ratio_Value_TT"));
        if (projectInfo.getRatioValue().hasValue()) {
            ratioValueField = new ValueField(projectInfo.getRatioValue().toString(), DataFormats.DateTextFilter.getFormat());
        } else {
            ratioValueField = new ValueField("", DataFormats.DateTextFilter.getFormat());
        }

        // The value field must exist before this call, since the method enables or disables it
        // according to the ratio selection.
        updateEnabledState(true);
        // Five rows of label and control: column 0 holds the labels at minimum width, and column 1
        // fills and, with weight 1, takes all extra width.
        TableLayout layout = new TableLayout(5, 2);
        layout.setColumnFraction(0, 0.75D);
        layout.setColumnFraction(1, 0.5D);
        layout.setColumnSize(0, TableLayout.MINIMUM);
        layout.setColumnSize(1, TableLayout.FILL);
        layout.setRowSize(0, TableLayout.PREFERRED);
        layout.setRowSize(1, TableLayout.PREFERRED);
        layout.setRowSize(2, TableLayout.PREFERRED);
        layout.setRowSize(3, TableLayout.PREFERRED);
        layout.setRowSize(4, TableLayout.PREFERRED);
        layout.setInsets(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setCellAlignment(0, 0, TableLayout.LEFT);
        layout.setCellAlignment(1, 0, TableLayout.LEFT);
        layout.setCellAlignment(2, 0, TableLayout.LEFT);
        layout.setCellAlignment(3, 0, TableLayout.LEFT);
        layout.setCellAlignment(4, 0, TableLayout.LEFT);
        layout.setCellFill(0, 0, TableLayout.LEFT);
        layout.setColumnWeight(0, 0.0D);
        layout.setColumnWeight(1, 1.0D);
        this.setLayout(layout);
        // Added as label then control for each of the five rows.
        this.add(nameLabel);
        this.add(runNameLabel);
        this.add(ratioLabel);
        this.add(ratioCombo);
        this.add(subbasinLabel);
        this.add(subbasinCombo);
        this.add(sourceLabel);
        this.add(sourceCombo);
        this.add(ratioValueLabel);
        this.add(ratioValueField);
        updateEnabledState(true);
    }

    /**
     * ProjectRunListener calls this on a rename; the label change is queued on the event thread
     * through SetRunNameTask.
     */
    @Override
    public void setRunName(String name) {
        SwingUtilities.invokeLater(new SetRunNameTask(this, name));
    }

    /**
     * When immediate is true the combo is set at once. When it is false the ratio type is read on
     * the calling thread and SetRatioTask is queued to apply it. In both cases the shown text is
     * also recorded as the original value, and a ratio type other than the three known ones leaves
     * the combo unchanged.
     */
    private void updateRatioCombo(boolean immediate) {
        if (immediate) {
            RatioType ratioType = projectInfo.getRatioType();
            if (ratioType.equals(RatioType.NO_RATIO)) {
                ratioCombo.setSelectedItem(Messages.getString("Run_Ratio_None"));
                ratioCombo.setOriginalValue(Messages.getString("Run_Ratio_None"));
            } else if (ratioType.equals(RatioType.PRECIP_RATIO)) {
                ratioCombo.setSelectedItem(Messages.getString("Run_Ratio_Precip"));
                ratioCombo.setOriginalValue(Messages.getString("Run_Ratio_Precip"));
            } else if (ratioType.equals(RatioType.FLOW_RATIO)) {
                ratioCombo.setSelectedItem(Messages.getString("Run_Ratio_Flow"));
                ratioCombo.setOriginalValue(Messages.getString("Run_Ratio_Flow"));
            }
        } else {
            RatioType ratioType = projectInfo.getRatioType();
            SwingUtilities.invokeLater(new SetRatioTask(this, ratioType));
        }

    }

    /**
     * Shows Yes when the run applies ratios to subbasins or the ratio combo currently shows
     * Precip, and No otherwise. For example, applyToSubbasins false with Precip selected gives
     * Yes. String.valueOf keeps a null selection from throwing here.
     */
    final void updateSubbasinCombo(boolean immediate) {
        boolean precipSelected = String.valueOf(ratioCombo.getSelectedItem()).equals(Messages.getString("Run_Ratio_Precip"));
        if (immediate) {
            if (projectInfo.isApplyToSubbasins() || precipSelected) {
                subbasinCombo.setSelectedItem(Messages.getString("Run_Apply_Subbasins_Yes"));
                subbasinCombo.setOriginalValue(Messages.getString("Run_Apply_Subbasins_Yes"));
            } else {
                subbasinCombo.setSelectedItem(Messages.getString("Run_Apply_Subbasins_No"));
                subbasinCombo.setOriginalValue(Messages.getString("Run_Apply_Subbasins_No"));
            }
        } else {
            boolean applySubbasins = projectInfo.isApplyToSubbasins();
            SwingUtilities.invokeLater(new SetSubbasinTask(this, applySubbasins, precipSelected));
        }

    }

    /**
     * Shows Yes or No from isApplyToSources(), either at once or through a queued SetSourcesTask,
     * and records the same text as the original value.
     */
    final void updateSourcesCombo(boolean immediate) {
        if (immediate) {
            if (projectInfo.isApplyToSources()) {
                sourceCombo.setSelectedItem(Messages.getString("Run_Apply_Sources_Yes"));
                sourceCombo.setOriginalValue(Messages.getString("Run_Apply_Sources_Yes"));
            } else {
                sourceCombo.setSelectedItem(Messages.getString("Run_Apply_Sources_No"));
                sourceCombo.setOriginalValue(Messages.getString("Run_Apply_Sources_No"));
            }
        } else {
            boolean applySources = projectInfo.isApplyToSources();
            SwingUtilities.invokeLater(new SetSourcesTask(this, applySources));
        }

    }

    /**
     * Without a run manager, or without save permission, all four controls are disabled. Otherwise
     * the ratio combo is enabled and the rest follow its text: None disables the other three and
     * makes the value field non-opaque, Precip enables only the value field, and Flow enables all
     * three. The deferred path reads the permission now and queues SetEnabledTask to apply it.
     */
    final void updateEnabledState(boolean immediate) {
        if (immediate) {
            // Returns early on a disposed panel, whose project field has been cleared by dispose.
            if (disposed) {
                return;
            }

            if (project.getRunManager() != null && project.getRunManager().savePermitted()) {
                ratioCombo.setEnabled(true);
                String selectedItem = (String)ratioCombo.getSelectedItem();
                // A selection matching none of the three texts changes no control beyond the ratio
                // combo.
                if (selectedItem.compareTo(Messages.getString("Run_Ratio_None")) == 0) {
                    subbasinCombo.setEnabled(false);
                    sourceCombo.setEnabled(false);
                    ratioValueField.setEnabled(false);
                    ratioValueField.setOpaque(false);
                } else if (selectedItem.compareTo(Messages.getString("Run_Ratio_Precip")) == 0) {
                    subbasinCombo.setEnabled(false);
                    sourceCombo.setEnabled(false);
                    ratioValueField.setEnabled(true);
                    ratioValueField.setOpaque(true);
                } else if (selectedItem.compareTo(Messages.getString("Run_Ratio_Flow")) == 0) {
                    subbasinCombo.setEnabled(true);
                    sourceCombo.setEnabled(true);
                    ratioValueField.setEnabled(true);
                    ratioValueField.setOpaque(true);
                }
            } else {
                ratioCombo.setEnabled(false);
                subbasinCombo.setEnabled(false);
                sourceCombo.setEnabled(false);
                ratioValueField.setEnabled(false);
            }
        } else {
            boolean savePermitted = project.getRunManager().savePermitted();
            SwingUtilities.invokeLater(new SetEnabledTask(this, savePermitted));
        }

    }

    /**
     * Writes the controls to the run according to the ratio text. None clears the ratio type, both
     * apply flags and the value. Precip sets the type, the subbasin flag and the value, and leaves
     * the sources flag as stored. Flow sets the type, both flags and the value; for example Flow
     * with subbasins Yes and sources No stores FLOW_RATIO, true, false and the field text. Always
     * returns true.
     */
    @Override
    public boolean apply() {
        // No parameter watcher is attached while the fields below are written; a new one is built
        // over projectInfo.getParameters() once they are done.
        if (projectWatcher != null) {
            projectWatcher.detach();
            projectWatcher = null;
        }

        String selectedItem = (String)ratioCombo.getSelectedItem();
        if (selectedItem.compareTo(Messages.getString("Run_Ratio_None")) == 0) {
            projectInfo.setRatioType(RatioType.NO_RATIO);
            projectInfo.setApplyToSources(false);
            projectInfo.setApplyToSubbasins(false);
            projectInfo.setRatioValue("");
        } else if (selectedItem.compareTo(Messages.getString("Run_Ratio_Precip")) == 0) {
            projectInfo.setRatioType(RatioType.PRECIP_RATIO);
            if (((String)subbasinCombo.getSelectedItem()).compareTo(Messages.getString("Run_Apply_Subbasins_Yes")) == 0) {
                projectInfo.setApplyToSubbasins(true);
            } else {
                projectInfo.setApplyToSubbasins(false);
            }

            projectInfo.setRatioValue(ratioValueField.getText());
        } else if (selectedItem.compareTo(Messages.getString("Run_Ratio_Flow")) == 0) {
            projectInfo.setRatioType(RatioType.FLOW_RATIO);
            if (((String)subbasinCombo.getSelectedItem()).compareTo(Messages.getString("Run_Apply_Subbasins_Yes")) == 0) {
                projectInfo.setApplyToSubbasins(true);
            } else {
                projectInfo.setApplyToSubbasins(false);
            }

            if (((String)sourceCombo.getSelectedItem()).compareTo(Messages.getString("Run_Apply_Sources_Yes")) == 0) {
                projectInfo.setApplyToSources(true);
            } else {
                projectInfo.setApplyToSources(false);
            }

            projectInfo.setRatioValue(ratioValueField.getText());
        }

        projectWatcher = new ProjectWatcher(this, projectInfo.getParameters(), this);
        return true;
    }

    /**
     * Re-reads the run and queues one task per control with invokeLater, so they run on the event
     * thread in this order: sources, subbasin, ratio, ratio value, then enabled state.
     */
    @Override
    public void reload() {
        updateSourcesCombo(false);
        updateSubbasinCombo(false);
        updateRatioCombo(false);
        updateRatioValue();
        updateEnabledState(false);
    }

    /**
     * An unset ratio value becomes an empty field.
     */
    final void updateRatioValue() {
        String ratioText = "";
        if (projectInfo.getRatioValue().hasValue()) {
            ratioText = projectInfo.getRatioValue().toString();
        }

        // The text is worked out now, and SetRatioValueTask later sets it on the event thread as
        // the field's initial text.
        SwingUtilities.invokeLater(new SetRatioValueTask(this, ratioText));
    }

    /**
     * Commands come from the three combos registered in buildLayout. A ratio change recomputes the
     * enabled state and resets the sources and subbasin combos from the stored run, so choosing
     * Precip shows subbasins Yes. A subbasin or source change only recomputes the enabled state,
     * which depends on the ratio selection alone.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        if (actionCommand.compareTo("type") == 0) {
            updateEnabledState(true);
            updateSourcesCombo(true);
            updateSubbasinCombo(true);
        } else if (actionCommand.compareTo("subbasin") == 0) {
            updateEnabledState(true);
        } else if (actionCommand.compareTo("source") == 0) {
            updateEnabledState(true);
        }

    }
}
