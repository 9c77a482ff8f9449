package hms.gui.explorer;

import hms.model.data.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the name and the expanded and selectable flags of a tree node,
 * together with the states of its children.
 */
class ExpansionState
{
    private String name;
    private boolean expanded;
    private boolean selectable;

    private List<ExpansionState> children;

    /**
     * Creates new Node
     */
    ExpansionState(String name, boolean expanded, boolean selectable)
    {
        this.name = name;
        this.expanded = expanded;
        this.selectable = selectable;
        // The list starts empty, so hasChildren() is false until addChild is called.
        children = new ArrayList<>();
    }

    String getName()
    {
        return name;
    }

    boolean isExpanded()
    {
        return expanded;
    }

    boolean isSelectable()
    {
        return selectable;
    }

    void addChild(ExpansionState child)
    {
        // Duplicate names are not rejected. findChild returns the first match in insertion order.
        children.add(child);
    }

    boolean hasChildren()
    {
        return (children.size() > 0);
    }

    /**
     * Searches for a named child of the current Node
     *
     * @param name The name of the ExpansionState child to find
     * @return Found ExpansionState with matching name, or null if not found
     */
    ExpansionState findChild(String name)
    {
        for (ExpansionState child : children)
        {
            // Names are matched by the collator's equality rather than String.equals, so two
            // strings the collator treats as equal count as the same child.
            if (DataUtil.getCollator().equals(name, child.getName()))
            {
                return child;
            }
        }
        return null;
    }
}
