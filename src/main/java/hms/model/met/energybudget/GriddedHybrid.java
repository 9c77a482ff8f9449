/*
 * Snowmelt element for the gridded hybrid method that reports its method and category. It reads no
 * properties and does nothing when applied to a subbasin.
 */
package hms.model.met.energybudget;

import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.util.List;

/**
 * @deprecated
 */
@Deprecated
public class GriddedHybrid extends SnowmeltElement {
    /**
     * Passes the index, subbasin and owning method straight to SnowmeltElement.
     */
    GriddedHybrid(int nsub, SubbasinMet subbasinMet, SnowmeltMethod em) {

        super(nsub, subbasinMet, em);
    }

    /**
     * Copy constructor: all copying happens in SnowmeltElement.
     */
    GriddedHybrid(GriddedHybrid sem, SubbasinMet ebs, SnowmeltMethod em) {

        super(sem, ebs, em);
    }
    @Override
    public SnowMethod getMethod() {

        return SnowMethod.GRIDDED_HYBRID;
    }
    @Override
    public MetComponentType getCategory() {

        return MetComponentType.GRIDDED_HYBRID_SNOW;
    }
    @Override
    public void readProperties(List<ParsedLine> list) {

    }
    @Override
    protected void applyBasin(Subbasin subbasin) {
    }

} // end of GriddedHybrid
