package hms.gui.basin;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;

/**
 * This class listens for changes of the given basin model and keeps the
 * diversion editor current.
 *
 */

class SavePermissionListener extends hms.model.basin.BasinListenerAdapter3
{
    /** A pointer to the parent editor. */

    private DiversionPanel editor;

    /**
     * Constructor.
     */

    public SavePermissionListener(DiversionPanel editor, BasePanel panel, BasinModel2 basin)
    {
        super(basin);
        // The panel argument must be a DiversionPanel, or this cast throws.
        this.editor = (DiversionPanel)panel;
    }

/**
 * Disposes of local resources.
 */

    @Override
    public void detach()
    {
        super.detach();
        // With the editor nulled, each handler below hits a NullPointerException that it swallows,
        // so late callbacks do nothing.
        editor = null;
    }

/**
 * Invoked whenever a basin element is removed from the model.
 *
 * @param element the basin model element
 */

    @Override
    public void onBasinRemoved(BasinElement2 element)
    {
        try
        {
            // Removals can change the connected-flow candidates, so the list is rebuilt through
            // revalidateLater.
            editor.revalidateLater();
        }
        catch (NullPointerException ignored) {}
    }

/**
 * Invoked whenever a basin element is removed from the model.
 *
 * @param element the basin model element
 */

    @Override
    public void onElementRemoved(BasinElement2 element)
    {
        try
        {
            editor.revalidateLater();
        }
        catch (NullPointerException ignored) {}
    }

/**
 * Invoked whenever a named event changes.
 *
 * @param type the parameter type
 * @param name the name of the change
 */

    @Override
    public void onNamedEvent(String name, String type)
    {
        try
        {
            // A named event is handled like a removal, and the candidate list is rebuilt.
            editor.revalidateLater();
        }
        catch (NullPointerException ignored) {}
    }

/**
 * Invoked whenever a basin element's or basin's state has changed.
 *
 * @param flag the state
 */

    @Override
    public void onEnabledChanged(boolean flag)
    {
        try
        {
            // A change in save permission recomputes the controls.
            editor.updateComponents(false);
        }
        catch (NullPointerException ignored) {}
    }
}
