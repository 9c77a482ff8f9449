/*
 * Shows the runs of another project in a table and imports the one the user picks. Callers set the
 * project path and the runs, then call display, which queues a SimRunSelectInitializer on the
 * event thread. A double-click on the table calls importSelected and then hides and disposes the
 * dialog. importSelected finds the run's basin and met files in the project's folder and offers to
 * write each one's data through a ModelWriteTask. It waits for each write, then runs an
 * ImportRunTask on the same serial EventBus queue. A window-closing event hides and disposes the
 * dialog directly.
 */
package hms.gui;

import static hms.Messages.getText;

import hms.gui.table.editor.ResultsTable;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel2;
import hms.model.data.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.task.ImportRunTask;
import hms.task.ModelWriteTask;
import hms.util.EventBus;
import hms.util.FileUtil;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * dialog to select a run for import.
 */
public class SimRunSelectDialog 
    extends JDialog 
    implements MouseListener, ListSelectionListener
{
    /**
     * Supplies the current project to the import task, and receives the project path as a recent
     * project after an import that succeeds.
     */
    private ProjectManager projectManager;
    /**
     * Path of the project the runs come from; its parent folder is where the basin and met files
     * are looked up and written.
     */
    private String projectPath;
    /**
     * Run name mapped to description; when it is filled by setRunMap, the order follows the order
     * in which the source map iterates.
     */
    Map<String,String> fileNames;
    /**
     * importSelected reads the run number from column 0 and the description from column 1 of the
     * selected row.
     */
    ResultsTable table;
    /**
     * Enabled only while at least one table row is selected; importSelected disables it together
     * with the cancel button.
     */
    JButton okButton;
    JButton cancelButton;

    //====================================================================
    // Construction & Initialization
    //====================================================================
    public SimRunSelectDialog(Frame owner, ProjectManager engine)
    {
        super(owner);
        //enable events so we can intercept the close event
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        projectManager = engine;
    }

    //====================================================================
    //     Public Methods
    //====================================================================
    public void setProjectPath(String projectPath)
    {
        this.projectPath = projectPath;
    }

    public void setFileNames(Map<String,String> fileNames)
    {
        this.fileNames = fileNames;
    }

    /**
     * Sets the runs read from the other project, each name with its description.
     */
    public void setRunMap(Map<String,Object> runs)
    {
        // A null description becomes an empty string and any other value its toString, so {"Run
        // 1"=null} is stored as {"Run 1"=""}.
        Map<String,String> names = new java.util.LinkedHashMap<>();
        runs.forEach((name, description) -> names.put(name, description == null ? "" : description.toString()));
        setFileNames(names);
    }

    public void display()
    {
        // Construction and showing happen later on the event dispatch thread, so display returns
        // at once; this dialog is passed as both arguments.
        SwingUtilities.invokeLater(
            new SimRunSelectInitializer(this, this)
        );
    }

    //====================================================================
    // MouseListener interface
    //====================================================================
    /**
     * Allow the user to double-click a run to import it, a shortcut
     * around selecting the run and clicking OK.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource().equals(table)) {
            // Only a click count of 2 or more on the table imports, and the dialog is disposed
            // once importSelected returns, whether or not the import succeeded.
            if (e.getClickCount() >= 2) {
                importSelected();
                hideAndDispose();
            }
        }
    }

    /**
     * Required by Mouse listener interface; not used.
     */
    @Override
    public void mouseReleased(MouseEvent e) {}
    @Override
    public void mouseEntered(MouseEvent e) {}
    @Override
    public void mouseExited(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}

    //====================================================================
    // ListSelectionListener interface
    //====================================================================
    /**
     * Only enable the okButton when a row is selected.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // No selected rows disables OK, and any selection, even of several rows, enables it;
        // importSelected then uses only the lowest selected row.
        if (table.getSelectedRowCount() == 0) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }
    //====================================================================
    // Protected methods
    //====================================================================
    /**
     * Override the default event processing to intercept
     * the window closing event and do any necessary
     * processing to clean up before the dialog goes away.
     */
    @Override
    protected void processWindowEvent(WindowEvent evt)
    {
        // WINDOW_CLOSING is not passed to super, so the default close operation never runs for it;
        // every other window event is processed normally.
        if(evt.getID() == WindowEvent.WINDOW_CLOSING) {
            hideAndDispose();
        } else {
            super.processWindowEvent(evt);
        }
    }

    /**
     * Hide and dispose of the dialog.
     */
    final void hideAndDispose()
    {
        setVisible(false);
        dispose();
    }

    final void importSelected()
    {
        // Both buttons are disabled first, and nothing in this method enables them again.
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        // get run info from table
        int row = table.getSelectedRow();
        TableModel runTM = table.getModel();
        // Both cells are cast to String, so the table model must hold strings in the first two
        // columns.
        String runNum = (String)runTM.getValueAt(row, 0);
        String runDesc = (String)runTM.getValueAt(row, 1);

        // load the basin model of the run
        Future submit = null;
        // The basin file name is this run's value from the run file, made into a safe file name
        // with a .basin extension and joined to the project's parent folder.
        String basName = FileUtil.getRunFileValue(projectPath, runNum);
        String prjPath = FileUtil.getParentPath(projectPath);
        basName = FileUtil.buildSafeFileName(basName, ".basin");
        // The basin is loaded with the project from ProjectDataRegistry; a null result skips every
        // basin question and goes straight on to the met step.
        BasinModel2 basin =
            BasinModel2.load(
                FileUtil.joinPath(prjPath, basName),
                prjPath,
                ProjectDataRegistry.getProject(),
                false,
                false);

        try {
            if (basin != null) {
                DataSource2 dsB = basin.collectStatistics();
                // The questions are asked only when the basin's statistics hold at least one
                // entry; an empty summary writes nothing.
                if (dsB.size() > 0) {
                    // ask whether to import the basin data
                    int choice = 0;
                    String msg1 =
                        getText("MainFrame_BasinImport_ChoiceMessage");
                    String msg2 =
                        getText("MainFrame_BasinImport_ChoiceTitle");
                    // The first yes/no decides whether the basin data is written at all; the
                    // second only sets overwrite, so answering No to it still writes, with
                    // overwrite off.
                    choice = JOptionPane.showConfirmDialog(
                        this,msg1,
                        msg2,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                    if (choice == JOptionPane.YES_OPTION) {
                        msg1 =
                            getText("MainFrame_BasinImport_LocalizeMessage");
                        msg2 =
                            getText("MainFrame_BasinImport_LocalizeTitle");
                        boolean localCopy = false;
                        choice = JOptionPane.showConfirmDialog(
                            this,
                            msg1,
                            msg2,
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        if (choice == JOptionPane.YES_OPTION) {
                            localCopy = true;
                        }
                        // call basin write task
                        File basinFolder =
                            new File(FileUtil.getParentPath(projectPath));
                        // The write targets the project's parent folder and runs on the EventBus
                        // serial queue; its Future is awaited just below.
                        ModelWriteTask wt =
                            new ModelWriteTask(basin, basinFolder, dsB);
                        wt.setOverwrite(localCopy);
                        submit = EventBus.submitSerial(wt);
                    }
                }
            }
            if (submit != null) {
                // get blocks this thread until the write finishes; clearing submit afterwards
                // means the later met check sees only a met write.
                submit.get();
                submit = null;
            }
            if (basin != null) {
                // The basin's references are released whether or not any data was written.
                basin.releaseReferences();
                basin = null;
            }
        } catch (InterruptedException e) {
            // Interruption restores the thread's interrupt flag and ends the import before the met
            // and run steps.
            Thread.currentThread().interrupt();
            return;
        } catch (java.util.concurrent.ExecutionException ee) {
            // The basin is non-null here, because a write is submitted only for a loaded basin;
            // the cause's text is shown under this dialog's title and the run is not imported.
            basin.releaseReferences();
            JOptionPane.showMessageDialog(
                this,
                String.valueOf(ee.getCause()),
                getTitle(),
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The met file name is this run's description from the run file, made safe with a .met
        // extension in the project's parent folder.
        String metName = FileUtil.getRunFileDescription(projectPath, runNum);
        MetModel met = MetModel.load(
            "",
            FileUtil.joinPath(
                FileUtil.getParentPath(projectPath),
                FileUtil.buildSafeFileName(metName, ".met")),
            ProjectDataRegistry.getProject(),
            false,
            false);
        try {
            if (met != null) {
                DataSource2 dsM = met.getDataSummary();
                // Same two-question flow as the basin: a non-empty data summary is required, the
                // first answer decides the write, and the second sets overwrite.
                if (dsM.size() > 0) {
                    // ask whether to import the met data
                    int choice = 0;
                    String msg1 =
                        getText("MainFrame_MetImport_ChoiceMessage");
                    String msg2 =
                        getText("MainFrame_MetImport_ChoiceTitle");
                    choice = JOptionPane.showConfirmDialog(
                        this,msg1,
                        msg2,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                    if (choice == JOptionPane.YES_OPTION) {
                        msg1 =
                            getText("MainFrame_MetImport_LocalizeMessage");
                        msg2 =
                            getText("MainFrame_MetImport_LocalizeTitle");
                        boolean localCopy = false;
                        choice = JOptionPane.showConfirmDialog(
                            this,
                            msg1,
                            msg2,
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        if (choice == JOptionPane.YES_OPTION) {
                            localCopy = true;
                        }
                        File metFolder =
                            new File(FileUtil.getParentPath(projectPath));
                        ModelWriteTask wt =
                            new ModelWriteTask(met,metFolder,dsM);
                        wt.setOverwrite(localCopy);
                        submit = EventBus.submitSerial(wt);
                    }
                }
            }
            // submit is non-null here only if a met write was submitted, since the basin branch
            // cleared its own Future after waiting.
            if (submit != null) {
                submit.get();
            }
            if (met != null) {
                met.releaseReferences();
                met = null;
            }
        } catch (InterruptedException e) {
            // Unlike the basin step, an interrupted or failed met write does not stop the import,
            // and the run import below still proceeds.
            ;
        } catch (java.util.concurrent.ExecutionException ee) {
            ;
        }

        // create an ImportRunTask with the given run
        // and run information
        ImportRunTask task = new ImportRunTask(projectPath);
        // The task gets the project path, the manager's current project, and the run number and
        // description read from the table.
        task.setProject(this.projectManager.project());
        task.setRunDetails(runNum, runDesc);
        // Runs on the same serial queue as the write tasks, and this method blocks until it
        // completes.
        Future f = EventBus.submitSerial(task);
        try {
            f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } catch (java.util.concurrent.ExecutionException ee) {
            // A failed import shows the cause's text under this dialog's title and returns before
            // the project is added to the recent list.
            JOptionPane.showMessageDialog(
                this,
                String.valueOf(ee.getCause()),
                getTitle(),
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The project is recorded as recent only after the import task has finished without error.
        projectManager.addRecentProject(projectPath);
    }
}
