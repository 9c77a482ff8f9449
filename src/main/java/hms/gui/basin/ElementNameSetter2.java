/*
 * Queued on the Swing event thread to set a BasinElementPanel3's element name label, doing nothing
 * if the panel has been disposed by the time it runs.
 */
package hms.gui.basin;

class ElementNameSetter2 implements Runnable {
    final String 				text;
    final BasinElementPanel3 	owner;
    
    ElementNameSetter2(BasinElementPanel3 owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }
    
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.elementNameLabel.setText(text);
    }
}
