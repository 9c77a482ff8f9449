package hms.model.basin;

/**
 * Listens to one basin model; every callback is an empty default, so a subclass overrides only
 * the events it needs. disconnect stops the listening.
 */
public class BasinModelAdapter extends BasinListenerAdapter3 {

    public BasinModelAdapter(BasinModel2 model) {
        super(model);
    }

    /** Stops listening to the model. */
    public void disconnect() {
        detach();
    }
}
