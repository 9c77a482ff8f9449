package hms.gui.dsspath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Facilitates listening to the {@link FileChooserAccessory#chooser} without polluting
 * the {@link FileChooserAccessory} class with implementation details.
 */
class AccessoryPropertyListener implements PropertyChangeListener
{
    /**
     * The object that controls
     * {@link AccessoryPropertyListener#propertyChange(PropertyChangeEvent)}.
     */
    final FileChooserAccessory owner;

    /**
     * The only constructor that should be invoked for
     * {@link AccessoryPropertyListener} objects.
     *
     * @param owner The {@link FileChooserAccessory} to which this listener
     *              provides functionality.
     */
    AccessoryPropertyListener(FileChooserAccessory owner) {
        this.owner = owner;
    }

    /**
     * Listens for changes to the file chooser to update the dialogue title
     * and clear the description when the directory changes, or to show the
     * description of a newly selected file.
     *
     * @param evt the {@code PropertyChangeEvent} containing information about
     * the modification.
     * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop_name = evt.getPropertyName();
        // These names are the values of JFileChooser.DIRECTORY_CHANGED_PROPERTY and
        // SELECTED_FILE_CHANGED_PROPERTY. Both are checked separately, so one event can trigger
        // only the branch whose name it carries.
        if (prop_name.equals("directoryChanged")) {
            owner.updateDialogTitle();
            owner.textArea.setText("");
            owner.textArea.invalidate();
            owner.textArea.validate();
        }

        if (prop_name.equals("SelectedFileChangedProperty")) {
            File newFile = owner.chooser.getSelectedFile();
            // Directories and a cleared selection are skipped, so only regular files are opened
            // for reading.
            if (newFile != null && newFile.isFile())
                owner.showDescription(newFile);
        }
    }

}
