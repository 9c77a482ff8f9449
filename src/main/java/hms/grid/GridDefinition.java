package hms.grid;

import static java.lang.Math.ceil;
import static java.lang.Math.floor;
import static java.lang.Math.min;

import hms.model.BasinElement;
import hms.model.Element2;
import hms.model.GridCell;
import hms.geo.transform.CoordinateTransform;
import hms.Strings;
import app.raster.mask.GeometryRasterizer;

import java.util.ArrayList;
import java.util.Objects;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import mil.army.usace.hec.vortex.geo.Grid;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Describes a regular spatial grid: its origin, dimensions, cell sizes and
 * coordinate reference system (CRS), together with common cell index operations.
 */
public class GridDefinition {
    private final double originX;
    private final double originY;
    private final double maxX;
    private final double maxY;
    private final double cellWidth;
    private final double cellHeight;
    private final int columns;
    private final int rows;
    private final String crs;
    private final int cellCount;
    private final Envelope envelope;

    /**
     * Constructs a GridDefinition instance from a GridSpecBuilder.
     * This constructor initializes the grid properties such as origin, dimensions, and CRS
     * based on the values provided in the builder.
     * @param specsBuilder The GridSpecBuilder containing the specifications of the grid.
     */
    GridDefinition(GridSpecBuilder specsBuilder) {
        this.originX = specsBuilder.originX;
        this.originY = specsBuilder.originY;
        this.cellWidth = specsBuilder.dx;
        this.cellHeight = specsBuilder.dy;
        this.columns = specsBuilder.columns;
        this.rows = specsBuilder.rows;
        this.crs = specsBuilder.name;

        // Calculate the maximum X and Y coordinates based on the grid size and cell dimensions
        this.maxX = this.originX + (this.cellWidth * this.columns);
        // With a negative cellHeight, maxY lies below originY, e.g. originY 100, cellHeight -10
        // and 5 rows give maxY 50.
        this.maxY = this.originY + (this.cellHeight * this.rows);

        // Calculate total cell count based on the number of rows and columns
        this.cellCount = this.columns * this.rows;

        // Create a bounding envelope for the grid using JTS geometry
        GeometryFactory jtsFactory = new GeometryFactory();
        // The polygon exists only to get an envelope; the envelope normalises corners, so a
        // negative cell height still yields min below max.
        Polygon polygon = jtsFactory.createPolygon(new Coordinate[]{
            new Coordinate(originX, originY),
            new Coordinate(maxX, originY),
            new Coordinate(maxX, maxY),
            new Coordinate(originX, maxY),
            new Coordinate(originX, originY)
        });

        envelope = polygon.getEnvelopeInternal();
    }

    /**
     * Creates a new instance of the GridSpecBuilder class.
     * @return A GridSpecBuilder instance for constructing a GridDefinition.
     */
    public static GridSpecBuilder builder() {
        return new GridSpecBuilder();
    }

    /**
     * Creates a GridDefinition from an existing Grid object.
     * @param grid The Grid object containing the specifications.
     * @return A GridDefinition instance created from the provided Grid.
     */
    public static GridDefinition fromGrid(Grid grid) {
        return builder()
                .setOriginX(grid.getOriginX())
                .setOriginY(grid.getOriginY())
                .setDx(grid.getDx())
                .setDy(grid.getDy())
                .setRows(grid.getNy())
                .setColumns(grid.getNx())
                .setName(grid.getCrs())
                .build();
    }

    /**
     * Maps integer column/row indices to the middle of that cell measured from zero, ignoring
     * origin, then looks up that point.
     */
    private int indexOfCell(GridCell location) {
        double cellWidth = Math.abs(this.cellWidth);
        double cellHeight = Math.abs(this.cellHeight);
        // Using the cell's midpoint rather than its edge keeps floating-point error from placing
        // the point in the neighbouring cell.
        double x = (int) location.getCanvasX() * cellWidth + (0.5 * cellWidth); // + (0.5 * cellWidth) makes x the midpoint of the pixel
        double y = (int) location.getCanvasY() * cellHeight + (0.5 * cellHeight); // + (0.5 * cellHeight) makes y the midpoint of the pixel

        return indexOf(x, y);
    }

    private int indexOfSample(BasinElement location) {
        double x = location.getCentroidX();
        double y = location.getCentroidY();

        double[] geo;
        // A centroid with NaN coordinates is transformed from the CRS's default CRS rather than
        // from the element's own WKT.
        if (Double.isNaN(x) || Double.isNaN(y)) {
            String defaultCrs = Strings.defaultCrs(this.crs);
            try (CoordinateTransform crsMapper = CoordinateTransform.builder().from(defaultCrs).to(this.crs).build()) {
                geo = crsMapper.transform(x, y);
            }
        } else {
            try (CoordinateTransform crsMapper = CoordinateTransform.builder().from(location.getDssFileName()).to(this.crs).build()) {
                geo = crsMapper.transform(x, y);
            }
        }

        if (Double.isNaN(geo[0]) || Double.isNaN(geo[1])) {
            return -Integer.MAX_VALUE;
        }

        // The result can be -Integer.MAX_VALUE when the transformed point lies outside the grid.
        return indexOf(geo[0], geo[1]);
    }

