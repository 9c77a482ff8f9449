/*
 * Routes a Change button click to the dialog reached through the shared initializer, which applies
 * the chosen surface method then closes.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SurfaceOkListener implements ActionListener
{
    final SurfaceMethodDialogInitializer initializer;

    SurfaceOkListener(SurfaceMethodDialogInitializer initializer)
    {
        this.initializer = initializer;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        initializer.dialog.applySelection(event);
    }
}
