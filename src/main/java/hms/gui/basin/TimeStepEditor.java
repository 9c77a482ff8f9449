/*
 * Listens to a TimeStepPatternData for a PairedDataPanel and forwards each notification to the
 * panel. Clears and changes to the description, units or name trigger reload. A new interval
 * triggers updateFromPattern, a unit-system change triggers refreshAfterEdit, and enable changes
 * go to updateSavePermission. detach clears host, and each forwarding method swallows the
 * resulting NullPointerException, so a detached listener no longer reaches the panel. owner stays
 * set.
 */
package hms.gui.basin;

import hms.model.data.PatternListener;
import hms.model.data.TimeStepPatternData;

class TimeStepEditor extends PatternListener {

    private PairedDataPanel host;

    public TimeStepEditor(final PairedDataPanel owner, final PairedDataPanel host, final TimeStepPatternData model)
    {
        super(model);
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void detach()
        {
            super.detach();
            // After this, every guarded callback below does nothing.
            host = null;
        }

    @Override
    public void clearAll()
    {
        try
            {
        host.reload();
            }
        catch (NullPointerException npe){}
    }

    @Override
    public void setEnabled(boolean state)
    {
        try
            {
        host.updateSavePermission(state);
            }
        catch (NullPointerException npe){}
    }
    
    @Override
    public void intervalSet(int interval)
    {
        try
            {
        // The interval value is not passed on; the panel rebuilds its rows from the pattern
        // itself.
        host.updateFromPattern();
            }
        catch (NullPointerException npe){}
    }

    @Override
    public void setUnitSystem(int units)
    {
        try
            {
        // The unit-system code is dropped; refreshAfterEdit works from the panel's own state.
        host.refreshAfterEdit();
            }
        catch (NullPointerException npe){}
    }
    
    @Override
    public void setDescription(String d)
    {
        try
            {
        host.reload();
            }
        catch (NullPointerException npe){}
    }

    @Override
    public void setUnits(String u)
    {
        try
            {
        host.reload();
            }
        catch (NullPointerException npe){}
    }

    @Override
    public void setNameAndDescription(String n, String d)
    {
        try
            {
        host.reload();
            }
        catch (NullPointerException npe){}
    }
    
    final PairedDataPanel owner;
}
