package hms.model.met.gridded;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinRef;

import java.util.Objects;

/**
 * Listens to project renames and updates the computation point of the associated HypotheticalStorm
 * when it refers to the renamed item.
 */
class DefaultParamSet extends ProjectListenerAdapter {

    final HypotheticalStorm owner;

    DefaultParamSet(HypotheticalStorm owner, Project project) {
        super(project);
        this.owner = owner;
    }

    @Override
    public void onCreated(String oldName, String newName) {
        // Only a match on the basin name causes an update; a storm has no computation point until
        // one is set or loaded. Objects.equals also counts two nulls as equal.
        if (owner.computationPoint != null && Objects.equals(owner.computationPoint.getBasinName(), oldName)) {
            // Keep the element, but point to the new name.
            owner.setComputationPoint(new BasinRef(newName, owner.computationPoint.getElementName()));
        }

    }
}
