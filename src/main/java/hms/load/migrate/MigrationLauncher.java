/*
 * Starts the migration of a set of DSS paths behind a modal progress dialog. launch moves the work
 * onto the event dispatch thread. runMigration then wires a MigrationBatch to the dialog through a
 * listener and runs the batch on a MigrationWorker.
 */
package hms.load.migrate;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ProgressDialog2;

import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Methods and members supporting the launch of {@link MigrationWorker},
 * which in turn initiates the conversion of each DSS-6 file to DSS-7.
 */
final class MigrationLauncher {

    static final ImageIcon icon = IconStore.getIcon("DSS_ICON");

    static void launch(Set<String> paths) {
        if (paths == null || paths.isEmpty()) return;
        Runnable runner = () -> runMigration(paths);
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    private static ProgressDialog2 createProgressDialog() {
        ProgressDialog2 progressDialog = new ProgressDialog2(Hms.hmsFrame());
        progressDialog.setIconImage(icon.getImage());
        progressDialog.setTitle(Messages.getString("MigrateToDss7ProgressTitle"));
        progressDialog.setSize(800, 400);
        progressDialog.setLocationRelativeTo(Hms.hmsFrame());
        progressDialog.setModal(true);
        return progressDialog;
    }

    /**
     * A PROGRESS event carries a percentage that sets the bar; for example, 2 of 3 files processed
     * gives (int)(200 / 3.0) = 66. Any other event with a non-null value, such as a MIGRATED,
     * FAILED or COMPLETE message, is appended to the dialog's message list.
     */
    private static PropertyChangeListener createListener(ProgressDialog2 progressDialog) {
        return event -> {
            Object newValue = event.getNewValue();
            if ("PROGRESS".equals(event.getPropertyName())) {
                try {
                    progressDialog.setProgress(Integer.parseInt(String.valueOf(newValue)));
                } catch (NumberFormatException ignored) {}
            } else {
                if (newValue != null) {
                    progressDialog.addMessage(newValue.toString());
                }
            }
        };
    }

    private static void runMigration(Set<String> paths) {
        ProgressDialog2 progressDialog = createProgressDialog();
        MigrationBatch batch = MigrationBatch.forPaths(paths);
        batch.addListener(createListener(progressDialog));
        // The worker starts before setVisible, because showing a modal dialog blocks this call
        // until the dialog closes.
        new MigrationWorker(batch, progressDialog).execute();
        progressDialog.setVisible(true);
    }
}
