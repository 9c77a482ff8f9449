package hms.gui;

/**
 * Rebuilds the stage-flow combo from the project's current tables, keeping the selection when
 * the table still exists and falling back to the "none" entry otherwise.
 */
class ReachTableEoawStageFlowChoicesTask implements Runnable
{
    final ReachTableEoawDialog owner;

    ReachTableEoawStageFlowChoicesTask( ReachTableEoawDialog owner )
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        Object oldChoice = owner.stageFlowCombo.getSelectedItem();
        owner.loadStageFlowChoices();
        if( oldChoice != null )
        {
            owner.stageFlowCombo.setSelectedItem( oldChoice );
        }
        if( owner.stageFlowCombo.getSelectedItem() == null )
        {
            owner.stageFlowCombo.setSelectedItem( owner.stageFlowCombo.getModel().getElementAt( 0 ) );
        }
        owner.stageFlowCombo.setOriginalValue( owner.stageFlowCombo.getSelectedItem() );
    }
}
