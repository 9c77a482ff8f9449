package hms.gui;

/**
 * Shows the dialog's stage-flow table as the stage-flow combo's selection.
 */
class ReachTableEoawStageFlowSelectTask extends ReachTableEoawSelectTask
{
    ReachTableEoawStageFlowSelectTask( ReachTableEoawDialog dialog, String table )
    {
        super( dialog.stageFlowCombo, table );
    }
}
