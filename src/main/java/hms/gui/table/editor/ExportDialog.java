package hms.gui.table.editor;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.IconStore;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This dialog provides the ability to export a table to a CSV format
 * used by Excel and other spreadsheet programs.
 */
public class ExportDialog extends JDialog {

    /**
     * Source table.
     */
    protected ConfigurableTable table;

    /**
     * For use when exporting.
     */
    protected JCheckBox includeHeaders;

    /**
     * Path to export CSV file.
     */
    protected ValueField pathField;

    /**
     * Dialog's listener.
     */
    private ReachTableListener source;

    /**
     * Class constructor.
     *
     * @param parent Parent for this dialog.
     */
    public ExportDialog(Frame parent, Optional<ReachTableListener> listener) {
        // The listener may be null or empty, in which case source stays null. The assignment must
        // come before buildUi(), because buildUi() reads source through defaultPath().
        super(parent, true);
        if (listener != null && listener.isPresent())
            source = listener.get();
        buildUi();
    }

    /**
     * Class constructor.
     *
     * @param parent Parent for this dialog.
     */
    public ExportDialog(Dialog parent, Optional<ReachTableListener> listener) {
        super(parent, true);
        if (listener != null && listener.isPresent())
            source = listener.get();
        buildUi();
    }

    /**
     * Creates a modal dialog.
     *
     * @param table ResultsTable to export.
     */
    public static ExportDialog create(ConfigurableTable table, Optional<ReachTableListener> listener) {
        ExportDialog f;
        // The table's window decides which constructor is used. A table outside any window gives
        // null, which takes the Frame branch as a null owner. Any other Window type makes the
        // Frame cast throw ClassCastException.
        Window w = SwingUtilities.windowForComponent(table);
        if (w instanceof Dialog) {
            f = new ExportDialog((Dialog) w, listener);
        } else {
            f = new ExportDialog((Frame) w, listener);
        }
        // The table is set only after construction, so buildUi() must not read table. export() is
        // the first method that uses it.
        f.setTable(table);
        f.setLocationRelativeTo(SwingUtilities.getWindowAncestor(table));
        return f;
    }

    /**
     * Set the ResultsTable this dialog is acting on.
     *
     * @param table Selected ResultsTable.
     */
    private void setTable(ConfigurableTable table) {
        this.table = table;
    }

    /**
     * Build the user interface.
     */
    protected void buildUi() {

        // Panel for the export options
        JPanel panel = new JPanel();
        // The check box and the text span all three grid columns, which the label, path field and
        // browse button fill on a later row.
        final int LEFT = 0, SPAN = 3;
        panel.setLayout(new GridBagLayout());

        setTitle(Messages.getText("HmsTableNewExport_Title"));

        // Actually, there's only one check box.
        includeHeaders = new JCheckBox(Messages.getText("HmsTableNewExport_IncludeHeaders_L"));
        includeHeaders.setToolTipText(Messages.getText("HmsTableNewExport_IncludeHeaders_TT"));
        includeHeaders.setSelected(false);
        GridBagConstraints dialogContraints = new GridBagConstraints();
        dialogContraints.gridx = LEFT;
        dialogContraints.gridwidth = SPAN;
        dialogContraints.gridy = 0;
        dialogContraints.anchor = GridBagConstraints.WEST;
        dialogContraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(includeHeaders, dialogContraints);

        JTextArea lblSelect = new JTextArea(Messages.getText("HmsTableNewExport_Select"));
        // Match the look and feel of the label
        lblSelect.setEditable(false);
        // The font and colors of a fresh JLabel make the read-only text area look like a label
        // while still allowing line breaks in the message.
        lblSelect.setFont((new JLabel()).getFont());
        lblSelect.setForeground((new JLabel()).getForeground());
        lblSelect.setBackground(this.getBackground());

        // And another label, but this one has some padding
        dialogContraints.gridwidth = SPAN;
        dialogContraints.gridy = GridBagConstraints.RELATIVE;
        dialogContraints.insets = new Insets(4, 1, 4, 0);
        dialogContraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(lblSelect, dialogContraints);

        // Current file name
        JLabel lblPath= new JLabel(Messages.getText("HmsTableNewExport_FileName"));
        lblPath.setToolTipText(Messages.getText("ToolsSetting_ProjectDirectory_TT"));
        pathField = new ValueField(defaultPath(), DataFormats.DefaultSettings.getSize());
        lblPath.setLabelFor(pathField);

        // Browse button
        JButton zBrowseButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
        // Each size is one of the path field's heights and is used for both width and height, so
        // the button stays square and as tall as the field.
        int w = (int) pathField.getMaximumSize().getHeight();
        int h = (int) pathField.getMinimumSize().getHeight();
        int d = (int) pathField.getPreferredSize().getHeight();
        zBrowseButton.setMaximumSize(new Dimension(w, w));
        zBrowseButton.setMinimumSize(new Dimension(h, h));
        zBrowseButton.setPreferredSize(new Dimension(d, d));
        int mySize = (int) pathField.getSize().getHeight();
        zBrowseButton.setSize(mySize, mySize);
        zBrowseButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        zBrowseButton.setAlignmentY(0.5f);
        zBrowseButton.setToolTipText(Messages.getText("HmsTableNewExport_OutputFile_Button"));
        zBrowseButton.addActionListener(new BrowseActionListener(this));

        // Add controls to panel
        final int PATH = 1, BROWSE = 2;
        dialogContraints.gridx = LEFT;
        dialogContraints.gridwidth = 1;
        dialogContraints.gridy = GridBagConstraints.RELATIVE;
        dialogContraints.insets = new Insets(4, 5, 0, 0);
        dialogContraints.fill = GridBagConstraints.NONE;
        panel.add(lblPath, dialogContraints);

        dialogContraints.gridx = PATH;
        dialogContraints.insets = new Insets(4, 2, 0, 0);
        // A weightx of 1 gives all extra width to the path field. It is reset to 0 below so the
        // button keeps its size.
        dialogContraints.weightx = 1;
        dialogContraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(pathField, dialogContraints);

        dialogContraints.gridx = BROWSE;
        dialogContraints.insets = new Insets(4, 2, 0, 0);
        dialogContraints.weightx = 0;
        dialogContraints.fill = GridBagConstraints.NONE;
        panel.add(zBrowseButton, dialogContraints);

        // Add OK and cancel buttons
        JPanel jpButtons = new JPanel();
        jpButtons.setLayout(new FlowLayout(FlowLayout.TRAILING));
        JButton jbOk = new JButton(Messages.getText("HmsTableNewExport_OkButton_L"));
        jbOk.setToolTipText(Messages.getText("HmsTableNewExport_OkButton_TT"));
        jbOk.addActionListener(new ExportActionListener(this));

        JButton jbCancel = new JButton(Messages.getText("HmsTableNewExport_CancelButton_L"));
        jbCancel.setToolTipText(Messages.getText("HmsTableNewExport_CancelButton_TT"));
        jbCancel.addActionListener(new CancelActionListener(this));

        jpButtons.add(jbOk);
        jpButtons.add(jbCancel);

        // Put it all together
        JPanel jpContainer = new JPanel();
        jpContainer.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jpContainer.setLayout(new BorderLayout());
        jpContainer.add(panel, BorderLayout.CENTER);
        jpContainer.add(jpButtons, BorderLayout.SOUTH);

        this.getContentPane().add(jpContainer);

        // Required for visual controls
        this.pack();

        // Make a reasonable default size
        this.setSize(new Dimension(400, this.getPreferredSize().height + 0));

        // Always resizable
        this.setResizable(true);

        // Make this dialog modal
        this.setModal(true);

        // What is the default button when enter is pressed?
        this.getRootPane().setDefaultButton(jbOk);

    }

