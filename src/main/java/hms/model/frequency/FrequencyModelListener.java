package hms.model.frequency;

import hms.model.ComputeLink;

/** Model listeners are used to notify interested parties of changes to model objects. The FrequencyModelListener is notified of
 * changes to the frequency analysis manager and its analyses. Default (no function) implementations are provided so that
 * subclasses only override the methods they need. */
public class FrequencyModelListener extends ComputeLink {
    /** Create a new FrequencyModelListener object that listens to changes to objects in the frequency analysis manager and the
     * analyses under its control.
     * @param generator model data to observe. */
    public FrequencyModelListener(FrequencyAnalysisManager generator) {
        // The manager picks listeners out of its observers by type, so these callbacks reach only
        // instances of this class or its subclasses. They run synchronously on the thread that
        // changed the manager. Every callback defaults to doing nothing.
        super(generator);
    }

    /** @return the model generator from which change events will be received. */
    public FrequencyAnalysisManager getManager() {
        // Relies on owner being the manager given to the constructor; the cast fails if owner
        // refers to anything else.
        return (FrequencyAnalysisManager)owner;
    }

    /** Notification that an analysis object was added to the analysis manager's analyses.
     * @param analysis is the analysis that has been added. */
    public void analysisAdded(FrequencyAnalysis analysis) {}

    /** Notification that an analysis object will be removed from the analysis manager's analyses, but still exists for the moment.
     * @param analysis is the analysis that will be removed. */
    public void analysisRemoving(FrequencyAnalysis analysis) {}

    /** Notification that an analysis object was removed.
     * @param name the name of the removed analysis. */
    public void analysisRemoved(String name) {}

    /** Notification that an analysis object will be renamed.
     * @param analysis the analysis that will be renamed.
     * @param name the new name. */
    public void analysisRenaming(FrequencyAnalysis analysis, String name) {}

    /** Notification that an analysis object was renamed.
     * @param analysis the analysis that was renamed.
     * @param oldName the old name. */
    public void analysisRenamed(FrequencyAnalysis analysis, String oldName) {}

    /** Notification that an analysis object was replaced.
     * @param analysis the analysis that was replaced. */
    public void analysisReplaced(FrequencyAnalysis analysis) {}
}
