package hms.gui.reach;

import hms.gui.filter.SelectionFilter;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

/**
 * Creates a model representing subbasin or reach characteristics.
 */
public class CharacteristicsTableModelBuilder {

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
    public CharacteristicsTableModelBuilder setBasin(BasinModel2 basin) {
        this.basin = basin;
        return this;

    }

    /**
     * Sets the type of component whose properties are shown. Only supported
     * types are subbasins and reaches.
     *
     * @param componentType The type of the component.
     * @return A reference to this builder.
     */
    public CharacteristicsTableModelBuilder setComponentType(ElementType componentType) {
        this.componentType = componentType;
        return this;
    }

    public CharacteristicsTableModelBuilder setOptions(SelectionFilter options) {
        this.options = options;
        return this;
    }

    /**
     * Checks the same rules as CharacteristicsTableBuilder, so the model type always matches the
     * table type. Options may stay null.
     */
    public CharacteristicsTableModel build() {
        if (basin == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }

        if (componentType == null) {
            throw new IllegalStateException("ComponentType must be provided");
        }

        if (componentType.equals(ElementType.SUBBASIN)) {
            return new SubbasinTableModel(this);
        }

        if (componentType.equals(ElementType.REACH)) {
            return new ReachTableModel(this);
        }

        throw new IllegalStateException("Method is not supported");
    }

}
