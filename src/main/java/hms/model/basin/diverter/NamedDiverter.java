package hms.model.basin.diverter;

public class NamedDiverter extends MethodListener {

    /**
     * The name is not stored; it is handed on to onNameChanged.
     */
    public void setName(String name) {
        onNameChanged(name);
    }

    public NamedDiverter(SedimentHandler basinContext) {
        super(basinContext);
    }

    /**
     * Detaches this listener from its method.
     */
    public void detach() {
        dispose();
    }

    /**
     * Called when the method's gage name changes; does nothing by default.
     */
    public void onNameChanged(String name) {
    }

}
