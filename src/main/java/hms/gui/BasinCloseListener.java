/*
 * Closes the dialog when the basin reports a run starting. unregister drops the dialog reference,
 * so any later callback hits null and the empty NullPointerException catch makes it do nothing.
 */
package hms.gui;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

//
// listener class that closes the dialog on basin events
//
class BasinCloseListener extends BasinAdapter
{
    protected SpecialSelectDialog dialog;

    public BasinCloseListener(SpecialSelectDialog outer, SpecialSelectDialog dialog, BasinModel3 basin)
    {
        super(basin);
        this.dialog = dialog;
    }

    @Override
    public void unregister()
    {
        super.unregister();
        this.dialog = null;
    }

    @Override
    public void onRunStarted()
    {
        try {
            dialog.closeDialog();
        } catch(NullPointerException ex) { }
    }
}
