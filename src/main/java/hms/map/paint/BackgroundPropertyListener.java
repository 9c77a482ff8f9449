/*
 * Forwards background-paint property events from the paint layer to the matching hook on the
 * owning Theme panel, choosing the hook by the event's property name.
 */
package hms.map.paint;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class BackgroundPropertyListener implements PropertyChangeListener {

    final Theme panel;

    BackgroundPropertyListener(Theme panel){
        this.panel = panel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Each known name calls its hook and returns; any other property name falls to the empty
        // default and is ignored.
        switch (pce.getPropertyName()) {
            case "backgroundpaintstarted":
                panel.onPaintStarted(pce);
                return;
            case "backgroundpaintfinished":
                panel.onPaintFinished(pce);
                return;
            case "backgroundpaintitemfinished":
                panel.onPaintItemFinished(pce);
                return;
            case "backgroundpaintinterrupted":
                panel.onPaintInterrupted(pce);
                return;
            case "backgroundpaintfailed":
                panel.onPaintFailed(pce);
                return;
            default:
        }
    }
}
