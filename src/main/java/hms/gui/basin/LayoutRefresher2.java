/*
 * Event-queue version of the editor's synchronous layout rebuild, skipped once the editor is
 * disposed.
 */
package hms.gui.basin;

class LayoutRefresher2 implements Runnable
{
	final BasinElementEditor owner;

	LayoutRefresher2 (BasinElementEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void run ()
	{
		if (owner.disposed)
			return;
		// Keeps the first nine fixed components (three header, name row, method row), drops the
		// rest, then re-adds the inflow and outflow rows only for tabular seepage.
		int cc = owner.getComponentCount ();
		if  (cc > 9)
		 for (int i=cc; i > 9; --i)
			 owner.remove (9);
		if  (owner.basin != null)
		  {
			owner.add (owner.inflowLabel);
			owner.add (owner.inflowBox);
			owner.add (owner.inflowChooserButton);
			owner.add (owner.outflowLabel);
			owner.add (owner.outflowBox);
			owner.add (owner.outflowChooserButton);
		  }
		owner.updateEnabledStates (true);
		owner.invalidate ();
		owner.validate ();
		owner.repaint ();
	}
}
