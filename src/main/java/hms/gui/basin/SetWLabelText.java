/*
 * Sets the panel's wLabel to the stored text when run, skipping it once the panel is disposed.
 */
package hms.gui.basin;

class SetWLabelText implements java.lang.Runnable
{
	final String text;
	final BasinPanel5 panel;
	
	SetWLabelText( BasinPanel5 panel, String text )
	{
		this.panel = panel;	
		this.text = text;
		}
    public void run() 
    {
        if (this.panel.disposed)
			return;
		
		this.panel.wLabel.setText( this.text );
		}
}