    /**
     * Calculates the cell index for a given geometric location in the grid.
     * Supports both BasinElement and IndexLocation types.
     * @param location The geometric location (BasinElement or IndexLocation) for which to find the cell index.
     * @return The cell index corresponding to the provided geometric location.
     * @throws IllegalStateException if the geometric location type is not recognized.
     */
    public int indexOfLocation(Element2 location) {
        if (location instanceof BasinElement) {
            return indexOfSample((BasinElement) location);
        } else if (location instanceof GridCell) {
            return indexOfCell((GridCell) location);
        } else {
            throw new IllegalStateException("GeometricLocation type not recognized");
        }
    }

    /**
     * Gets the origin X coordinate of this grid.
     * @return The origin X coordinate.
     */
    public double getOriginX() {
        return this.originX;
    }

    /**
     * Gets the origin Y coordinate of this grid.
     * @return The origin Y coordinate.
     */
    public double getOriginY() {
        return this.originY;
    }

    /**
     * Gets the maximum X coordinate of this grid.
     * @return The maximum X coordinate.
     */
    public double getMaxX() {
        return this.maxX;
    }

    /**
     * Gets the maximum Y coordinate of this grid.
     * @return The maximum Y coordinate.
     */
    public double getMaxY() {
        return this.maxY;
    }

    /**
     * Gets the width of a cell in this grid.
     * @return The width of a cell.
     */
    public double getCellWidth() {
        return this.cellWidth;
    }

    /**
     * Gets the height of a cell in this grid.
     * @return The height of a cell.
     */
    public double getCellHeight() {
        return this.cellHeight;
    }

    /**
     * Gets the number of columns in the grid.
     * @return The number of columns.
     */
    public int getColumns() {
        return this.columns;
    }

    /**
     * Gets the number of rows in the grid.
     * @return The number of rows.
     */
    public int getRows() {
        return this.rows;
    }

    /**
     * Gets the total number of cells in the grid.
     * @return The total number of cells.
     */
    public int getCellCount() {
        return this.cellCount;
    }

    /**
     * Gets the coordinate reference system (CRS) for this grid.
     * @return The coordinate reference system as a string.
     */
    public String getCrs() {
        return this.crs;
    }

    /**
     * Calculates the index of a cell in the grid based on specified x and y coordinates.
     * @param x The x-coordinate in the grid's coordinate system.
     * @param y The y-coordinate in the grid's coordinate system.
     * @return The index of the cell containing the specified coordinates, or
     *         {@code -Integer.MAX_VALUE} if the coordinates are outside the grid bounds.
     */
    public int indexOf(double x, double y) {

        //Coordinates must always be within bounds of this gridSpecs
        if (x < originX || x > maxX) {
            // The sentinel -Integer.MAX_VALUE is negative, so isValidIndex rejects it.
            return -Integer.MAX_VALUE;
        }

        //If cell heights are negative, origin/max must be inverted.
        if (Math.signum(this.cellHeight) == -1.0 && (y > originY || y < maxY)) {
            return -Integer.MAX_VALUE;
        }

        // Both edges count as inside; a point exactly on maxX or on the far y edge is placed in
        // the last column or row.
        if (Math.signum(this.cellHeight) == 1.0 && (y < originY || y > maxY)) {
            return -Integer.MAX_VALUE;
        }

        //build requested location
        int row = min((int) ((y - originY) / cellHeight), rows - 1);
        // The cast truncates toward zero, and dividing by a negative cellHeight turns the y offset
        // into a non-negative row, e.g. y 85 with originY 100 and cellHeight -10 gives row 1.
        int col = min((int) ((x - originX) / cellWidth), columns - 1);

        // Indices are row-major: with 8 columns, row 2 column 3 is index 19.
        return (row * columns + col);
    }

    /**
     * Calculates the index of a cell in the grid based on a Coordinate object.
     * @param coordinate The Coordinate object representing the location.
     * @return The index of the cell containing the specified coordinate.
     */
    public int indexOf(Coordinate coordinate) {
        return indexOfCoordinate(coordinate);
    }

    public int indexOfCoordinate(Coordinate coordinate) {
        return this.indexOf(coordinate.getX(), coordinate.getY());
    }

