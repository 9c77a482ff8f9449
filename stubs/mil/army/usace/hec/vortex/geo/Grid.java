// Stand-in for mil.army.usace.hec.vortex.geo.Grid (outside library, not served): the geometry of a grid (origin, cell sizes, counts, coordinate system).
package mil.army.usace.hec.vortex.geo;

public class Grid {
    private final double originX;
    private final double originY;
    private final double dx;
    private final double dy;
    private final int nx;
    private final int ny;
    private final String crs;

    public Grid(double originX, double originY, double dx, double dy, int nx, int ny, String crs) {
        this.originX = originX;
        this.originY = originY;
        this.dx = dx;
        this.dy = dy;
        this.nx = nx;
        this.ny = ny;
        this.crs = crs;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    public int getNx() {
        return nx;
    }

    public int getNy() {
        return ny;
    }

    public String getCrs() {
        return crs;
    }
}
