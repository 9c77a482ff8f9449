/*
 * Queued on the Swing event thread by MetPanel3.refreshAlbedo to reset the albedo field to the
 * given text, skipped once the panel is disposed.
 */
package hms.gui.basin;

class MetDescriptionSetter implements Runnable {

    final String 	text;
    final MetPanel3 owner;
    
    MetDescriptionSetter(MetPanel3 owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }
    
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.albedoField.resetText(text);
    }
}
