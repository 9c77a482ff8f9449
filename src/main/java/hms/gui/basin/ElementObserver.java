/*
 * Listens to one initial-and-constant loss state and forwards each of its three parameter change
 * callbacks to the matching panel update method, which reads the current value and queues the
 * field write. release calls the base release and drops the panel reference; a callback that still
 * arrives afterwards dereferences null, and the NullPointerException is caught and ignored.
 */
package hms.gui.basin;

class ElementObserver extends hms.model.basin.loss.InitialConstantListener {

    private BasinElementPanel2 panel;
    final BasinElementPanel2 owner;

    public ElementObserver(BasinElementPanel2 owner, BasinElementPanel2 panel, hms.model.basin.loss.InitialConstantState element) {
        super(element);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void release() {
        super.release();
        this.panel = null;
    }

    @Override
    public void onInitialChanged(hms.ParameterValue data) {
        try {
            this.panel.updateInitialContent();
        } catch (NullPointerException e) {
            // panel has been nulled.
        }
    }

    @Override
    public void onConstantChanged(hms.ParameterValue data) {
        try {
            this.panel.updateConstantContent();
        } catch (NullPointerException e) {
            // panel has been nulled.
        }
    }

    @Override
    public void onImpervChanged(hms.ParameterValue data) {
        try {
            this.panel.updateImpervContent();
        } catch (NullPointerException e) {
            // panel has been nulled.
        }
    }

}
