/*
 * Persists the dialog's bounds through saveBounds each time its frame is moved or resized. Show
 * and hide events do nothing.
 */
package hms.gui.evapotranspiration;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Registered on frame2 by the EtDialog constructor.
 */
class DialogResizeListener implements ComponentListener{
final EtDialog dialog;

DialogResizeListener(EtDialog etDialog) {
    this.dialog = etDialog;
}

@Override
public void componentResized(ComponentEvent componentEvent) {
    this.dialog.saveBounds();
}

@Override
public void componentMoved(ComponentEvent componentEvent) {
    this.dialog.saveBounds();
}

@Override
public void componentShown(ComponentEvent componentEvent) {

}

@Override
public void componentHidden(ComponentEvent componentEvent) {

}
}
