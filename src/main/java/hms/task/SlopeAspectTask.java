/*
 * Computes slope and aspect for a named basin's terrain, first asking whether to overwrite when
 * the terrain already has them. process looks up the terrain, then goes either straight to the
 * computation or through the confirmation dialog, whose Continue choice leads to the same
 * computation. The result is 0 when the computation completes and -1 on cancel or error.
 */
package hms.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.MathUtil;
import hms.gui.dsspath.ProgressDialog;
import hms.model.data.ProjectDataRegistry;

import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

/**
 * Computes the slope and aspect of a basin's terrain.
 * If slope and aspect already exist, a confirmation dialog pops up before they are computed again.
 */
public class SlopeAspectTask implements Callable {

    private final Frame parentFrame;
    private final String basinName;

    /**
     *
     * @param basinName The basin name of the slope and aspect grid
     */
    public SlopeAspectTask(Frame parentFrame, String basinName) {
        this.parentFrame = parentFrame;
        this.basinName = basinName;
    }

    public Integer process() throws Exception {
        MathUtil math = ProjectDataRegistry.getTaskManager().getTerrain(basinName);
        // The terrain returned by getTerrain is used without a null check, so the basin name must
        // match a terrain the task manager knows.
        if (math.hasSlopeAspect()) {
            return confirmOverwrite(math);
        } else {
            return computeSlopeAspect(math);
        }

    }

    private Integer computeSlopeAspect(MathUtil math) {
        ProgressDialog dialog = new ProgressDialog();
        dialog.setTitle(Messages.getText("Terrain_SlopeAspectProcess_Title") + " [" + basinName + "]");
        dialog.setMessage(Messages.getText("Terrain_SlopeAspectProcess_Message"));
        dialog.setLocationRelativeTo(parentFrame != null  ? parentFrame : Hms.hmsFrame());
        try {
            // open the dialog modal
            dialog.setVisible(true);
            // dispose in the finally block closes the dialog on both success and failure. Any
            // exception is shown as a popup with its message and turned into -1.
            math.computeSlopeAspect();
            return 0;
        } catch (Exception ex) {
            ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return -1;
        } finally {
            dialog.dispose();
        }
    }

    private Integer confirmOverwrite(MathUtil math) {
        String warning = Messages.getText("Terrain_SlopeAspectExist_Warning");
        String title = Messages.getText("Terrain_SlopeAspectExist_Title");
        String[] options = {Messages.getText("Terrain_SlopeAspectExist_Continue"), Messages.getText("Terrain_SlopeAspectExist_Cancel")};
        int result = JOptionPane.showOptionDialog(Hms.hmsFrame(),
                warning,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);
        // showOptionDialog returns the index of the chosen option, so 1 is Cancel and -1 means the
        // dialog was closed without a choice. Only index 0, Continue, goes on to compute, and
        // Cancel is the default button.
        if (result == 1 || result == -1) {
            return -1;
        } else {
            return computeSlopeAspect(math);
        }
    }

    @Override
    public Object call() throws Exception {
        return process();
    }
}