    /**
     * Calculates the index of a cell in the grid based on a Point object.
     * @param point The Point object representing the location.
     * @return The index of the cell containing the specified point.
     */
    public int indexOfPoint(Point point) {
        return indexOfCoordinate(point.getCoordinate());
    }

    /**
     * Calculates the coordinates of the center of a cell at a specified index.
     * @param index The index of the cell in the grid.
     * @return An array containing the x and y coordinates of the cell center.
     */
    public double[] getCellCenter(int index) {
        int row = index / columns;
        int col = index % columns;
        double x = originX + (col * cellWidth) + (0.5 * cellWidth);
        // With a negative cellHeight, rows step downward from originY, so row 0's centre lies half
        // a cell below the origin.
        double y = originY + (row * cellHeight) + (0.5 * cellHeight);
        return new double[]{x, y};
    }

    /**
     * Gets a Coordinate object representing the coordinates of the center of a cell.
     * @param index The index of the cell in the grid.
     * @return A Coordinate object representing the center of the cell.
     */
    public Coordinate getCellCoordinate(int index) {
        double[] xy = getCellCenter(index);
        return new Coordinate(xy[0], xy[1]);
    }

    /**
     * Calculates the coordinates for every cell center in the grid.
     * @return An array of Coordinate objects representing the center of every cell in the grid.
     */
    public Coordinate[] getCellCoordinates() {
        int numCells = columns * rows;
        Coordinate[] coordinates = new Coordinate[numCells];

        for (int idx = 0; idx < numCells; idx++) {
            coordinates[idx] = getCellCoordinate(idx);
        }

        return coordinates;
    }

    /**
     * Retrieves the envelope of the grid.
     * @return The Envelope object representing the bounds of the grid.
     */
    public Envelope getEnvelope() {
        return envelope;
    }

    /**
     * Determines if a specified coordinate is within the bounds of the grid.
     * @param coordinate The Coordinate object to check.
     * @return True if the coordinate is contained within the grid; otherwise, false.
     */
    public boolean contains(Coordinate coordinate) {
        return envelope.contains(coordinate);
    }