    /**
     * Return the default path for exporting a table.
     *
     * @return The default path for exporting a table.
     */
    private String defaultPath() {
        // The default file path is the working directory,
        // plus / plus the current source name.
        StringBuilder defaultPath = new StringBuilder();
        // The working directory is used as given. Without a source the default path is that
        // directory itself, which export() rejects if it is a directory.
        defaultPath.append(DataUtil.getWorkingDir());
        if (source != null) {
            defaultPath.append(System.getProperty("file.separator"));
            defaultPath.append(source.getFileName());
        }
        return defaultPath.toString();
    }

    /**
     * Browse for the file
     */
    protected void browse(ActionEvent actionEvent) {
        JFileChooser fileChooser = new JFileChooser();

        // Only the CSV filter is offered, but a typed name with any extension can still come back.
        // export() checks the extension.
        fileChooser.setAcceptAllFileFilterUsed(false);
        // Add the CSV filter to the dialog
        fileChooser.addChoosableFileFilter(
                new FileNameExtensionFilter("CSV (*.csv)", "csv"));

        fileChooser.setDialogTitle(Messages.getText("HmsTableNewExport_OutputFile_BrowseLabel"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        File currentFile = new File(pathField.getText());
        // An existing path seeds the chooser. For a file rather than a directory, JFileChooser
        // uses its parent directory.
        if (currentFile.exists()) {
            fileChooser.setCurrentDirectory(currentFile);
        } else {
            File projectFile = new File(DataUtil.getWorkingDir());
            fileChooser.setCurrentDirectory(projectFile);
        }

        // Overwrite confirmation is left to export().
        int returnVal = fileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = fileChooser.getSelectedFile().getPath();
            pathField.setText(filePath);
        }
    }

    /**
     * Export the ResultsTable to a CSV format file.
     * <p>
     * Errors are reported through the ErrorProcessor.
     */
    protected void export() {
        // The directory check runs on the raw text, before any csv extension is added.
        File expFile = new File(pathField.getText());

        // A directory cannot be the export target.
        if (expFile.isDirectory()) {
            ErrorProcessor.notifyError(14977,
                    null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }

        // Split the path into parent path, file name and extension.
        String filename = pathField.getText();
        String parentPath = FileUtil.getParentPath(filename);
        String fileName = FileUtil.getFileName(filename);
        // The extension is taken from the file name alone, so a dot in a parent directory name is
        // not read as an extension.
        String fileExt = FileUtil.getExtension(fileName);

        // If no extension is specified, just use the default.
        if (fileExt.isBlank()) {
            // Only a blank extension gets csv added. A name such as "report" is rebuilt with
            // extension csv in the same parent directory, while "report.txt" is rejected below.
            fileExt = "csv";
            filename = FileUtil.buildSafeFileName(fileName, fileExt);
            filename = FileUtil.joinPath(parentPath,filename);
            expFile = new File(filename);
        }

        // Case is ignored, so ".CSV" is accepted.
        if (!fileExt.equalsIgnoreCase("csv")) {
            ErrorProcessor.notifyError(14978,
                    null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }


        // The file must either exist or be creatable.  The file, in
        // either case, must be writeable
        if (expFile.exists()) {
            // Only YES_OPTION goes on. Closing the prompt returns CLOSED_OPTION, which cancels
            // like NO_OPTION.
            int option = JOptionPane.showConfirmDialog(this,
                    Messages.getText("HmsTableNewExport_Confirm"),
                    Messages.getText("HmsTableNewExport_FileExists"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
        } else {

            // this call can throw an IOException, depending on the
            // file system.  We don't want to screen for file system
            // features here, so we catch the create call
            // exception.
            try {
                // Creating the file here lets canWrite() test a real file. If creation fails there
                // is no file, and canWrite() then returns false.
                expFile.createNewFile();
            } catch (IOException e) {
                // Anything that happens from here on gets trapped by the
                // next "if" statement
            }
        }

        if (!expFile.canWrite()) {
            ErrorProcessor.notifyError(14975,
                    new Object[]{pathField.getText()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }

        // Only the selected rows and columns are written, in view order. With nothing selected,
        // the file holds at most one empty header line.
        int selRow[] = table.getSelectedRows();
        int selCol[] = table.getSelectedColumns();

        PrintWriter out = null;
        try {
            // Only the FileWriter constructor can throw IOException here, because PrintWriter
            // records write errors instead of throwing. FileWriter truncates an existing file and
            // uses the default charset.
            out = new PrintWriter(new FileWriter(expFile));
            StringBuffer line;

            // Write the header row when requested.
            TableColumnModel colModel = table.getColumnModel();
            if (includeHeaders.isSelected()) {
                line = new StringBuffer();
                for (int col = 0; col < selCol.length; col++) {
                    // Header cells go through toCsvField, which only replaces tabs and newlines.
                    // The result is then quoted when it holds commas, quotes or line breaks.
                    line.append(csvQuote(toCsvField(colModel.getColumn(selCol[col]).getHeaderValue())));
                    if (col < (selCol.length - 1)) {
                        line.append(",");
                    }
                }

                // All the columns are added.  Write it out
                out.println(line.toString());
            }

            // Now, just add the data in the rows.
            TableModel model = table.getModel();
            for (int row = 0; row < selRow.length; row++) {
                line = new StringBuffer();
                for (int col = 0; col < selCol.length; col++) {
                    // The selected indices are view indices and are converted, so sorted rows and
                    // moved columns still read the right model cell. A null cell is written as an
                    // empty field.
                    Object value = model.getValueAt(table.convertRowIndexToModel(selRow[row]),
                            table.convertColumnIndexToModel(selCol[col]));
                    line.append(csvQuote(value == null ? "" : value.toString()));
                    if (col < (selCol.length - 1)) {
                        line.append(",");
                    }
                }
                out.println(line.toString());
            }

            if (out.checkError()) {
                throw new IOException("Write error: " + pathField.getText());
            }

        } catch (IOException e) {
            // The error is also sent to ErrorProcessor, and the finally block still closes the
            // writer.
            System.out.println("File IO Exception: " + pathField.getText());
            System.out.println(e.getMessage());
            e.printStackTrace();
            ErrorProcessor.notifyError(14976,
                    new Object[]{pathField.getText()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * This method replaces tabs and newlines in the text with spaces
     * for easy entry into a CSV field.
     *
     * @param input Text for a CSV spreadsheet field.
     * @return Text to insert into a CSV spreadsheet field.
     */
    private String toCsvField(Object input) {
        // A non-String header, such as an icon, fails the cast and yields an empty field. A null
        // header passes the cast, and the StringBuffer constructor then throws
        // NullPointerException.
        String output = "";
        try {
            StringBuffer line = new StringBuffer((String) input);
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                // Only tab and line feed are replaced, and carriage returns stay in place.
                if (c == '\t') {
                    line.setCharAt(i, ' ');
                }
                if (c == '\n') {
                    line.setCharAt(i, ' ');
                }
            }
            output = line.toString();
        } catch (ClassCastException e) {
            // Input that is not a string yields an empty field.
        }

        return output;
    }

    /**
     * Quotes a CSV field when it holds a comma, quote or line break.
     *
     * @param field Field text.
     * @return Field text safe for a CSV row.
     */
    private static String csvQuote(String field) {
        if (field.indexOf(',') < 0 && field.indexOf('"') < 0
                && field.indexOf('\r') < 0 && field.indexOf('\n') < 0) {
            return field;
        }
        return "\"" + field.replace("\"", "\"\"") + "\"";
    }
}
