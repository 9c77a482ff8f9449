/*
 * A pass-through spatial adjuster that carries only an enabled flag: adjust returns its input
 * unchanged, and once disable is called, isEnabled stays false.
 */
package hms.model.met.gridded;

import hms.grid.FloatGrid;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelFlag implements SpatialAdjuster {

    private final AtomicBoolean running = new AtomicBoolean(true);

    public CancelFlag() {
    }

    @Override
    public FloatGrid adjust(FloatGrid source) {
        return source;
    }

    @Override
    public boolean isEnabled() {
        return running.get();
    }

    @Override
    public void disable() {
        running.set(false);
    }

}
