/*
 * Queued on the Swing event thread to reset a BasinElementPanel3's rate field to the given text,
 * skipped once the panel is disposed.
 */
package hms.gui.basin;

class ElementRateSetter implements Runnable {
    final String	text;
    final BasinElementPanel3	owner;
    
    ElementRateSetter(BasinElementPanel3 owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }
    
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.rateField.resetText(text);
    }
}
