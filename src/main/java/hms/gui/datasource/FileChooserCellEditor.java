/*
 * Cell editor for a data source path: a panel holding a PathTextField seeded with the entry's path
 * and a 20-pixel browse button. The editor object itself is the cell value, so the table model
 * reads the chosen path through toString, and the status queries forward to the path field. The
 * browse button opens a file chooser that starts in the location stored under propertiesFileName,
 * puts the picked file into the field, saves the location and fires "selected".
 */
package hms.gui.datasource;

import hms.IconStore;
import hms.Messages;
import hms.gui.FileBrowseButton;
import hms.gui.table.DssPathField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor implementation that provides a DssPathField and a File Chooser for data source
 * paths.
 */
public class FileChooserCellEditor extends AbstractCellEditor
    implements ActionListener, TableCellEditor {

  private final JPanel panel;
  private final DssPathField pathField;
  /**
   * Empty means the chooser keeps its accept-all filter; DataSourceTableModel.getValueAt sets four
   * extensions.
   */
  private String[] fileExtensions = new String[0];
  /**
   * Carries the "selected" event with the picked path as new value.
   */
  PropertyChangeSupport changeSupport;
  private String propertiesFileName;

  /**
   * Builds the path field and the browse button for the given entry.
   */
  public FileChooserCellEditor(DataSourceEntry event) {
    changeSupport = new PropertyChangeSupport(this);
    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    // The field asks the entry, not its own text, whether the path is modified.
    pathField = new PathTextField(this, event.getPath(), DataFormats.DefaultSettings.getColumns(),
        event);
    propertiesFileName = Messages.getText("DataSourcePropertiesFileName");
    panel.add(pathField);

    FileBrowseButton browseButton = new FileBrowseButton();
    browseButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
    browseButton.setMinimumSize(new Dimension(20, 20));
    browseButton.setMaximumSize(new Dimension(20, 20));
    browseButton.setPreferredSize(new Dimension(20, 20));
    browseButton.addActionListener(e -> openFileChooser(browseButton));

    panel.add(browseButton);
    panel.add(Box.createHorizontalGlue());
  }

  /**
   * Lets the user pick a file and shows the chosen path in the path field.
   */
  private void openFileChooser(FileBrowseButton browseButton) {
    if (browseButton != null) {
      // get stored location and set file chooser to that
      browseButton.setPropertiesKey(propertiesFileName);
      JFileChooser fc = new JFileChooser(browseButton.loadLocation());
      fc.setDialogTitle(Messages.getText("DataSourceSelectFileTitle"));
      Dimension size = new Dimension(600, 400);
      fc.setMinimumSize(size);
      fc.setPreferredSize(size);
      // Example: with {"dss", "tif"} only the "All recognized files" filter is offered; with none,
      // all files are accepted.
      if (fileExtensions.length > 0) {
        fc.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("All recognized files",
            fileExtensions);
        fc.addChoosableFileFilter(filter);
      } else {
        fc.setAcceptAllFileFilterUsed(true);
      }
      // set current file
      String filename = pathField.getText();
      // When the field points at the project file, the project file name is preselected instead of
      // the field text.
      if (!isProjectFile()) {
        File currentFile = new File(filename);
        fc.setSelectedFile(currentFile);
      } else {
        File currentFile = new File(ProjectDataRegistry.getProject().projectFileName());
        fc.setSelectedFile(currentFile);
      }

      // On cancel the field, stored location and listeners are left as they were.
      if (fc.showOpenDialog(panel.getParent()) == JFileChooser.APPROVE_OPTION) {
        File file = fc.getSelectedFile();
        pathField.setText(file.toString());
        browseButton.saveLocation(file);
        changeSupport.firePropertyChange("selected", null, file.toString());
      }
    }
  }

  @Override
  public Object getCellEditorValue() {
    // Returning the editor itself lets setValueAt read the edited path through toString.
    return this;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
      int row, int column) {
    // The same panel is returned for every cell; value, row and column are not consulted, since
    // the editor was built for one entry.
    return panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // check if action event was a button
    if (e.getSource() instanceof JButton) {
      // Unlike openFileChooser, this chooser starts in the default directory, and a chosen file
      // only updates the field, without saving a location or firing "selected".
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(Messages.getText("DataSourceSelectFileTitle"));
      Dimension size = new Dimension(600, 400);
      fc.setMinimumSize(size);
      fc.setPreferredSize(size);
      if (fileExtensions.length > 0) {
        fc.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("All recognized files",
            fileExtensions);
        fc.addChoosableFileFilter(filter);
      } else {
        fc.setAcceptAllFileFilterUsed(true);
      }
      // set current file
      String filename = pathField.getText();
      if (!isProjectFile()) {
        File currentFile = new File(filename);
        fc.setSelectedFile(currentFile);
      } else {
        File currentFile = new File(ProjectDataRegistry.getProject().projectFileName());
        fc.setSelectedFile(currentFile);
      }

      if (fc.showOpenDialog(panel.getParent()) == JFileChooser.APPROVE_OPTION) {
        File file = fc.getSelectedFile();
        pathField.setText(file.toString());
      }
    }
  }

  /**
   * Allows the filter to work with multiple file types
   *
   * @param extensions a list of file extensions
   */
  public void setFileExtensions(String[] extensions) {
    fileExtensions = extensions;
  }

  @Override
  public String toString() {
    // Surrounding spaces are dropped, so " a.dss " becomes "a.dss" as the stored path.
    return pathField.getText().trim();
  }

  /**
   * @return true if the entry's path has been modified
   */
  public boolean isValueValid() {
    // Through PathTextField this is the entry's isChanged, so it compares the entry path with its
    // source, not the field text still being edited.
    return pathField.isModified();
  }

  /**
   * @return the path field's check of the current path
   */
  public boolean isFieldValid() {
    return pathField.isFieldValid();
  }

  /**
   * @return true if the path leads to the project file
   */
  public boolean isProjectFile() {
    return pathField.isProjectFile();
  }

  /**
   * @return a string with tooltip message
   */
  public String getTooltip() {
    return pathField.getToolTipText();
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    if (anEvent instanceof MouseEvent) {
      MouseEvent mouseEvent = (MouseEvent) anEvent;
      // Example: a single click returns false and a double click starts editing; keyboard and
      // other events start it directly.
      return mouseEvent.getClickCount() >= 2;
    }
    return true;
  }

  public void setPropertiesFileName(String name) {
    propertiesFileName = name;
  }

  public void addChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }
}
