package hms.gui;

/**
 * Shows the dialog's elevation-width table as the width combo's selection.
 */
class ReachTableEoawWidthSelectTask extends ReachTableEoawSelectTask
{
    ReachTableEoawWidthSelectTask( ReachTableEoawDialog dialog, String table )
    {
        super( dialog.elevationWidthCombo, table );
    }
}
