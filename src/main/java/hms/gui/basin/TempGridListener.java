package hms.gui.basin;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

class TempGridListener
    extends DisplayListener
{
    final HargreavesPanel owner;
    private HargreavesPanel listenerOwner;

    public TempGridListener(
        final HargreavesPanel owner,
        final HargreavesPanel listenerOwner,
        final ProgramSettings data)
    {
        super(data);
        this.owner = owner;
        this.listenerOwner = listenerOwner;
    }

    /** Calls super()'s detach() then nulls the listener reference. */
    @Override
    public void detach()
    {
        super.detach();
        // Only listenerOwner is cleared. The owner field keeps its reference after detaching.
        listenerOwner = null;
    }  // end detach()

    /**
     * Forwards the new size to the owning panel, repopulates its grid list
     * and updates its controls.
     *
     * @param newSize
     */
    @Override
    public void onSizeChanged(int newSize)
    {
        try
        {
            // These calls go through listenerOwner, which detach() sets to null. After detaching
            // they throw NullPointerException here and change nothing.
            listenerOwner.setMode(newSize);
            listenerOwner.refreshCoordinates();
            listenerOwner.updateVisibility(false);
        }
        catch(NullPointerException npe)
        {}  // the owner reference is null once this listener is detached
    }  // end onSizeChanged()
}
