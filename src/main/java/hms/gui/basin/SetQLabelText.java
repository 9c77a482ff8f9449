package hms.gui.basin;

/** Runnable to set the Q label in the panel,
 * skipped once the panel has been disposed
 */
class SetQLabelText implements java.lang.Runnable
{
	final String text;		
	final BasinPanel5 panel;
	SetQLabelText( BasinPanel5 inPanel, String text )
	{
		this.panel = inPanel;
		this.text = text;
	}

    public void run() 
    {
        // This task may be queued before the panel is disposed and run after it. In that case it
        // leaves qLabel untouched.
        if (this.panel.disposed)
			return;
		
		this.panel.qLabel.setText( this.text );
		}
}
