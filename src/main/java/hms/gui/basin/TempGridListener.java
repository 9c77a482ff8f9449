package hms.gui.basin;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

class TempGridListener
    extends DisplayListener
{
    final GridPanel owner;
    private GridPanel listenerOwner;

    public TempGridListener(
        final GridPanel owner,
        final GridPanel listenerOwner,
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
            listenerOwner.onSizeChanged(newSize);
            listenerOwner.populateGridList();
            listenerOwner.setControlsEnabled(false);
        }
        catch(NullPointerException npe)
        {}  // the owner reference is null once this listener is detached
    }  // end onSizeChanged()
}
