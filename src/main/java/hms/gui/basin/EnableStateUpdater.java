/*
 * Event-queue task that sets the enabled state of a BasinElementEditor's controls, mirroring the
 * synchronous branch of its updateEnabledStates. It uses the save permission captured when the
 * task was queued.
 */
package hms.gui.basin;

class EnableStateUpdater implements Runnable
{
	final boolean savePermitted;
	final BasinElementEditor owner;

	EnableStateUpdater (BasinElementEditor owner, boolean savePermitted)
	{
		this.owner = owner;
		this.savePermitted = savePermitted;
	}
	@Override
	public void run ()
	{
		if  (savePermitted)
		{
			 owner.releaseMethodBox.setEnabled (false);
			 if  (owner.basin != null)
			 {
				// A box holding only the leading "none" entry has fewer than two items, so there
				// is nothing to pick and the box and its chooser button are disabled; e.g. zero
				// stage-flow tables gives size 1.
				if  (owner.inflowBox.getModel ().getSize () < 2)
					{
						owner.inflowBox.setEnabled (false);
						owner.inflowChooserButton.setEnabled (false);
					}
				else
					{
						owner.inflowBox.setEnabled (true);
						owner.inflowChooserButton.setEnabled (true);
					}
				if  (owner.outflowBox.getModel ().getSize () < 2)
					{
						owner.outflowBox.setEnabled (false);
						owner.outflowChooserButton.setEnabled (false);
					}
				else
					{
						owner.outflowBox.setEnabled (true);
						owner.outflowChooserButton.setEnabled (true);
					}
			}
		}
		else
		{
			// Without save permission every control is disabled; the release method box is
			// disabled in both branches.
			owner.releaseMethodBox.setEnabled (false);
			if  (owner.basin != null)
			{
				owner.inflowBox.setEnabled (false);
				owner.inflowChooserButton.setEnabled (false);
				owner.outflowBox.setEnabled (false);
				owner.outflowChooserButton.setEnabled (false);
			}
		}
	}
}
