/*
 * Builds a modal dialog listing the basin models of the open project by name, with a destination
 * path field and a browse button, and on Export copies the selected model's file there. Export
 * looks the model up again by its displayed name and resolves a relative file name against the
 * project directory. It closes the dialog only when the copy succeeds; a failed copy is logged and
 * reported to the display list while the dialog stays open.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.data.DataStore;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File > Export > Basin Model: writes the file of a basin model of the open project to a file the
 * user chooses.
 */
public class ExportBasinDialog extends JDialog {
    private static final Logger LOGGER = Logger.getLogger(ExportBasinDialog.class.getName());

    private JComboBox<String> basinCombo;
    private JTextField fileField;

    public ExportBasinDialog(Frame parent) {
        // Modal, so setVisible in display blocks the caller until the dialog is disposed.
        super(parent, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Builds and shows the modal dialog; nothing is shown when the open project has no basin model.
     */
    public void display() {
        final Project project = DataStore.getProject();
        // With no project or no basin model the dialog is never built or shown, so whenever it is
        // shown the combo has at least one item selected.
        if (project == null || project.getBasinProxyList().isEmpty()) {
            return;
        }
        setTitle(Messages.getText("ExportBasin_Title"));
        basinCombo = new JComboBox<>();
        for (BasinModel3 basin : project.getBasinProxyList()) {
            basinCombo.addItem(basin.getNameSync());
        }
        fileField = new JTextField(30);
        final JButton browseButton = new JButton("...");
        browseButton.addActionListener(event -> browse());

        final JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Row 0 holds a label and the combo, row 1 a label, the path field and the browse button;
        // only the path field has weight, so it takes any extra width.
        c.anchor = GridBagConstraints.LINE_END;
        fields.add(new JLabel(Messages.getText("ExportBasin_Basin_L") + " :"), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields.add(basinCombo, c);
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        fields.add(new JLabel(Messages.getText("ExportBasin_File_L") + " :"), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        fields.add(fileField, c);
        c.gridx = 2;
        // Fill and weight are reset so the browse button keeps its preferred size.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        fields.add(browseButton, c);

        final JButton exportButton = new JButton(Messages.getText("ExportBasin_Export"));
        exportButton.addActionListener(event -> export(project));
        final JButton cancelButton = new JButton(Messages.getText("ExportBasin_Cancel"));
        cancelButton.addActionListener(event -> dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(exportButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    private void browse() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Basin (*.basin)", "basin"));
        // Suggests the selected name plus the extension, e.g. basin Upper gives Upper.basin.
        chooser.setSelectedFile(new File(basinCombo.getSelectedItem() + ".basin"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            fileField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Copies the chosen basin model's file to the destination; an empty destination keeps the
     * dialog open.
     */
    private void export(Project project) {
        final String destination = fileField.getText().trim();
        final BasinModel3 basin = project.getBasinProxy((String) basinCombo.getSelectedItem());
        // An empty path returns with no message, and the dialog stays open for another try.
        if (destination.isEmpty() || basin == null) {
            return;
        }
        // the open model is written to its file before the file is copied, as CopyTask saves before copying
        basin.loadFromDirectory(project.projectDirectory());
        String source = basin.getFilenameSync();
        // A relative name such as Upper.basin is joined to the project directory; an absolute one
        // is used as is.
        if (!new File(source).isAbsolute()) {
            source = FileUtil.joinPath(project.projectDirectory(), source);
        }
        try {
            // The extension check is case-sensitive: out becomes out.basin, out.basin is kept, and
            // out.BASIN becomes out.BASIN.basin.
            FileUtil.copyFile(source, destination.endsWith(".basin") ? destination : destination + ".basin");
            dispose();
        } catch (IOException e) {
            // Dispose is skipped on failure, so the user can pick another path.
            LOGGER.log(Level.WARNING, e, e::getMessage);
            ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
    }
}
