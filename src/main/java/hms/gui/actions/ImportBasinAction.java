/*
 * Menu action that lets the user pick a .basin file, imports it into the current project through a
 * task posted to the event bus, and waits for that task. When the imported basin model lists any
 * data sources, an asset importer dialog opens rooted at the basin file's folder. The chosen
 * file's path is then saved as the last directory.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.BasinAssetImporter;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FileChooserAccessory;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.util.EventBus;
import hms.task.ProjectImportTask;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
* Import basin command class
* Imports basins into HMS
*/
public class ImportBasinAction extends AbstractAction {

    public ImportBasinAction() {
        super(Messages.get("FI_ImportBasin_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String lastDirectory = Hms.hmsEngine().programSettings().getLastDirectory();

        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.setAccessory(new FileChooserAccessory(chooser));
        ExtensionFileFilter filter = new ExtensionFileFilter("basin");
        filter.setDescription(Messages.get("MainFrame_BasinFiles") + " (*.basin)");
        chooser.addChoosableFileFilter(filter);
        chooser.setApproveButtonText(Messages.get("MainFrame_BasinImport"));
        chooser.setAcceptAllFileFilterUsed(false);
        Dimension dim = new Dimension(600,400);
        chooser.setMinimumSize(dim);
        chooser.setPreferredSize(dim);
        int returnVal = chooser.showDialog(Hms.hmsFrame(),Messages.get("MainFrame_BasinImportSelect"));

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            // Get the basin name, the file's "Basin:" entry, from the file chooser accessory.
            FileChooserAccessory acc = ((FileChooserAccessory)chooser.getAccessory());
            // The accessory's description text is passed to the import task and later used as the
            // key to find the imported basin, so both steps rely on the same string.
            String unitSystem = acc.getDescription();
            String basinSource = chooser.getSelectedFile().getPath();

            ProjectImportTask task = new ProjectImportTask(0, unitSystem, basinSource);
            task.setProject(DataStore.getProject());
            Future<?> future = EventBus.post(task);

            try {
                // Blocks until the import task finishes, so the lookup below sees its result; a
                // failure in the task surfaces as ExecutionException.
                future.get();

                // The imported basin is looked up by the basin name returned from the chooser
                // accessory, the name it was imported under.
                BasinModel3 bp = DataStore.getProject().getBasinProxy(unitSystem);
                // If no basin is found under that key, nothing further happens.
                if (bp != null) {
                    DataSource2 dataSources = null;
                    BasinModel2 basinModel = bp.acquireModel();
                    try {
                        // Data sources are read while the proxy is held; the size check then runs
                        // on the captured reference after the release.
                        dataSources = basinModel.getDataSources();
                    } finally {
                        bp.release();
                    }
                    if (dataSources.size() > 0) {
                        final File importFile = new File(basinSource);
                        File baseDir = importFile.getParentFile();
                        new BasinAssetImporter(Hms.hmsFrame(), bp, baseDir).initAndShow();
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupt skips the lookup and restores the thread's interrupt flag for
                // callers.
                Thread.currentThread().interrupt();
            } catch (ExecutionException ex) {
                // Shows the task's underlying cause when there is one, otherwise the wrapper
                // exception itself.
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                JOptionPane.showMessageDialog(Hms.hmsFrame(), String.valueOf(cause),
                        Messages.get("FI_ImportBasin_L"), JOptionPane.ERROR_MESSAGE);
            }
        }

        // Runs even after a cancel as long as the chooser still reports a selected file, and it
        // stores the file path itself.
        if (chooser.getSelectedFile() != null) {
            Hms.hmsEngine().programSettings().setLastDirectory(chooser.getSelectedFile().getPath());
        }
    }
}
