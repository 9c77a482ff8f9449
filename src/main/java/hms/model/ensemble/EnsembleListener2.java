/*
 * Observer of an EnsembleManager with empty callbacks that the manager's fire methods call when an
 * ensemble is added, removed, renamed, changed, or its path changes.
 */
package hms.model.ensemble;

import hms.model.ComputeLink;

public class EnsembleListener2 extends ComputeLink {
    public EnsembleListener2(EnsembleManager manager) {
        super(manager);
    }
    public void onEnsembleAdded(EnsembleAnalysis ensemble) {}
    public void onEnsembleRemoving(EnsembleAnalysis ensembleAnalysis) {}
    public void onPathChanged(String en) {}
    public void onEnsembleRenaming(EnsembleAnalysis ensemble, String newName) {}
    /**
     * name holds the name from before the rename, because EnsembleManager.renameEnsemble passes
     * its currentName here.
     */
    public void onEnsembleRenamed(EnsembleAnalysis ensemble, String name) {}
    public void onEnsembleChanged(EnsembleAnalysis ensemble) {}
}
