/*
 * Observer that joins its owner's listener list on construction and leaves it at most once on
 * detach.
 */
package hms.model.basin.reservoir;

public class MethodObserver {

    private BasinMethod owner;

    public MethodObserver(BasinMethod owner) {
        this.owner = owner;
        this.owner.addListener(this);
    }

    public void detach() {
        if (owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }
}
