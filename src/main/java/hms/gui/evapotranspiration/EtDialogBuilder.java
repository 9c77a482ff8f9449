/*
 * Collects the meteorology proxy and the method for an EtDialog. build checks that both are set
 * and then constructs the dialog, which shows its frame immediately.
 */
package hms.gui.evapotranspiration;

import hms.model.ModelMethod;
import hms.model.met.MetProxy;

public class EtDialogBuilder {
    MetProxy manager;
    ModelMethod method;

    public EtDialogBuilder setManager(MetProxy manager) {
        this.manager = manager;
        return this;
    }

    public EtDialogBuilder setMethod(ModelMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Throws IllegalStateException for the first missing value, checking the proxy before the
     * method.
     */
    public EtDialog build() {
        if(this.manager == null) {
            throw new IllegalStateException("MeteorologyManager must be provided");
        }
        if(this.method == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }

        return new EtDialog(this);
    }
}
