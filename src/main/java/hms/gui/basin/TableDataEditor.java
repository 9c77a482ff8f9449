/*
 * Listens to a paired-data model for a PairedDataPanel. Clears and changes to the description,
 * units or name go to reload, unit-system changes go to refreshAfterEdit, and enable changes go to
 * updateSavePermission. The two constructors differ only in the model type, DataObserver or
 * AnnualPatternData, handed to the PairedDataView superclass. detach clears host, and each
 * forwarding method then swallows the resulting NullPointerException, so a detached listener
 * ignores further events. owner stays set after detach.
 */
package hms.gui.basin;

import hms.model.data.DataObserver;
import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataView;

class TableDataEditor extends PairedDataView {

    private PairedDataPanel host;
    public TableDataEditor(final PairedDataPanel owner, final PairedDataPanel host, final DataObserver model)
    {
        super(model);
        this.owner = owner;
        this.host = host;
    }

    /**
     * The overload is chosen at compile time from the argument's static type. Both constructors
     * store owner and host the same way.
     */
    public TableDataEditor(final PairedDataPanel owner, final PairedDataPanel host, final AnnualPatternData model)
    {
        super(model);
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void detach()
        {
            super.detach();
            // A null host is what turns the callbacks below into no-ops after detach.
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
        // The enable state passes through unchanged, so the panel decides how the table reacts.
        host.updateSavePermission(state);
            }
        catch (NullPointerException npe){}
    }

    @Override
    public void setUnitSystem(int units)
    {
        try
            {
        // The unit-system code is not forwarded; the panel re-reads what it needs when it
        // refreshes.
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
