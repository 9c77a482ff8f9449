package hms.model.optimization;

/**
 * Base for listening objects that wish to be notified of a change
 * to the tolerance type.
 */
public class ToleranceTypeListener extends ParameterObserver {

    public ToleranceTypeListener(ModelContext context) {
        super(context);
    }

    /**
     * Default no-op; subclasses override it to react to changes.
     */
    public void onToleranceTypeChanged(ToleranceType type) {
        // do nothing
    }
}
