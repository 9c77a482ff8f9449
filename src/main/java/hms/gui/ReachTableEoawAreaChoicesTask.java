package hms.gui;

/**
 * Rebuilds the elevation-area combo from the project's current tables, keeping the selection
 * when the table still exists and falling back to the "none" entry otherwise.
 */
class ReachTableEoawAreaChoicesTask implements Runnable
{
    final ReachTableEoawDialog owner;

    ReachTableEoawAreaChoicesTask( ReachTableEoawDialog owner )
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        Object oldChoice = owner.elevationAreaCombo.getSelectedItem();
        owner.loadAreaChoices();
        if( oldChoice != null )
        {
            owner.elevationAreaCombo.setSelectedItem( oldChoice );
        }
        if( owner.elevationAreaCombo.getSelectedItem() == null )
        {
            owner.elevationAreaCombo.setSelectedItem( owner.elevationAreaCombo.getModel().getElementAt( 0 ) );
        }
        owner.elevationAreaCombo.setOriginalValue( owner.elevationAreaCombo.getSelectedItem() );
    }
}
