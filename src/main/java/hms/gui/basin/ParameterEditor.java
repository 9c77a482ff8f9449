/*
 * Listens to a DataRecord for a PairedDataPanel and turns each model notification into a panel
 * refresh. Clears and changes to the description, units or name call reload. A unit-system change
 * calls refreshAfterEdit, and an enable change goes to updateSavePermission. detach clears host,
 * and the forwarding methods swallow the NullPointerException that follows, so a detached editor
 * ignores later events. owner is final and survives detach, so onModelChanged can still reach the
 * owner's table.
 */
package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.model.Parameter;
import hms.model.data.DataRecord;
import hms.model.data.TableListener;

class ParameterEditor extends TableListener {

    private PairedDataPanel host;

    public ParameterEditor(final PairedDataPanel owner, final PairedDataPanel host, final DataRecord model)
    {
        super(model);
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void detach()
        {
            super.detach();
            // The null host is what turns every guarded callback below into a no-op.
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
        // The state passes straight through, so the panel decides how a lost or gained save
        // permission changes the table.
        host.updateSavePermission(state);
            }
        catch (NullPointerException npe){}
    }
    
    /**
     * Called when the parameter object is replaced by another instance.
     * A replacement of a different type clears the table and rebuilds the view.
     */
    @Override
    public void onModelChanged(Parameter<?> replaced, Parameter<?> replacement)
    {
        // A replacement of the same class leaves the table as it is. Only a change of class
        // empties the table model and reloads the panel.
        if (replaced.getClass() != replacement.getClass())
            {
                // clear the table
                CachedTableModel model = (CachedTableModel) owner.table.getModel();
                model.setRowCount(0);
                host.reload();
            }
    }

    @Override
    public void setUnitSystem(int units)
    {
        try
            {
        // The new unit system is not passed on; the panel re-reads what it needs in
        // refreshAfterEdit.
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
    
    /**
     * Unlike host, this reference is never cleared, so onModelChanged can use owner.table after
     * detach.
     */
    final PairedDataPanel owner;
}
