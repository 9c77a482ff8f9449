/*
 * Event-thread task that resets a MetPanel2's tempExpField to the given text; it returns early
 * once that panel is disposed.
 */
package hms.gui.basin;

class ValueTextTask implements Runnable {
    final String text;
    final MetPanel2 owner;
    ValueTextTask(MetPanel2 owner, String text) {
        this.owner = owner;
        this.text = text;
    }
    @Override
    public void run() {
        if(owner.disposed)return;
        owner.tempExpField.resetText(text);
    }
}
