package hms.gui.basin.table;

import hms.model.ModelMethod;
import hms.model.basin.BasinModel3;

import java.util.Set;

/**
 * Builder for the editor frame. The basin manager and computation method are required; the
 * subbasin set may be left null.
 */
public class GreenAmptDialogBuilder {

    BasinModel3 basinManager;
    ModelMethod computationMethod;
    Set<String> subbasins;

    public GreenAmptDialogBuilder withBasinManager(BasinModel3 basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public GreenAmptDialogBuilder withComputationMethod(ModelMethod method) {
        this.computationMethod = method;
        return this;
    }

    public GreenAmptDialogBuilder withSubbasins(Set<String> elementNames) {
        this.subbasins = elementNames;
        return this;
    }

    /**
     * Throws IllegalStateException if either required value is missing, so the frame is never
     * built without them.
     */
    public ElementEditorFrame build() {
        if (basinManager == null) {
            throw new IllegalStateException("BasinManagerProxy must be provided");
        }

        if (computationMethod == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }

        return new ElementEditorFrame(this);
    }
}
