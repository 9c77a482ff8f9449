package hms.model.optimization.search;

/**
 * A search that resumes from a saved history of its own (its iterations are counted there rather
 * than by the trial's checkpoint).
 */
public interface ExtendedModel {

    /**
     * @return the number of iterations the saved history already holds
     */
    int getRestoredIterations();
}
