/*
 * Collects the inputs for an ElementEditorFrame through chained setters and hands the builder
 * itself to the frame's constructor, which can read the package-visible fields. Every alias method
 * routes to one of three setters, so aliases such as lossMethod and routeMethod share one slot.
 * build() checks only the basin model and the computation method; the subbasin set may stay null.
 */
package hms.gui.basin.table;

import hms.model.ModelMethod;
import hms.model.basin.BasinModel3;

import java.util.Set;

public class GreenAmptDialogBuilder {

    BasinModel3 basinManager;
    ModelMethod computationMethod;
    /**
     * Stored as passed, not copied, so later changes the caller makes to the set are seen by
     * whoever reads this field.
     */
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

    // Other names callers use for the setters above.
    public GreenAmptDialogBuilder basin(BasinModel3 basinManager) {
        return withBasinManager(basinManager);
    }

    public GreenAmptDialogBuilder withBasin(BasinModel3 basinManager) {
        return withBasinManager(basinManager);
    }

    /**
     * Takes a basin model like withBasin and sets the same field.
     */
    public GreenAmptDialogBuilder withElement(BasinModel3 basinManager) {
        return withBasinManager(basinManager);
    }

    public GreenAmptDialogBuilder method(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder withMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder transformMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    /**
     * Example: lossMethod(a).canopyMethod(b) leaves computationMethod at b, since every method
     * alias writes the same field and the last call wins.
     */
    public GreenAmptDialogBuilder lossMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder canopyMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder routeMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder withCanopyMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder withSedimentMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder withSurfaceMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    public GreenAmptDialogBuilder withLossMethod(ModelMethod method) {
        return withComputationMethod(method);
    }

    /**
     * Sets the same subbasin set as withSubbasins.
     */
    public GreenAmptDialogBuilder withHeaders(Set<String> elementNames) {
        return withSubbasins(elementNames);
    }

    /**
     * The checks run in order, so with both required values missing the exception names the basin
     * model first.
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
