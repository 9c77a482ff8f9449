package hms.model.basin.surface;

import hms.model.basin.BasinBase;

/**
 * Base class for the surface modules of an element: each holds its own simulation copy of the
 * element's surface, built from the surface the element carries.
 */
public abstract class SurfaceHolder {

    protected BasinBase basin;
    protected ComponentSource surface;

    /**
     * Create a new instance for the given basin.
     */
    protected SurfaceHolder(BasinBase basin) {
        this.basin = basin;
    }

    /**
     * Disposes the held surface before dropping the references.
     */
    public void dispose() {
        basin = null;
        if (surface != null) surface.dispose();
        surface = null;
    }

    /**
     * @return the surface method this module holds
     */
    public abstract SurfaceMethod getType();

    /**
     * Build the surface copy from the given one, or update the copy held.
     *
     * @param source the element's surface
     * @param active whether the copy takes part in the compute
     * @return negative if the source could not be copied, zero otherwise
     */
    public abstract int setSurface(ComponentSource source, boolean active);

    /**
     * @return the surface copy; null if not set
     */
    public ComponentSource getSurface() {
        return surface;
    }

    /**
     * @return the water held in the surface storage
     */
    public double getVolume() {
        return surface.getStorage();
    }

    protected BasinBase getBasin() {
        return basin;
    }
}
