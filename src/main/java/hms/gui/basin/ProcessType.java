/*
 * A panel that edits one control. buildUi creates the labelled fields and the interval combo,
 * fills them through reload, enables them only if the control permits saving, and lays them out in
 * a seven-row, two-column table. needsSave compares the fields' modified marks. apply checks the
 * entered times and interval before writing anything, then reloads so the marks clear. dispose
 * drops the control, so every later method that reads it throws a NullPointerException.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.choice.GridIntervalCombo;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.project.Control;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * The control specifications tab: edits the description, start and end date and time, and the
 * time interval of a control.
 */
public class ProcessType extends BasePanel implements Editor {

    /**
     * The control edited; null once disposed.
     */
    protected Control control;

    /**
     * Shows the control name; setText replaces its text.
     */
    protected JLabel nameLabel;
    protected ValueField descriptionField;
    protected ValueField startDateField;
    protected ValueField startTimeField;
    protected ValueField endDateField;
    protected ValueField endTimeField;
    /**
     * Works in minutes. reload records its selected item as the original value so that isModified
     * reports only later changes.
     */
    protected GridIntervalCombo intervalCombo;

    /**
     * control must be set before buildUi, which reads its name, values and save permission.
     */
    public ProcessType(Control control) {
        this.control = control;
        buildUi();
    }

    /**
     * The name of the edited control specification; the explorer closes the tab when that
     * component is closed.
     */
    public String getBasinName() {
        // Throws a NullPointerException after dispose, since control is then null.
        return control.name();
    }

    /**
     * Only the control node type reports unsaved edits.
     */
    @Override
    public boolean needsSave(NodeType nodeType) {
        // A null nodeType throws a NullPointerException here.
        if (!nodeType.equals(NodeType.CONTROL)) {
            return false;
        }
        return descriptionField.isModified() || startDateField.isModified()
            || startTimeField.isModified() || endDateField.isModified()
            || endTimeField.isModified() || intervalCombo.isModified();
    }

    /**
     * Writes the fields to the control. The end must fall after the start and an interval must
     * be chosen, or nothing is written and false is returned.
     */
    @Override
    public boolean apply() {
        // Each HecTime starts from the control's stored time and is then overwritten with the
        // field text, so the check below uses the values being entered, not the stored ones.
        hec.heclib.util.HecTime start = new hec.heclib.util.HecTime(control.getStartTime());
        start.setDate(startDateField.getText());
        start.setTime(startTimeField.getText());
        hec.heclib.util.HecTime end = new hec.heclib.util.HecTime(control.getEndTime());
        end.setDate(endDateField.getText());
        end.setTime(endTimeField.getText());
        int minutes = intervalCombo.selectedMinutes();
        // Example: start and end both 01Jan2000 00:00 gives greaterThan false, so false is
        // returned; an interval of 0 minutes is rejected the same way.
        if (!end.greaterThan(start) || minutes <= 0) {
            return false;
        }
        // The control is written only after both checks pass, so a rejected apply leaves it
        // unchanged.
        control.setDescription(descriptionField.getText());
        control.setStartDate(startDateField.getText());
        control.setStartTimeString(startTimeField.getText());
        control.setEndDate(endDateField.getText());
        control.setEndTimeString(endTimeField.getText());
        control.setInterval(minutes);
        // Reloading resets the modified marks, so needsSave returns false until the next edit.
        reload();
        return true;
    }

    /**
     * Shows the control's current values and clears the modified marks.
     */
    @Override
    public void reload() {
        descriptionField.resetText(control.description());
        startDateField.resetText(control.getStartTime().date(4));
        startTimeField.resetText(control.getStartTime().time());
        endDateField.resetText(control.getEndTime().date(4));
        endTimeField.resetText(control.getEndTime().time());
        intervalCombo.setMinutes(control.getInterval());
        // Without this, the combo would still report modified right after loading.
        intervalCombo.setOriginalValue(intervalCombo.getSelectedItem());
    }

    @Override
    public void dispose() {
        // The fields remain built; only the control reference is dropped.
        control = null;
        disposed = true;
    }

    @Override
    public void setText(String text) {
        nameLabel.setText(text);
    }

    /**
     * Creates the rows: name, description, start date, start time, end date, end time, interval.
     */
    public void buildUi() {
        // A bold copy of the panel font at the same size, used for the name title and the name.
        Font font = getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        JLabel nameTitle = new JLabel(Messages.getText("Control_Name_L"));
        nameTitle.setToolTipText(Messages.getText("Control_Name_TT"));
        nameTitle.setFont(boldFont);
        nameLabel = new JLabel(control.name());
        nameLabel.setHorizontalAlignment(JLabel.LEADING);
        nameLabel.setFont(boldFont);

        FormLabel descriptionLabel = new FormLabel(Messages.getText("Control_Description_L"), false);
        descriptionLabel.setToolTipText(Messages.getText("Control_Description_TT"));
        // The description is sized with fullBlock; the date and time fields use minimalBlock.
        descriptionField = new ValueField("", DataFormats.fullBlock.getSize());

        FormLabel startDateLabel = new FormLabel(Messages.getText("Control_StartDate_L"), true);
        startDateLabel.setToolTipText(Messages.getText("Control_StartDate_TT"));
        startDateField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel startTimeLabel = new FormLabel(Messages.getText("Control_StartTime_L"), true);
        startTimeLabel.setToolTipText(Messages.getText("Control_StartTime_TT"));
        startTimeField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel endDateLabel = new FormLabel(Messages.getText("Control_EndDate_L"), true);
        endDateLabel.setToolTipText(Messages.getText("Control_EndDate_TT"));
        endDateField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel endTimeLabel = new FormLabel(Messages.getText("Control_EndTime_L"), true);
        endTimeLabel.setToolTipText(Messages.getText("Control_EndTime_TT"));
        endTimeField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel intervalLabel = new FormLabel(Messages.getText("Control_Interval_L"), true);
        intervalLabel.setToolTipText(Messages.getText("Control_Interval_TT"));
        intervalCombo = new GridIntervalCombo();
        // A one-minute grid offers every supported interval.
        intervalCombo.updateChoices(1);

        // Runs after every field and the combo exist, since it writes into all of them.
        reload();

        // When saving is not permitted, every input is read-only; the name label is unchanged.
        boolean editable = control.savePermitted();
        descriptionField.setEnabled(editable);
        startDateField.setEnabled(editable);
        startTimeField.setEnabled(editable);
        endDateField.setEnabled(editable);
        endTimeField.setEnabled(editable);
        intervalCombo.setEnabled(editable);

        // Seven rows of label and value, matching the fourteen add calls below. Column 0 holds
        // right-aligned labels with weight 0; column 1 takes all spare width.
        TableLayout layout = new TableLayout(7, 2);
        layout.setColumnAlignment(0, TableLayout.RIGHT);
        layout.setColumnAlignment(1, TableLayout.LEFT);
        layout.setMargins(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        setLayout(layout);

        // Add order sets the cell: each pair fills one row, label first.
        add(nameTitle);
        add(nameLabel);
        add(descriptionLabel);
        add(descriptionField);
        add(startDateLabel);
        add(startDateField);
        add(startTimeLabel);
        add(startTimeField);
        add(endDateLabel);
        add(endDateField);
        add(endTimeLabel);
        add(endTimeField);
        add(intervalLabel);
        add(intervalCombo);
    }
}
