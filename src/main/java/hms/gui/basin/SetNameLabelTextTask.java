/*
 * Runs on the event thread, queued by BasinRegionPanelBase.setNameText, and writes the new basin
 * name into the owner's nameLabel unless the owner is disposed.
 */
package hms.gui.basin;

class SetNameLabelTextTask implements Runnable
{
    final String text;
    final BasinRegionPanelBase owner;

    SetNameLabelTextTask(BasinRegionPanelBase bPanel, String toSet)
    {
        this.owner = bPanel;
        text = toSet;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        if(owner.disposed)
            return;

        // Requires buildLabels to have run first, because nameLabel is null until then.
        owner.nameLabel.setText(text);
    }
}
