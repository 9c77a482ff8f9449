/*
 * Base observer of a search's start, enablement and iterations; it registers with the non-null
 * context it is given, and detach unregisters it once.
 */
package hms.model.optimization;

public class SearchObserver {
    private ModelContext owner;

    public SearchObserver(ModelContext owner) {
        this.owner = owner;
        this.owner.addSearchObserver(this);
    }

    public void detach() { 
        if(owner != null) {
            owner.removeSearchObserver(this);
            owner = null;
        }
    }

    public void onStart() {}

    public void onEnabled(boolean mode) {}

    public void onIteration(int iteration) {}

}
