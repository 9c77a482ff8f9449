/*
 * Surface module for an element with no surface method: it accepts only a source whose method is
 * NONE and keeps a single NullSurface copy of it.
 */
package hms.model.basin.surface;

import hms.model.basin.BasinBase;

/**
 * Surface module of an element without a surface method: the water goes straight on.
 */
public class ChannelSurfaceHolder extends SurfaceHolder {

    public ChannelSurfaceHolder(BasinBase owner) {
        super(owner);
    }

    @Override
    public SurfaceMethod getType() {
        return SurfaceMethod.NONE;
    }

    @Override
    public int setSurface(ComponentSource source, boolean active) {
        SurfaceMethod method = source.getMethod();
        // Any other method is a caller error, so it throws rather than returning a negative
        // status.
        if (!method.equals(SurfaceMethod.NONE)) {
            throw new IllegalArgumentException("Surface method = " + method);
        }
        // The copy is made on the first call only; later calls change just its active flag, not
        // its settings.
        if (surface == null) {
            surface = new NullSurface((NullSurface) source, source.getBasin());
        }
        surface.setActive(active);
        return 0;
    }
}
