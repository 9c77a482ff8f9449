package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.diverter.DiverterListener3;
import hms.model.basin.diverter.DiversionFlowEvent;

/**
 * This class listens to the diversion flow event and updates the editor's
 * fields when its parameters change.
 */

class ElementListener extends DiverterListener3
{
    /** A pointer to the parent editor. */

    private DiversionPanel editor;

    /**
     * Constructor.
     */

    public ElementListener(DiversionPanel editor, DiversionPanel panel, DiversionFlowEvent event)
    {
        super(event);
        // The panel argument is stored here. detach clears it, and each handler then swallows the
        // NullPointerException, so later notifications do nothing.
        this.editor = panel;
    }

/**
 * Turns off additional model messages.
 */

    @Override
    public void detach()
    {
        super.detach();
        editor = null;
    }

    /**
     * Invoked whenever the volume parameter of the event changes.
     *
     * @param point the changed parameter
     */

    @Override
    public void onVolumeChanged(ParameterValue point)
    {
        try
        {
            editor.updateMaxVolumeField();
        }
        catch (NullPointerException ignored) {}
    }

    /**
     * Invoked whenever the flow parameter of the event changes.
     *
     * @param point the changed parameter
     */

    @Override
    public void onFlowChanged(ParameterValue point)
    {
        try
        {
            editor.updateMaxFlowField();
        }
        catch (NullPointerException ignored) {}
    }
}
