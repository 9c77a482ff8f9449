/*
 * Modal dialog that saves an mp4 held in `file` to a destination the user chooses, then removes
 * the source. The user types a path or picks one with the browse button. Export checks that the
 * path is not empty, adds ".mp4" when it is missing and remembers the location. It then starts an
 * AnimationExportWorker and shows a modal ProgressDialog while the copy runs in the background.
 * When the worker finishes, its done() closes both dialogs, deletes the source and shows where the
 * copy went. Cancel and closing the window also dispose the dialog and delete the source.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.IconStore;
import hms.Messages;
import hms.gui.base.BasinManagerDialog;
import hms.gui.dsspath.ProgressDialog;
import hms.model.data.DataFormats;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

/**
 * Dialog for exporting an animation file to a given location.
 */
public class AnimationExportDialog extends JDialog {

    /** The logging utility. */
    static final Logger logger = Logger.getLogger(AnimationExportDialog.class.getName());

    /** The source mp4 file. */
    final File file;
    /**
     * Destination path, either typed or filled in by chooseFile; it is read only when Export is
     * pressed.
     */
    private JTextField pathField;
    /**
     * Gives the chooser its starting directory and stores the last used location under the
     * preference key set in buildUi.
     */
    private FileBrowseButton browseButton;

    /**
     * Creates a new instance for the given file.
     *
     * @param file mp4 file to be exported
     */
    public AnimationExportDialog(File file) {
        // Turns on window-event delivery so processWindowEvent receives WINDOW_CLOSING even though
        // no WindowListener is registered.
        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
        this.file = file;
        buildUi();
    }

