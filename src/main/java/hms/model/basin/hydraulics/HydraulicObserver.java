/*
 * Observer that registers with its element when constructed. detach unregisters only once and does
 * nothing after that, and update is an empty hook.
 */
package hms.model.basin.hydraulics;

public class HydraulicObserver {
    private HydraulicElement owner;

    public HydraulicObserver(HydraulicElement owner) {
        this.owner = owner;
        this.owner.addListener(this);
    }

    public void detach() {
        if (this.owner != null) {
            this.owner.removeListener(this);
            this.owner = null;
        }
    }

    public void update() {
    }
}
