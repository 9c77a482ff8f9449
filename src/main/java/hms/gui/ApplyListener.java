/*
 * Passes the Apply button's event to the dialog held by this builder, whose apply runs the
 * name-pattern selection.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener
{
    final SpecialDialogBuilder builder;

    ApplyListener(SpecialDialogBuilder builder)
    {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        builder.d.apply(evt);
    }
}
