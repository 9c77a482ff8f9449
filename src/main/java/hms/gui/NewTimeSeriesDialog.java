/*
 * Builds and shows a modal form that collects a name, a description and a gage type for new
 * time-series data, then posts a TimeSeriesGageTask on the event bus. display assembles the rows
 * in a fixed order, and the row builders store their widgets in fields that the later handlers
 * read. A nested document listener ties the create button's enabled state to whether the typed
 * name is valid for the selected type. Changing the type rewrites the name through the registry's
 * makeUniqueName. Cancel, create and the window's close box all end in close, which hides and
 * disposes the dialog.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.util.EventBus;
import hms.task.TimeSeriesGageTask;
import hms.gui.button.ComputeEditorButton;
import hms.gui.choice.GageTypeSelector;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewTimeSeriesDialog extends JDialog {

    //region Class Variables
    private final GageType gageType;
    /**
     * Written by createNameRow and read by the name listener, create and updateNameFromGage.
     */
    NameField nameField;
    private ValueField descField;
    /**
     * Created by createGageRow, which must run before createNameRow because the default name is
     * computed from this box's selected type.
     */
    private GageTypeSelector gageCombo;

    /**
     * Stays null until createActionButtons runs as the last builder in display, which is why the
     * name listener tests it for null.
     */
    JButton createButton;
    //endregion Class Variables

    //region Constructor
    public NewTimeSeriesDialog(Frame owner) {
        super(owner, false);
        // With no fixed type, the type box starts at PRECIP_GAGE and stays editable.
        gageType = null;
        // Window events must be enabled for processWindowEvent to receive WINDOW_CLOSING.
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    public NewTimeSeriesDialog(Dialog owner, GageType type) {
        super(owner, false);
        // A given type is preselected in the type box, and createGageRow disables the box so the
        // user cannot change it.
        gageType = type;
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    //endregion Constructor

    private void close() {
        setVisible(false);
        dispose();
    }

    //region Internal Methods
    public void display() {
        setTitle(titleText());
        setResizable(true);

        this.setLayout(new BorderLayout());

        // 1. Build the input panel
        JPanel inputPanel = createInputPanel();

        // 2. Build the button bar
        JPanel buttonPanel = createButtonPanel();

        // Assemble layout
        this.add(inputPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // Size, center, and show the dialog
        this.setLocationRelativeTo(getParent());
        pack();
        Dimension dim = getSize();
        // The width is fixed at 520 pixels whatever pack chose; only the packed height is kept.
        setSize(520, dim.height);
        // Made modal just before it becomes visible, so setVisible(true) below blocks the caller
        // until close hides the dialog.
        setModal(true);
        // Pressing Enter in a field activates the create button.
        getRootPane().setDefaultButton(createButton);
        setVisible(true);
    }

    private JPanel createInputPanel() {
        JPanel panel = new JPanel();
        // Each row builder returns exactly three components to fill one row of the three columns;
        // the gage and name rows pad their third cell with a filler.
        panel.setLayout(TableLayout.createLayout(ColumnCount.THREE));

        // Order matters: the gage row creates gageCombo, and the name row's defaultName reads it.
        addAll(panel, createGageRow());
        addAll(panel, createNameRow());
        addAll(panel, createDescRow());

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addAll(panel, createActionButtons());
        return panel;
    }

    private void updateNameFromGage() {
        GageType newType = gageCombo.getGageType();
        String originalName = nameField.getText();
        // makeUniqueName receives the new type and the name as typed; the result replaces the
        // text, and setText fires the name listener, so the create button is rechecked against the
        // new type.
        String newName = ProjectDataRegistry.getGageData().makeUniqueName(newType, originalName);
        nameField.setText(newName);
    }

    private void cancel() {
        close();
    }

    private void create() {
        String name = nameField.getText();
        String description = descField.getText();

        GageType newGageType = gageCombo.getGageType();
        // Only a blank name is refused here, with a warning, and the dialog stays open; whether
        // the name is free is handled through the create button's enabled state.
        if (name.isBlank()) {
            ErrorProcessor.notifyError(Messages.get("NewTimeSeriesData_Message"), ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return;
        }

        // The task carries the type read from the box at this moment and is posted before the
        // dialog closes.
        TimeSeriesGageTask newTask = new TimeSeriesGageTask(name, description, newGageType);
        EventBus.post(newTask);

        close();
    }

    //#region processWindowEvent

    @Override
    public void processWindowEvent(WindowEvent e) {
        // Closing from the window frame takes the same path as Cancel; every other window event
        // goes to the default handling.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            close();
        } else {
            super.processWindowEvent(e);
        }
    }
    //#endregion processWindowEvent

    //#endregion Internal Methods

    //region Helper Methods
    private Component[] createGageRow() {
        FormLabel label = new FormLabel(Messages.get("NewTimeSeriesData_TypeLabel_L"));
        label.setToolTipText(Messages.get("NewTimeSeriesData_TypeLabel_TT"));

        gageCombo = new GageTypeSelector();
        gageCombo.setGageType(gageType != null ? gageType : GageType.PRECIP_GAGE);
        gageCombo.setEnabled(gageType == null);
        // Each selection change in the box regenerates the name for the new type.
        gageCombo.addActionListener(e -> updateNameFromGage());
        return new Component[] { label, gageCombo, TableLayout.createFiller() };
    }

    private Component[] createNameRow() {
        FormLabel label = new FormLabel(Messages.get("NewTimeSeriesData_Name"));
        label.setToolTipText(Messages.get("NewTimeSeriesData_Name_TT"));

        // The initial text is built from an empty base for the type just set in gageCombo; the
        // listener is added after the field exists, so this initial text does not run check.
        nameField = new NameField(defaultName(), DataFormats.ForecastDefaults.getMaxLength());
        nameField.getDocument().addDocumentListener(new TimeSeriesNameListener(this));
        return new Component[] { label, nameField, TableLayout.createFiller() };
    }

    private Component[] createDescRow() {
        FormLabel label = new FormLabel(Messages.get("NewTimeSeriesData_Desc"));
        label.setToolTipText(Messages.get("NewTimeSeriesData_Desc_TT"));

        descField = new ValueField(DataFormats.DESCRIPTION.value());
        ComputeEditorButton editorButton = new ComputeEditorButton(nameField, descField);
        // In this row the third cell holds an editor button, built with both the name field and
        // the description field.
        return new Component[] { label, descField, editorButton };
    }
    private Component[] createActionButtons() {
        createButton = new JButton(Messages.get("NewTimeSeriesData_Create"));
        createButton.setToolTipText(Messages.get("NewTimeSeriesData_Create_TT"));
        createButton.addActionListener(e -> create());

        JButton cancelBtn = new JButton(Messages.get("NewTimeSeriesData_Cancel"));
        cancelBtn.setToolTipText(Messages.get("NewTimeSeriesData_Cancel_TT"));
        cancelBtn.addActionListener(e -> cancel());

        return new Component[] { createButton, cancelBtn };
    }

    private String defaultName() {
        // Reads gageCombo, so it throws a NullPointerException if called before createGageRow has
        // run.
        GageType type = gageCombo.getGageType();
        return ProjectDataRegistry.getGageData().makeUniqueName(type, "");
    }

    private boolean isNameAvailable(String name) {
        GageType type = gageCombo.getGageType();
        return ProjectDataRegistry.getGageData().isNameAvailable(type, name);
    }

    /**
     * Adds the components in array order, so each builder's array order is the order of the cells.
     */
    private static void addAll(JPanel panel, Component... components) {
        for (Component component : components) {
            panel.add(component);
        }
    }

    private static String titleText() {
        return Messages.get("NewTimeSeriesData_Title");
    }
    //endregion Helper Methods

    /**
     * Keeps the create button enabled only while the typed name is free for the selected gage
     * type.
     */
    private static class TimeSeriesNameListener implements DocumentListener {
        private final NewTimeSeriesDialog dialog;

        TimeSeriesNameListener(NewTimeSeriesDialog dialog) {
            this.dialog = dialog;
        }

        private void check() {
            // The button and the type box may not exist yet while the name row is built.
            if (dialog.createButton != null && dialog.gageCombo != null) {
                // Runs on every insert, remove and attribute change, so the button follows each
                // keystroke; what counts as valid is decided by isValidName for the pair of type
                // and text.
                dialog.createButton.setEnabled(ProjectDataRegistry.getGageData()
                        .isValidName(dialog.gageCombo.getGageType(), dialog.nameField.getText()));
            }
        }

        @Override
        public void insertUpdate(DocumentEvent e) { check(); }

        @Override
        public void removeUpdate(DocumentEvent e) { check(); }

        @Override
        public void changedUpdate(DocumentEvent e) { check(); }
    }

}
