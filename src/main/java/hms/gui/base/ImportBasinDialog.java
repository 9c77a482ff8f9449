/*
 * Modal dialog that takes a shapefile path, typed or picked with a file chooser, plus a snap
 * option, and then runs a PointSampler over that file for the basin given to the constructor.
 * importFile checks the path, builds a modal progress dialog with its own cancel button, starts an
 * ImportWorker and only then shows the progress dialog. The cancel button and the PointSampler
 * share one AtomicBoolean, which CancelImportWorker raises, and ImportWorker's done disposes both
 * dialogs when the import ends.
 */
package hms.gui.base;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.IconStore;
import hms.Messages;
import hms.geo.PointSampler;
import hms.gui.FileBrowseButton;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;
import hms.model.data.DataFormats;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportBasinDialog extends JDialog {

    /**
     * Basin passed to every PointSampler this dialog creates.
     */
    private final BasinModel2 basin;

    private JTextField pathField;
    private FileBrowseButton browseButton;
    private JCheckBox snapCheckBox;

    public ImportBasinDialog(BasinModel2 model) {
        this.basin = model;
        this.buildLayout();
    }

    private void buildLayout() {
        setSize(500, 350);
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setTitle(Messages.getText("BPID_Title"));
        // Being modal, showing this dialog blocks the caller until it is disposed, either by
        // Cancel or by ImportWorker.done.
        setModal(true);

        Font descriptionFont = new JLabel().getFont();

        // A read-only text area styled like a label: label font, a fresh JLabel's foreground and
        // the dialog's background.
        JTextArea description = new JTextArea(Messages.getText("BPID_Select"));
        description.setEditable(false);
        description.setFont(descriptionFont);
        JLabel dummy = new JLabel();
        description.setForeground(dummy.getForeground());
        description.setBackground(getBackground());
        description.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));

        JLabel filenameLabel = new JLabel(Messages.getText("BPID_Filename"));
        filenameLabel.setFont(descriptionFont);
        filenameLabel.setToolTipText(Messages.getText("BPID_Filename_TT"));

        pathField = new JTextField(DataFormats.pageBlock.getSize());
        filenameLabel.setLabelFor(pathField);

        browseButton = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        // The stored browse location is keyed by this class name plus the BPMD_Import text;
        // browseForFile and importFile both save to it.
        browseButton.setPropertiesKey(ImportBasinDialog.class.getName() + "." + Messages.getText("BPMD_Import"));
        // The browse button is made square, each side matching the text field's minimum, maximum
        // and preferred heights so the two line up in one row.
        int buttonSquareSize = (int)pathField.getMinimumSize().getHeight();
        int buttonSquareMaxSize = (int)pathField.getMaximumSize().getHeight();
        int buttonSquarePrefSize = (int)pathField.getPreferredSize().getHeight();
        browseButton.setMinimumSize(new Dimension(buttonSquareSize, buttonSquareSize));
        browseButton.setMaximumSize(new Dimension(buttonSquareMaxSize, buttonSquareMaxSize));
        browseButton.setPreferredSize(new Dimension(buttonSquarePrefSize, buttonSquarePrefSize));
        // setSize uses the field's size at this moment, before the dialog has been laid out.
        int buttonSquareActualSize = (int)pathField.getSize().getHeight();
        browseButton.setSize(buttonSquareActualSize, buttonSquareActualSize);
        browseButton.setToolTipText(Messages.getText("BPID_Browse_TT"));
        browseButton.addActionListener(event -> browseForFile());

        JPanel fileComponentsPanel = new JPanel();
        fileComponentsPanel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        fileComponentsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        // Row 0 of the file panel: the label keeps its own size on the left, the path field takes
        // all extra width (weightx 1.0) with 5-pixel side gaps, and the browse button sits at the
        // right.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 0, 0);
        fileComponentsPanel.add(filenameLabel, constraints);

        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(0, 5, 0, 5);
        fileComponentsPanel.add(pathField, constraints);

        constraints.gridx = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 0, 0, 0);
        fileComponentsPanel.add(browseButton, constraints);

        JPanel filePanel = new JPanel();
        filePanel.setLayout(new BorderLayout());
        // Placing the row at NORTH of a BorderLayout keeps it from stretching vertically.
        filePanel.add(fileComponentsPanel, BorderLayout.NORTH);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        snapCheckBox = new JCheckBox(Messages.getText("BPID_Snap"));
        snapCheckBox.setFont(descriptionFont);
        // Snapping starts selected; its state is read only when Import is pressed.
        snapCheckBox.setSelected(true);
        optionsPanel.add(snapCheckBox);

        JPanel wrapperPanel = new JPanel();
        wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.Y_AXIS));
        wrapperPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        wrapperPanel.add(description);
        wrapperPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        wrapperPanel.add(filePanel);
        wrapperPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        wrapperPanel.add(optionsPanel);

        JButton importButton = new JButton(Messages.getText("BPID_Import"));
        importButton.addActionListener(e -> importFile());

        JButton cancelButton = new JButton(Messages.getText("BPID_Cancel"));
        // This Cancel only disposes the dialog; no import has started at this point.
        cancelButton.addActionListener(e -> dispose());

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonsPanel.add(importButton);
        buttonsPanel.add(cancelButton);

        // The content pane's default BorderLayout puts the form at the top and the buttons at the
        // bottom.
        add(wrapperPanel, BorderLayout.NORTH);
        add(buttonsPanel, BorderLayout.SOUTH);
    }

    private void browseForFile() {
        // The chooser opens at the last saved location and offers only a .shp filter, with the
        // accept-all filter removed.
        JFileChooser inputFileChooser = new JFileChooser(this.browseButton.loadLocation());
        inputFileChooser.setAcceptAllFileFilterUsed(false);
        inputFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles (*.shp)", "shp"));
        int result = inputFileChooser.showOpenDialog(ImportBasinDialog.this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File shapefile = inputFileChooser.getSelectedFile();
            pathField.setText(shapefile.toString());
            // The chosen file's location is saved, so the next chooser starts there.
            browseButton.saveLocation(shapefile);
        }
    }

    private void importFile() {
        // Check that the input file exists.
        File shapefile = new File(pathField.getText());
        // Files.notExists is true only when the file is known to be absent; if its existence
        // cannot be determined, the import still goes ahead.
        if (Files.notExists(shapefile.toPath())) {
            ErrorProcessor.notifyError(Messages.getText("BPID_InvalidFile"), ErrorLevel.ERROR, ErrorDestination.POPUP);
            // Returning leaves this dialog open so the path can be corrected.
            return;
        }
        browseButton.saveLocation(shapefile);

        // Set the title for this particular progress dialog.
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setTitle(Messages.getText("BPMD_Import_Title"));
        // The progress dialog is modal too, so the setVisible call at the end blocks until it is
        // disposed.
        progressDialog.setModal(true);
        progressDialog.setLocationRelativeTo(ImportBasinDialog.this);

        // Set up cancel button functionality.
        final AtomicBoolean cancelFlag = new AtomicBoolean();
        JButton cancelButton = new JButton(Messages.getText("BPMD_Cancel"));
        // Each click runs a new CancelImportWorker, which sets the flag and disposes the progress
        // dialog.
        cancelButton.addActionListener(event1 -> new CancelImportWorker(ImportBasinDialog.this, cancelFlag, progressDialog).execute());

        JPanel cancelButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cancelButtonPanel.add(cancelButton);
        cancelButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        progressDialog.add(cancelButtonPanel, BorderLayout.SOUTH);

        final PointSampler importer = new PointSampler(basin, shapefile.toString(), cancelFlag);
        importer.setSnapToNearest(snapCheckBox.isSelected());
        // Each progress event's new value is cast to int, so the sampler must send an Integer; the
        // value is passed to setProgress.
        importer.addPropertyChangeListener((PropertyChangeEvent event1) -> progressDialog.setProgress((int)event1.getNewValue()));
        // The worker starts before setVisible because the modal progress dialog blocks this
        // method; started after it, the import would not begin until the dialog closed.
        new ImportWorker(ImportBasinDialog.this, importer, progressDialog).execute();
        // Returns once the progress dialog is disposed, by ImportWorker.done or by the cancel
        // button.
        progressDialog.setVisible(true);
    }
}
