/*
 * Sets the panel's cLabel to the stored text when run, skipping it once the panel is disposed.
 */
package hms.gui.basin;

class SetCLabelText implements java.lang.Runnable
{
	final String text;
	final BasinPanel5 panel;
	SetCLabelText( BasinPanel5 panel, String text )
	{
		this.panel = panel;
		this.text = text;
	}

    public void run() 
    {
        if (this.panel.disposed)
			return;
		
        this.panel.cLabel.setText( this.text );
    }
}
