package hms.gui.reach;

import hms.model.project.ElementType;

import java.util.Set;

/**
 * Constructs a <em>CharacteristicsDialog</em> that displays subbasin or
 * reach characteristics.
 *
 */
public class CharacteristicsDialogBuilder {
    
    /**
     * Unique name of the basin manager to get basin parameters from.
     */
    String name;
    
    /**
     * The component type to display properties for.
     */
    ElementType componentType;
    
    /**
     * These names are preselected in the dialog's filter. They are not checked here.
     */
    Set<String> ids;

    /**
     * Set the name of the basin manager for this dialog. The basin manager
     * holds the basin data/parameters that are going to be loaded
     * into this dialog.
     *
     * @param name The unique name of the basin manager containing the data to
     * display.
     * @return A reference to this builder.
     */
    public CharacteristicsDialogBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the type of component whose properties are shown. Only supported
     * types are subbasin and reach.
     *
     * @param componentType The type of the component.
     * @return A reference to this builder.
     */
    public CharacteristicsDialogBuilder setComponentType(ElementType componentType) {
        this.componentType = componentType;
        return this;
    }

    public CharacteristicsDialogBuilder setIds(Set<String> ids) {
        this.ids = ids;
        return this;
    }

    /**
     * Requires a non-empty name and a non-null type. An unsupported type fails later, in the table
     * builder. Building also shows the frame, because the dialog constructor ends with
     * setVisible(true).
     */
    public CharacteristicsDialog build() {

        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("Basin name must be provided");
        }

        if (componentType == null) {
            throw new IllegalStateException("ComponentType must be provided");
        }

        return new CharacteristicsDialog(this);
    }

}
