/*
 * showDialog builds a modal form for one project as four label-and-field rows laid out by addRow,
 * with the name and folder read-only and the description and DSS file editable. The caller stays
 * blocked in setVisible until the dialog is disposed. Only the OK path through apply touches the
 * project, and the window's close button disposes the dialog just as Cancel does. The description
 * can also be edited in a separate description dialog that is handed the same description field.
 */
package hms.gui;

import hms.Messages;
import hms.model.Project;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File > Properties: shows the open project's name and folder, and edits its description and the
 * DSS file its results go to. OK writes the edits to the project and saves it; Cancel drops them.
 */
public class ProjectPropertiesDialog extends JDialog {
    private final Project project;
    private JTextField descriptionField;
    private JTextField dssFileField;

    public ProjectPropertiesDialog(Frame parent, Project project) {
        // Being modal, the setVisible(true) at the end of showDialog returns only after apply or
        // Cancel disposes the dialog.
        super(parent, true);
        this.project = project;
        // Closing with the window button disposes without calling apply, so any edits are dropped.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Builds and shows the modal dialog; nothing is shown without a project.
     */
    public void showDialog() {
        if (project == null) {
            return;
        }
        setTitle(Messages.getText("PrjProperties_Title"));

        // The name and folder are shown for reading only, and apply never writes them back.
        final JTextField nameField = new ValueField(project.name(), DataFormats.pageBlock.getSize());
        nameField.setEditable(false);
        final JTextField directoryField = new ValueField(project.projectDirectory(), DataFormats.fullBlock.getSize());
        directoryField.setEditable(false);
        descriptionField = new ValueField(project.description(), DataFormats.fullBlock.getSize());
        dssFileField = new ValueField(project.getProjectDSSFileName(), DataFormats.fullBlock.getSize());

        final JButton descriptionButton = new JButton("...");
        descriptionButton.setToolTipText(Messages.getText("PrjProperties_Viewer"));
        // The description dialog is handed descriptionField itself and made editable; only the
        // field's text at the moment OK is pressed reaches the project.
        descriptionButton.addActionListener(event -> new DescriptionDialog(this, descriptionField, project.name(),
                Messages.getText("PrjProperties_PrjDesc")).setEditable(true));

        final JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        addRow(fields, 0, "PrjProperties_Name", nameField, null);
        addRow(fields, 1, "PrjProperties_Description", descriptionField, descriptionButton);
        addRow(fields, 2, "PrjProperties_Directory", directoryField, null);
        addRow(fields, 3, "PrjProperties_DssFile", dssFileField, null);

        final JButton okButton = new JButton(Messages.getText("PrjProperties_OK"));
        okButton.addActionListener(event -> apply());
        final JButton cancelButton = new JButton(Messages.getText("PrjProperties_Cancel"));
        cancelButton.addActionListener(event -> dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Lays out one row on one constraints object: the label right-aligned in the first cell, the
     * field in column 1 taking all extra width, and an optional button in column 2 at its own
     * size. The label text is the key plus "_L" and " :", so "PrjProperties_Name" looks up
     * "PrjProperties_Name_L".
     */
    private static void addRow(JPanel panel, int row, String key, JTextField field, JButton button) {
        final JLabel label = new JLabel(Messages.getText(key + "_L") + " :");
        label.setLabelFor(field);
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(label, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(field, c);
        if (button != null) {
            c.gridx = 2;
            // Fill and weight are reset here because the shared constraints still carry the
            // field's stretching settings.
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            panel.add(button, c);
        }
    }

    private void apply() {
        final String dssFile = dssFileField.getText().trim();
        // The description is written on every OK, even when it is unchanged.
        project.setDescription(descriptionField.getText());
        // A blank DSS field keeps the current file name, and an equal one skips the setter. For
        // example, "  out.dss " trims to "out.dss", which is set only if the project's current
        // name differs.
        if (!dssFile.isEmpty() && !dssFile.equals(project.getProjectDSSFileName())) {
            project.setProjectDSSFileName(dssFile);
        }
        // The project is saved on every OK, even when nothing changed, before the dialog closes.
        project.saveProject();
        dispose();
    }
}