    /**
     * Closing the window behaves like Cancel: the dialog is disposed and the source mp4 deleted.
     *
     * @param e the window event
     */
    @Override
    protected void processWindowEvent(java.awt.event.WindowEvent e) {
        // The superclass runs first, so the default close handling and any listeners finish before
        // the dialog is disposed and the source deleted.
        super.processWindowEvent(e);
        if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) {
            dispose();
            try {
                // If the source is already gone or cannot be removed, the IOException is only
                // logged at SEVERE; the dialog stays disposed.
                Files.delete(file.toPath());
            } catch (IOException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
    }

    /**
     * Build the user interface.
     */
    private void buildUi() {
        setSize(500, 350);
        setIconImage(IconStore.getIcon("PROG_16").getImage()); //$NON-NLS-1$
        setTitle(Messages.getString("AnimationExport_Title")); //$NON-NLS-1$
        setModal(true);
        // Borrowing a plain JLabel's font, and below its foreground, makes the read-only text area
        // read like an ordinary label.
        Font mainFont = (new JLabel()).getFont();

        JTextArea instructions = new JTextArea(Messages.getString("AnimationExport_Info"));
        instructions.setEditable(false);
        instructions.setFont(mainFont);
        instructions.setForeground((new JLabel()).getForeground());
        // Matching the dialog background hides the text area's edit-box look.
        instructions.setBackground(getBackground());
        instructions.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());

        JPanel filePanel = new JPanel();
        filePanel.setLayout(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();
        filePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        JLabel fileLabel = new JLabel(Messages.getString("AnimationExport_File_L"));
        fileLabel.setFont(mainFont);
        fileLabel.setToolTipText(Messages.getString("AnimationExport_File_TT"));
        // The column count comes from the shared default settings and sets the field's preferred
        // width.
        pathField = new JTextField(DataFormats.DefaultSettings.getColumns());
        fileLabel.setLabelFor(pathField);
        browseButton = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        // The saved directory is keyed by BasinManagerDialog's class name plus the localized
        // browse label, not by this class's name.
        browseButton.setPreferenceKey(BasinManagerDialog.class.getName() + "." + Messages.getString("AnimationExport_Browse")); //$NON-NLS-1$
        // The button is made square at each of the field's minimum, maximum and preferred heights
        // so it lines up with the field; a preferred height of 24 gives a 24 by 24 button.
        int size1 = (int) (pathField.getMinimumSize().getHeight());
        int size2 = (int) (pathField.getMaximumSize().getHeight());
        int size3 = (int) (pathField.getPreferredSize().getHeight());
        browseButton.setMinimumSize(new Dimension(size1, size1));
        browseButton.setMaximumSize(new Dimension(size2, size2));
        browseButton.setPreferredSize(new Dimension(size3, size3));
        int txtControlpanelHeight = (int) (pathField.getSize().getHeight());
        browseButton.setSize(txtControlpanelHeight, txtControlpanelHeight);
        browseButton.setToolTipText(Messages.getString("AnimationExport_Browse_TT"));
        browseButton.addActionListener(event -> chooseFile());
        // Row layout: the label keeps its size at the west, the path field takes all extra width
        // (weightx 1, fill BOTH), and the button stays fixed at the east.
        c1.gridx = 0;
        c1.gridy = 0;
        c1.weightx = 0;
        c1.fill = GridBagConstraints.NONE;
        c1.anchor = GridBagConstraints.WEST;
        c1.insets = new Insets(2, 0, 0, 0);
        filePanel.add(fileLabel, c1);
        c1.gridx = 1;
        c1.fill = GridBagConstraints.BOTH;
        c1.weightx = 1;
        c1.anchor = GridBagConstraints.CENTER;
        c1.insets = new Insets(2, 5, 0, 5);
        filePanel.add(pathField, c1);
        c1.gridx = 2;
        c1.fill = GridBagConstraints.NONE;
        c1.weightx = 0;
        c1.anchor = GridBagConstraints.EAST;
        c1.insets = new Insets(2, 0, 0, 0);
        filePanel.add(browseButton, c1);

        panel1.add(filePanel, BorderLayout.NORTH);

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        infoPanel.setAlignmentX(LEFT_ALIGNMENT);
        infoPanel.add(instructions);
        infoPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        infoPanel.add(panel1);
        infoPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        JButton exportButton = new JButton(Messages.getString("AnimationExport_Export"));
        exportButton.addActionListener(event -> exportAnimation());
        JButton cancelButton = new JButton(Messages.getString("AnimationExport_Cancel"));
        // Cancel does the same as closing the window: dispose, then delete the source mp4, logging
        // any failure.
        cancelButton.addActionListener(event -> {
            dispose();
            try {
                Files.delete(file.toPath());
            } catch (IOException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(exportButton);
        buttonPanel.add(cancelButton);
        add(infoPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Allows the user to interactively choose a file name to save the file.
     */
    private void chooseFile() {
        // The chooser opens in the directory last saved by the browse button.
        JFileChooser fileChooser = new JFileChooser(browseButton.getDirectory());
        fileChooser.setDialogTitle(Messages.getString("AnimationExport_FileName_ChooserTitle")); //$NON-NLS-1$
        fileChooser.setAcceptAllFileFilterUsed(false);
        // With the all-files filter turned off, mp4 is the only filter offered.
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("MPEG-4 (*.mp4)", "mp4")); //$NON-NLS-1$
        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            // If the user declines to overwrite an existing file, the method returns and the path
            // field keeps its previous text.
            if (!FileSaveUtil.promptFileOverride(this, selectedFile.toPath())) {
                return;
            }
            pathField.setText(selectedFile.toString());
            // Saving the pick makes the next chooser open in the same place.
            browseButton.saveLocation(selectedFile);
        }
    }

    /**
     * Export and save an animation file (mp4).
     */
    private void exportAnimation() {

        // An empty field raises error 19950 as a popup and leaves the dialog open; a field holding
        // only spaces is not empty and goes on.
        if (pathField.getText() == null || pathField.getText().isEmpty()) {
            ErrorProcessor.notifyError(19950,
                    null, ErrorLevel.ERROR,
                    ErrorDestination.POPUP);
            return;
        }

        // The builder starts from the sanitized text so the extension can be appended in place.
        StringBuilder pathBuilder = new StringBuilder(FileUtil.sanitizePath(pathField.getText()));

        /** mp4 file extension. */
        String mp4Ext = ".mp4";

        /** Check for file extension. */
        if (!pathBuilder.toString().endsWith(mp4Ext)) {
            // The check is case-sensitive: "clip" becomes "clip.mp4", and "clip.MP4" becomes
            // "clip.MP4.mp4".
            pathBuilder.append(mp4Ext);
        }

        /** Construct file path. */
        String pathname = pathBuilder.toString();

        /** File created from user-entered destination path. */
        File outputFile = new File(pathname);
        // The location is stored before the copy starts, so it is kept whether or not the export
        // succeeds.
        browseButton.saveLocation(outputFile);

        /** Show progress dialog. */
        ProgressDialog dialog = new ProgressDialog();
        dialog.setTitle(Messages.getString("AnimationExport_Exporting_Title")); //$NON-NLS-1$
        dialog.setModal(true);
        dialog.setLocationRelativeTo(this);
        // The worker copies the source to outputFile in the background. Its done() disposes the
        // progress dialog and this dialog, deletes the source and shows the output location.
        AnimationExportWorker exportWorker = new AnimationExportWorker(this, outputFile, dialog);
        exportWorker.execute();
        // This is called after execute because setVisible on a modal dialog blocks until done()
        // disposes it.
        dialog.setVisible(true);
    }

}
