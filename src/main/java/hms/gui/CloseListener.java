/*
 * Closes the builder's dialog when the Close button fires, through closeDialog, which defers the
 * cleanup to the event thread.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener
{
    final SpecialDialogBuilder builder;

    CloseListener(SpecialDialogBuilder builder)
    {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        builder.d.closeDialog();
    }
}
