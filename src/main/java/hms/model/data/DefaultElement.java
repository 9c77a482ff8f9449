package hms.model.data;

/**
 * Data series model whose computation category is always TOTAL_STORM.
 */
public class DefaultElement extends DataSeriesModel {

    /**
     * Class Constructor.
     * @param name the name of this instance.
     * @param id the HMS id of this instance.
     * @param dataContext the data context of this instance.
     */
    public DefaultElement(String name, int id, DataContext dataContext,
                          double longitude, double latitude, double invertElevation, double groundElevation){
        super(name, id, dataContext, longitude, latitude, invertElevation, groundElevation);
    }

    public DefaultElement(String name, int id, DataContext dataContext){
        // Longitude, latitude, invert elevation and ground elevation all default to 0 when not
        // given.
        this(name, id, dataContext, 0, 0, 0 ,0); // initialize longitude, etc. as 0.
    }

    public DefaultElement(DefaultElement other, DataContext dataContext){
        super(other, dataContext);
    }

    @Override
    public ComputationCategory getKind() {
        return ComputationCategory.TOTAL_STORM;
    }

}  // end class DefaultElement
