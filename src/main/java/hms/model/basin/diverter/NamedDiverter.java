package hms.model.basin.diverter;

public class NamedDiverter extends MethodListener {

    /**
     * The name is accepted but not stored; nothing here reads it back.
     */
    public void setName(String name) {
    }

    public NamedDiverter(SedimentHandler basinContext) {
        super(basinContext);
    }

}
