/*
 * Menu action that lets the user pick a .control file and posts an import task for it to the event
 * bus without waiting for its result. The selected file's path is then saved as the last
 * directory.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FileChooserAccessory;
import hms.model.data.DataStore;
import hms.util.EventBus;
import hms.task.ProjectImportTask;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
* Import control command class.
* Imports controls into HMS.
*/
public class ImportControlAction extends AbstractAction {

    public ImportControlAction() {
        super(Messages.get("FI_ImportControl_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String lastDirectory = Hms.hmsEngine().programSettings().getLastDirectory();

        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.setAccessory(new FileChooserAccessory(chooser));
        ExtensionFileFilter filter = new ExtensionFileFilter("control");
        filter.setDescription(Messages.get("MainFrame_ControlFiles") + " (*.control)");
        chooser.addChoosableFileFilter(filter);
        chooser.setApproveButtonText(Messages.get("MainFrame_ControlImport"));
        chooser.setAcceptAllFileFilterUsed(false);
        Dimension dim = new Dimension(600,400);
        chooser.setMinimumSize(dim);
        chooser.setPreferredSize(dim);
        // Returns which button closed the chooser; only approval starts an import.
        int returnVal = chooser.showDialog(Hms.hmsFrame(),Messages.get("MainFrame_ControlImportSelect"));

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            // Get the unit system from the file chooser accessory.
            FileChooserAccessory acc = ((FileChooserAccessory)chooser.getAccessory());
            // The accessory's description text becomes the import task's second argument,
            // alongside the selected file's path.
            String unitSystem = acc.getDescription();

            ProjectImportTask task = new ProjectImportTask(2, unitSystem,
                                                       chooser.getSelectedFile().getPath());
            task.setProject(DataStore.getProject());
            // Unlike the basin import, the result of the post is neither kept nor waited on, so
            // the action returns at once.
            EventBus.post(task);
        }

        // The path is saved whether or not the dialog was approved, as long as a file remains
        // selected.
        if (chooser.getSelectedFile() != null) {
            Hms.hmsEngine().programSettings().setLastDirectory(chooser.getSelectedFile().getPath());
        }
    }
}
