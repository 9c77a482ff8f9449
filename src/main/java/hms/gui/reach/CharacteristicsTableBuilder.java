package hms.gui.reach;

import hms.gui.filter.SelectionFilter;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

/**
 * Creates a table representing subbasin or reach characteristics.
 */
public class CharacteristicsTableBuilder {

    //<editor-fold defaultstate="collapsed" desc="Instance Variables">
    BasinModel2 basin;

    ElementType componentType;

    SelectionFilter options;
    //</editor-fold>


    /**
     * Set the basin for this table. The basin holds the data/parameters
     * that are going to be loaded into the table.
     *
     * @param basin The basin containing the data to display.
     * @return A reference to this builder.
     */
    public CharacteristicsTableBuilder setBasin(BasinModel2 basin) {
        this.basin = basin;
        return this;

    }

    public CharacteristicsTableBuilder setOptions(SelectionFilter options) {
        this.options = options;
        return this;
    }

    /**
     * Sets the type of component whose properties are shown. Only supported
     * types are subbasins and reaches.
     *
     * @param componentType The type of the component.
     * @return A reference to this builder.
     */
    public CharacteristicsTableBuilder setComponentType(ElementType componentType) {
        this.componentType = componentType;
        return this;
    }

    /**
     * Basin and component type are required, but options may stay null. SUBBASIN and REACH each
     * produce a different table subclass, and any other type throws.
     */
    public CharacteristicsTable build() {
        if (basin == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }

        if (componentType == null) {
            throw new IllegalStateException("ComponentType must be provided");
        }

        if (componentType.equals(ElementType.SUBBASIN)) {
            return new SubbasinColumnSetup(this);
        }

        if (componentType.equals(ElementType.REACH)) {
            return new GlobalReachTable(this);
        }

        throw new IllegalStateException("Type is not supported");
    }

}
