// Stand-in for mil.army.usace.hec.vortex.VortexGrid (outside library, not served): one gridded data record (geometry, projection, units, cell values).
package mil.army.usace.hec.vortex;

public class VortexGrid {
    private final double originX;
    private final double originY;
    private final double dx;
    private final double dy;
    private final int nx;
    private final int ny;
    private final String wkt;
    private final String units;
    private final float[] data;
    private final double noDataValue;

    private VortexGrid(Builder b) {
        originX = b.originX;
        originY = b.originY;
        dx = b.dx;
        dy = b.dy;
        nx = b.nx;
        ny = b.ny;
        wkt = b.wkt;
        units = b.units;
        data = b.data;
        noDataValue = b.noDataValue;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A builder starting from all the values of grid. */
    public static Builder toBuilder(VortexGrid grid) {
        Builder b = new Builder();
        b.originX = grid.originX;
        b.originY = grid.originY;
        b.dx = grid.dx;
        b.dy = grid.dy;
        b.nx = grid.nx;
        b.ny = grid.ny;
        b.wkt = grid.wkt;
        b.units = grid.units;
        b.data = grid.data;
        b.noDataValue = grid.noDataValue;
        return b;
    }

    public double originX() {
        return originX;
    }

    public double originY() {
        return originY;
    }

    public double dx() {
        return dx;
    }

    public double dy() {
        return dy;
    }

    public int nx() {
        return nx;
    }

    public int ny() {
        return ny;
    }

    public String wkt() {
        return wkt;
    }

    public String units() {
        return units;
    }

    public float[] data() {
        return data;
    }

    public double noDataValue() {
        return noDataValue;
    }

    /** The value of a cell (row-major index). */
    public double getValue(int index) {
        return data[index];
    }

    /** Collects the values of a grid. */
    public static class Builder {
        private double originX;
        private double originY;
        private double dx;
        private double dy;
        private int nx;
        private int ny;
        private String wkt = "";
        private String units = "";
        private float[] data = new float[0];
        private double noDataValue = Double.NaN;

        public Builder originX(double v) {
            originX = v;
            return this;
        }

        public Builder originY(double v) {
            originY = v;
            return this;
        }

        public Builder dx(double v) {
            dx = v;
            return this;
        }

        public Builder dy(double v) {
            dy = v;
            return this;
        }

        public Builder nx(int v) {
            nx = v;
            return this;
        }

        public Builder ny(int v) {
            ny = v;
            return this;
        }

        public Builder wkt(String v) {
            wkt = v;
            return this;
        }

        public Builder units(String v) {
            units = v;
            return this;
        }

        public Builder data(float[] v) {
            data = v;
            return this;
        }

        public Builder noDataValue(double v) {
            noDataValue = v;
            return this;
        }

        public VortexGrid build() {
            return new VortexGrid(this);
        }
    }
}
