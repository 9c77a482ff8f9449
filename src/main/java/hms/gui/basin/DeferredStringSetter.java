/*
 * Posts a string value to a BasePanel's target, applied when the Swing event thread runs this
 * task.
 */
package hms.gui.basin;

class DeferredStringSetter implements Runnable {

    final String str;
    final BasePanel owner;

    DeferredStringSetter(BasePanel basepanel, String s) {
        super();
        owner = basepanel;
        str = s;
    }

    @Override
    public void run() {
        // The panel may be disposed between posting and running; in that case the value is
        // dropped.
        if (owner.disposed) {
            return;
        } else {
            owner.target.setValue(str);
            return;
        }
    }
}
