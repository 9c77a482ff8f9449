package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Class for adapters that operate on instances of StraddleStaggerRoute. See RouteObserver.
 */
public class StraddleStaggerAdapter extends RouteObserver {

    /**
     * Every hook here does nothing, so a subclass overrides only the changes it needs.
     */
    public StraddleStaggerAdapter(Route owner) {
        super(owner);
    }

    public void setLag(ParameterValue value) {
    }

    public void setSpan(ParameterValue value) {
    }

}
