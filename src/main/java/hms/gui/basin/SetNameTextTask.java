/*
 * Runs on the event thread, queued by AbstractBasinPanel.setNameText, and writes the new name into
 * the owner's nameLabel unless the owner is marked disposed.
 */
package hms.gui.basin;

class SetNameTextTask implements Runnable
{
    final String text;
    final AbstractBasinPanel owner;

    SetNameTextTask(AbstractBasinPanel AbstractBasinPanel, String toSet)
    {
        this.owner = AbstractBasinPanel;
        this.text = toSet;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        if(this.owner.disposed)
            return;

        // Requires the owner's buildLabels to have run first, because nameLabel is null until
        // then.
        this.owner.nameLabel.setText(this.text);
    }
}
