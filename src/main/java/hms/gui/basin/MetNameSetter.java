/*
 * Queued on the Swing event thread by MetPanel3.setText to change the met name label, skipped once
 * the panel is disposed.
 */
package hms.gui.basin;

class MetNameSetter implements Runnable {

    final String 	text;
    final MetPanel3 owner;
    
    MetNameSetter(MetPanel3 owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }
    
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.nameLabel.setText(text);
    }
}
