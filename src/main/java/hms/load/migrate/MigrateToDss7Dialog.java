/*
 * Modal dialog that asks for a DSS file or a directory and, on OK, hands every DSS file found
 * there to MigrationLauncher. The path field starts at the default data directory and can be
 * filled from a file chooser. startMigration checks that the path exists and gathers files through
 * collectDssFiles. It shows an error popup when the path is missing or yields no files. The dialog
 * is disposed before the launch, so migration starts only after the input dialog is gone.
 */
package hms.load.migrate;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.ComponentLinker;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Conversion dialog that gathers a path from a file or directory. An OK action
 * checks to see that the file or directory exists. If not, an error message
 * box is displayed. Valid file or directory results are found of files with
 * the {@code dss} extension. Any files found by these criteria are handed off
 * to {@link MigrationLauncher#launch(Set)}, which creates a worker thread that
 * conducts the DSS-6 to DSS-7 conversion.
 */
public final class MigrateToDss7Dialog extends JDialog {


  private static final Logger logger = Logger.getLogger(MigrateToDss7Dialog.class.getName());
  private static final ImageIcon icon = IconStore.getIcon("DSS_ICON");
  /**
   * Horizontal spacing taken from a default FlowLayout, used between the label, the field and the
   * browse button.
   */
  private static final int gap = new FlowLayout().getHgap();
  /**
   * Matched against the whole path string, ignoring case, so "Run.DSS" matches but "run.dss.bak"
   * does not.
   */
  private static final Pattern dssPattern = Pattern.compile(".*\\.dss$", Pattern.CASE_INSENSITIVE);
  private final JTextField pathField = new JTextField(DataFormats.DEFAULT.getColumns());

  /**
   * Builds and shows the dialog on the event dispatch thread; because the dialog is modal,
   * setVisible(true) blocks until it is disposed.
   */
  public static void openDialog() {
    Runnable showModal = () -> new MigrateToDss7Dialog().setVisible(true);
    if (SwingUtilities.isEventDispatchThread()) {
      showModal.run();
    } else {
      SwingUtilities.invokeLater(showModal);
    }
  }

  private MigrateToDss7Dialog() {
    super(Hms.hmsFrame(), Messages.getString("MigrateToDss7Title"), true);
    JPanel mainPanel = buildMainPanel();
    add(mainPanel, BorderLayout.NORTH);
    JPanel buttonPanel = buildButtonRow();
    add(buttonPanel, BorderLayout.SOUTH);
    setIconImage(icon.getImage());
    setSize(800, 200);
    setLocationRelativeTo(Hms.hmsFrame());
  }

  private JPanel buildMainPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.add(Box.createRigidArea(new Dimension(0, 4)));

    JPanel descriptionRow = buildDescriptionRow();
    mainPanel.add(descriptionRow);

    mainPanel.add(Box.createRigidArea(new Dimension(0, 4)));
    JPanel pathRow = buildPathRow();
    mainPanel.add(pathRow);
    return mainPanel;
  }

  private JPanel buildDescriptionRow() {
    JLabel description = new JLabel(Messages.getString("MigrateToDss7Description"));
    description.setToolTipText(Messages.getString("MigrateToDss7PathTT"));
    JPanel rowForDescription = new JPanel(new FlowLayout(FlowLayout.LEADING));
    rowForDescription.add(description);
    return rowForDescription;
  }

  private JPanel buildPathRow() {
    JLabel pathLabel = new JLabel(Messages.getString("MigrateToDss7PathLabel"));
    pathLabel.setToolTipText(Messages.getString("MigrateToDss7PathTT"));
    // Pre-filled with the default data directory, so pressing OK at once walks that whole
    // directory tree.
    pathField.setText(DataUtil.getDefaultDirectory());
    pathField.setToolTipText(Messages.getString("MigrateToDss7PathTT"));
    pathLabel.setLabelFor(pathField);
    JButton browseButton = new JButton(
            IconStore.getIcon("DIALOG_OpenFile"));
    ComponentLinker.link(browseButton, pathField);
    browseButton.addActionListener(a -> browseForPath());
    JPanel pathRow = new JPanel();
    pathRow.setLayout(new BoxLayout(pathRow, BoxLayout.X_AXIS));
    pathRow.add(pathLabel);
    pathRow.add(Box.createHorizontalStrut(gap));
    pathRow.add(pathField);
    pathRow.add(Box.createHorizontalStrut(gap));
    pathRow.add(browseButton);
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);
    pathRow.setBorder(emptyBorder);
    return pathRow;
  }

  private JPanel buildButtonRow() {
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    okButton.addActionListener(a ->  startMigration());
    cancelButton.addActionListener(a -> dispose());
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    return buttonPanel;
  }

  private void startMigration() {
    // Surrounding spaces are trimmed so a pasted path with stray blanks still resolves.
    Path selectedPath = Path.of(pathField.getText().trim());
    if (!Files.exists(selectedPath)) {
      ErrorProcessor.notifyError(100106, new Object[]{selectedPath},
              ErrorLevel.ERROR, ErrorDestination.POPUP);
      return;
    }
    Set<String> target = collectDssFiles(selectedPath);
    // Empty when a regular file lacks the dss suffix, when a directory holds no such files, or
    // when the directory walk failed.
    if (target.isEmpty()) {
      ErrorProcessor.notifyError(100104, null, ErrorLevel.ERROR, ErrorDestination.POPUP);
      return;
    }
    // The input dialog closes first; launch then opens its own modal progress dialog.
    dispose();
    MigrationLauncher.launch(target);
  }

  private Set<String> collectDssFiles(Path selectedPath) {
    Set<String> files = new HashSet<>();
    // A regular file that does not match the pattern falls through, fails the directory test and
    // yields an empty set.
    if (Files.isRegularFile(selectedPath)) {
      String score = selectedPath.toString();
      if (dssPattern.matcher(score).matches()) {
        files.add(score);
        return files;
      }
    }
    if (Files.isDirectory(selectedPath)) {
      // Files.walk descends into all subdirectories; try-with-resources closes the stream so its
      // directory handles are released.
      try (Stream<Path> walker = Files.walk(selectedPath)) {
        files.addAll(walker
          .filter(Files::isRegularFile)
          .map(Path::toString)
          .filter(s -> dssPattern.matcher(s).matches())
          .collect(Collectors.toSet()));
      } catch (IOException | UncheckedIOException e) {
        // addAll runs only after the stream completes, so an error here leaves the set empty and
        // the caller shows the no-files popup.
        logger.log(Level.SEVERE, e, e::getMessage);
      }
    }
    return files;
  }

  private void browseForPath() {
    final JFileChooser fileChooser = new JFileChooser(DataUtil.getDefaultDirectory());
    // Directories may be chosen as well as files; the extension filter still lists directories so
    // the user can navigate.
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    FileFilter dssFilter = new FileNameExtensionFilter("DSS files", "dss");
    fileChooser.setFileFilter(dssFilter);
    // Seeds the chooser with the current field text, so the path chosen earlier is opened again.
    fileChooser.setSelectedFile(new File(pathField.getText()));
    fileChooser.setPreferredSize(new Dimension(600, 400));
    fileChooser.setDialogTitle(Messages.getString("MigrateToDss7ChooserTitle"));
    int option = fileChooser.showOpenDialog(this);
    // Cancelling leaves the field unchanged.
    if (option == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fileChooser.getSelectedFile();
      pathField.setText(selectedFile.getAbsolutePath());
    }
  }
}
