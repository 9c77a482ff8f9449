/*
 * Holds the label and checked flag for one CheckBoxTree node; the name is fixed at construction
 * while the flag can change.
 */
package hms.gui.dsspath;

public class CheckNodeData
{

    private String name;
    private boolean selected;


    public CheckNodeData(final String name, final boolean selected)
    {
        this.name = name;
        this.selected = selected;
    }

    public void setSelected(boolean newValue)
    {
        this.selected = newValue;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSelected()
    {
        return selected;
    }
}
