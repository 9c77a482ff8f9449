package hms.gui;

import hms.Hms;
import hms.gui.dsspath.ProgressDialog;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import hms.util.FileUtil;
import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

/**
 * Copies the temporary mp4 to the chosen destination off the event thread, then cleans up.
 */
class AnimationExportWorker extends SwingWorker {

    final File file;
    final AnimationExportDialog dialog;
    final ProgressDialog progressDialog;

    AnimationExportWorker(AnimationExportDialog dialog, File file, ProgressDialog progressDialog) {
        this.dialog = dialog;
        this.file = file;
        this.progressDialog = progressDialog;
    }

    /**
     * Writes the source animation file to the chosen destination.
     *
     * @return null
     */
    protected Void exportFile() {

        /** Save current cursor. */
        Cursor saveCursor = Frame.getFrames()[0].getCursor();

        // The finally block restores the cursor even when the copy throws.
        try {
            /** Show wait cursor. */
            Frame.getFrames()[0].setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FileUtil.copyFile(dialog.file, file);
        } finally {
            /** Restore cursor. */
            Frame.getFrames()[0].setCursor(saveCursor);
        }
        return null;
    }

    /**
     * Cleanup method executed when the worker is done.
     */
    @Override
    public void done() {
        // Closes both dialogs and deletes the source, so the source is removed whether or not the
        // copy succeeded.
        progressDialog.dispose();
        dialog.dispose();
        try {
            Files.delete(dialog.file.toPath());
            // Only reached when the delete succeeded; a delete failure skips showing the file
            // location and is logged.
            FileSaveUtil.showFileLocation(Hms.hmsFrame(), file.toPath());
        } catch (IOException e) {
            AnimationExportDialog.logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Export the file in the background thread.
     *
     * @return null
     * @throws Exception
     */
    @Override
    protected Object doInBackground() throws Exception {
        return exportFile();
    }
}
