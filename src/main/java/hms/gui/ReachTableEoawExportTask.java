package hms.gui;

import hms.gui.table.editor.ExportDialog;

import java.util.Optional;

import javax.swing.SwingUtilities;

/**
 * Opens the table export dialog (comma-separated file) for the reach table dialog's table.
 */
class ReachTableEoawExportTask
{
    final ReachTableEoawDialog owner;
    final ReachTableEoawDialog dialog;

    ReachTableEoawExportTask( ReachTableEoawDialog owner, ReachTableEoawDialog dialog )
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * Stops the edit in progress so it is exported, then shows the export dialog on the event
     * thread.
     */
    void start()
    {
        SwingUtilities.invokeLater( () -> {
            dialog.table.setEditing( true );
            ExportDialog.create( dialog.table, Optional.empty() ).setVisible( true );
        } );
    }
}
