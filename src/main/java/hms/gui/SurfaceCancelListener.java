/*
 * Routes a Cancel button click to the dialog reached through the shared initializer, which hides,
 * clears and disposes it.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SurfaceCancelListener implements ActionListener
{

    final SurfaceMethodDialogInitializer initializer;

    SurfaceCancelListener(SurfaceMethodDialogInitializer initializer)
    {
        this.initializer = initializer;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        initializer.dialog.cancel(event);
    }
}
