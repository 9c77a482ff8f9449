package hms.model.basin.surface;

import hms.model.basin.BasinBase;

/**
 * Surface module for the dynamic surface and its gridded form.
 */
public class DynamicSurfaceHolder extends SurfaceHolder {

    public DynamicSurfaceHolder(BasinBase owner) {
        super(owner);
    }

    @Override
    public SurfaceMethod getType() {
        return SurfaceMethod.DYNAMIC;
    }

    @Override
    public int setSurface(ComponentSource source, boolean active) {
        SurfaceMethod method = source.getMethod();
        // The copy is built once, as the same class as the source; later calls copy into it.
        if (surface == null || !surface.getMethod().equals(method)) {
            if (surface != null) surface.dispose();
            switch (method) {
                case DYNAMIC -> surface = new SubbasinElement((SubbasinElement) source, source.getBasin());
                case GRIDDED_DYNAMIC -> surface = new GriddedDynamicSurface((GriddedDynamicSurface) source, source.getBasin());
                default -> throw new IllegalArgumentException("Surface method = " + method);
            }
        } else {
            surface.copyFrom(source);
        }
        surface.setActive(active);
        return 0;
    }
}