    /**
     * Finds the indices of all cells that intersect with the specified geometry.
     * This method takes a mask of the geometry and computes the intersections.
     * @param geometry The geometry to check for intersections with the grid cells.
     * @return An array of integer indices representing the cells that intersect with the geometry.
     */
    public int[] cellsIntersecting(Geometry geometry) {
        // Return the specific cell index if the geometry is a point
        if (geometry instanceof Point) {
            // A point maps straight to one cell; outside the grid it gives an empty result.
            Point p = (Point) geometry;
            int idx = indexOf(p.getX(), p.getY());
            if (!isValidIndex(idx)) {
                return new int[0];
            }
            return new int[] {idx};
        }

        // Build a mask of the subgrid cells being intersected with the geometry
        GridDefinition subGrid = subGrid(geometry.getEnvelopeInternal());
        GeometryRasterizer rasterizer = GeometryRasterizer.builder()
                .withGeometry(geometry)
                .withGrid(subGrid)
                .withProjection(getCrs())
                .build();

        // Compute which subgrid cells are being intersected and convert them to the global grid indices
        byte[] mask = rasterizer.rasterize();
        ArrayList<Integer> cells = new ArrayList<>();
        for (int i = 0; i < mask.length; i++) {
            if(mask[i] == 1) {
                // Subgrid indices are converted to this grid's indices through the cell centre, so
                // the two grids must share cell sizes and alignment.
                int idx = indexOfCoordinate(subGrid.getCellCoordinate(i));
                cells.add(idx);
            }
        }

        // If the mask selects no cell, the centroid of the geometry is used
        // as a proxy for the intersected cell.
        if(cells.isEmpty()) {
            // A geometry smaller than a cell can cover no cell centre and leave the mask empty;
            // its centroid cell keeps it from being lost.
            Point centroid = geometry.getCentroid();
            int idx = indexOf(centroid.getX(), centroid.getY());
            if(idx >= 0) {
                cells.add(idx);
            }
        }

        // Do not include invalid indices in the final computation
        cells.removeIf(i -> !isValidIndex(i));
        return cells.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Checks if the given index is a valid index within the grid.
     * @param index The index to validate.
     * @return True if the index is valid (within bounds of the grid); otherwise, false.
     */
    public boolean isValidIndex(int index) {
        return index >= 0 && index < cellCount;
    }

    /**
     * Rasterizes a geometry into a grid based on the specified source coordinate reference system (CRS).
     * The geometry is transformed into the target CRS before being converted into raster format.
     * @param geometry The geometry to be rasterized.
     * @param srcCrs The source coordinate reference system for the geometry.
     * @return A byte array representing the rasterized geometry on the grid.
     */
    public byte[] rasterize(Geometry geometry, String srcCrs) {
        // The transform is closed by try-with-resources even when rasterizing throws.
        try(CoordinateTransform ct = CoordinateTransform.builder()
                .withSourceCrs(srcCrs)
                .withTargetCrs(this.crs)
                .build()) {

            Geometry outGeometry = ct.transform(geometry);
            GeometryRasterizer gr = GeometryRasterizer.builder()
                .withGeometry(outGeometry)
                .withGrid(this)
                .withProjection(this.crs)
                .build();

            return gr.rasterize();
        }
    }

    /**
     * Creates a sub-grid based on a given envelope.
     * @param envelope The envelope defining the bounds of the sub-grid.
     * @return A new GridDefinition instance representing the sub-grid.
     */
    public GridDefinition subGrid(Envelope envelope) {
        GeometryFactory f = new GeometryFactory();
        Geometry geometry = f.toGeometry(getEnvelope());
        // The envelope is first clipped to this grid's bounds, so the subgrid cannot extend past
        // the grid.
        envelope = f.toGeometry(envelope).intersection(geometry).getEnvelopeInternal();

        double dx = getCellWidth();
        double dy = getCellHeight();
        int n = getColumns();
        int m = getRows();
        double x0 = getOriginX();
        double y0 = getOriginY();

        int firstCol = (int) floor((envelope.getMinX() - x0) / dx);
        // For a north-up grid with negative dy, the top edge maxY gives the first row, e.g. maxY
        // 95, y0 100, dy -10 gives row 0.
        int firstRow = (int) (dy < 0 ? floor((envelope.getMaxY() - y0) / dy) : ceil((envelope.getMaxY() - y0) / dy));
        int lastCol = (int) ceil((envelope.getMaxX() - x0) / dx);
        int lastRow = (int) (dy < 0 ? ceil((envelope.getMinY() - y0) / dy) : floor((envelope.getMinY() - y0) / dy));

        // The count is capped so the subgrid cannot run past the last column or row.
        int subGridColumns = min(lastCol - firstCol, n - firstCol);
        int subGridRows = min(lastRow - firstRow, m - firstRow);
        double subGridX0 = x0 + (firstCol * dx);
        double subGridY0 = y0 + (firstRow * dy);

        // A negative row count means dy is positive, so the first row sits at the bottom; the
        // origin is moved there and the count made positive.
        if (subGridRows < 0) {
            firstRow = (firstRow + subGridRows);
            subGridRows *= -1;
            subGridY0 = y0 + (firstRow * dy);
        }

        GridDefinition subGridSpec = GridDefinition.builder()
                .setOriginX(subGridX0)
                .setOriginY(subGridY0)
                .setRows(subGridRows)
                .setColumns(subGridColumns)
                .setDx(dx)
                .setDy(dy)
                .setName(getCrs())
                .build();

        return subGridSpec;
    }

    /**
     * Translates the origin of the grid by specified deltas in the x and y directions.
     * This allows for repositioning of the grid in the coordinate space.
     * @param dx The change in the x-coordinate, represented as a quantity of length.
     * @param dy The change in the y-coordinate, represented as a quantity of length.
     * @return A new GridDefinition instance representing the translated grid.
     */
    public GridDefinition translate(Quantity<Length> dx, Quantity<Length> dy) {
        // Offsets are converted into the CRS's unit before being added to the origin.
        Unit unit = Strings.toUnit(getCrs());
        GridDefinition grid = GridDefinition.builder()
                .setOriginX(this.originX + dx.to(unit).getValue().doubleValue())
                .setOriginY(this.originY + dy.to(unit).getValue().doubleValue())
                .setRows(this.rows)
                .setColumns(this.columns)
                .setDx(this.cellWidth)
                .setDy(this.cellHeight)
                .setName(getCrs())
                .build();

        return grid;
    }

    /**
     * Compares this GridDefinition to another object for equality.
     * @param o The object to compare against.
     * @return True if the other object is equal to this GridDefinition; otherwise, false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GridDefinition that = (GridDefinition) o;
        // Double.compare treats NaN as equal to itself and tells -0.0 from 0.0, unlike ==.
        return Double.compare(that.originX, originX) == 0 &&
                Double.compare(that.originY, originY) == 0 &&
                Double.compare(that.cellWidth, cellWidth) == 0 &&
                Double.compare(that.cellHeight, cellHeight) == 0 &&
                columns == that.columns &&
                rows == that.rows &&
                Strings.equal(crs, that.crs);
    }

    /**
     * Computes the hash code for this GridDefinition instance.
     * @return The hash code value for this GridDefinition.
     */
    @Override
    public int hashCode() {
        // The CRS is hashed as a plain string while equals compares it with Strings.equal, so if
        // Strings.equal treats differing strings as equal, equal grids can hash differently.
        return Objects.hash(originX, originY, cellWidth, cellHeight, columns, rows, crs);
    }
}
