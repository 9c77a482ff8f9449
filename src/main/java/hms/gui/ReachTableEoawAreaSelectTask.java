package hms.gui;

/**
 * Shows the dialog's elevation-area table as the area combo's selection.
 */
class ReachTableEoawAreaSelectTask extends ReachTableEoawSelectTask
{
    ReachTableEoawAreaSelectTask( ReachTableEoawDialog dialog, String table )
    {
        super( dialog.elevationAreaCombo, table );
    }
}
