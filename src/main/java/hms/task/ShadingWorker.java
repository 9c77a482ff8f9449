/*
 * Runs a terrain's solar shading off the event thread for SolarShadingTask, using the owner's cell
 * indices and the chosen radius, and disposes the progress dialog when the work ends.
 */
package hms.task;

import hms.geo.MathUtil;
import hms.gui.dsspath.ProgressDialog;

import javax.measure.Quantity;
import javax.swing.SwingWorker;

class ShadingWorker extends SwingWorker {
    final MathUtil terrain;
    final Quantity radius;
    final ProgressDialog dialog;
    final SolarShadingTask owner;

    ShadingWorker(SolarShadingTask owner, MathUtil terrain, Quantity radius, ProgressDialog dialog) {
        super();
        this.owner = owner;
        this.terrain = terrain;
        this.radius = radius;
        this.dialog = dialog;
    }

    protected Void doShading() {
        this.terrain.computeSolarShading(this.owner.indices, this.radius);
        return null;
    }

    @Override
    public void done() {
        // SwingWorker calls done on the event thread, even when the background work throws, so the
        // modal dialog always closes.
        this.dialog.dispose();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return doShading();
    }
}
