package hms.basin.morphometry;

import java.util.ArrayList;
import java.util.List;

import hms.hydro.raster.flow.FlowAccumulation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Traces a flow path through a grid by following the flow directions from the cell with the highest
 * flow accumulation.
 */
public class FlowPathTracer {
    /**
     * Grid geometry is copied out of the grid definition once, so the tracer keeps no reference to
     * the grid itself.
     */
    private final double originX;
    private final double originY;
    private final double cellWidth;
    private final double cellHeight;
    private final int columns;
    private final int rows;
    private final String reachName;
    private final byte[] validMask;
    private final byte[] flowDirection;
    private final float[] elevations;

    FlowPathTracer(FlowPathTracerBuilder builder) {
        var grid = builder.grid;
        this.originX = grid.getOriginX();
        this.originY = grid.getOriginY();
        this.cellWidth = grid.getCellWidth();
        this.cellHeight = grid.getCellHeight();
        this.columns = grid.getColumns();
        this.rows = grid.getRows();
        // The unit name given to the traced flowpath is whatever the grid reports as its CRS.
        this.reachName = grid.getCrs();
        // The three arrays are kept by reference and indexed row-major with the same cell index,
        // so they must all be columns * rows long.
        this.validMask = builder.validMask;
        this.flowDirection = builder.flowDirection;
        this.elevations = builder.elevations;
    }

    /**
     * Initializes a new builder object from which to set the initialization parameters for this
     * object, completing by calling {@link FlowPathTracerBuilder#build} to return the configured object.
     *
     * @return a configurable builder object
     */
    public static FlowPathTracerBuilder builder() {
        return new FlowPathTracerBuilder();
    }

    /**
     * Determines the longest flowpath by computing the flow accumulation over the grid, starting at the
     * cell with the highest accumulation and following the flow directions while the next cell lies
     * inside the valid mask, then creates a {@link LongestFlowpath} from the visited cells.
     *
     * @return the traced longest flowpath
     */
    public LongestFlowpath traceLongestFlowpath() {

        // Accumulation runs fresh on every call; nothing is cached between traces.
        var flowAccumulation = FlowAccumulation.builder()
                .setMask(validMask)
                .setFlowDirection(flowDirection)
                .setCellWidth(cellWidth)
                .setCellHeight(cellHeight)
                .setColumns(columns)
                .build()
                .accumulate();
        // Find the cell with the highest flow accumulation
        int pathPointIndex = 0;
        // Strict greater-than keeps the first index on ties, so the lowest-index cell among equal
        // maxima is the start.
        for (var i = 1; i < flowAccumulation.length; i++) {
            pathPointIndex = flowAccumulation[i] > flowAccumulation[pathPointIndex] ? i : pathPointIndex;
        }

        // Figure out the position of the first point
        double startX = originX + pathPointIndex % columns * this.cellWidth + this.cellWidth / 2.0;
        // Row advances add cellHeight, so with a negative cellHeight rows step downward from the
        // origin. Example: index 13, 5 columns, width 10, height -10, origin 0,100 gives centre
        // (35, 75).
        double startY = originY + pathPointIndex / columns * this.cellHeight + this.cellHeight / 2.0;
        double startZ = elevations[pathPointIndex];
        var start = new Coordinate(startX, startY, startZ);

        // Build all the path points, starting with the start location we found above
        List<Coordinate> path = new ArrayList<>();
        path.add(start);

        // Follow the flow directions while the next cell is inside the valid mask
        int nextPathPointIndex = nextCell(pathPointIndex);
        var x = startX;
        var y = startY;
        // The loop stops when the flow leaves the grid or reaches a cell outside the mask. The
        // outlet cell itself is never checked against the mask.
        while (nextPathPointIndex != -1 && validMask[nextPathPointIndex] != 0) {
            // Offsets come from the direction of the cell being left, which is the same direction
            // nextCell used.
            x += deltaX(pathPointIndex);
            y += deltaY(pathPointIndex);
            double z = elevations[nextPathPointIndex];
            path.add(new Coordinate(x, y, z));
            // Index and look-ahead advance together, so on exit pathPointIndex is the last in-mask
            // cell and nextPathPointIndex is the cell it drains to, or -1.
            pathPointIndex = nextCell(pathPointIndex);
            nextPathPointIndex = nextCell(pathPointIndex);
        }

        // Compute the location values of the "half" cell
        x += deltaX(pathPointIndex) / 2.0;
        y += deltaY(pathPointIndex) / 2.0;
        double endZ;
        // NaN or zero elevations are treated as no data, so the endpoint keeps the last cell's
        // elevation. Example: 120 and 118 give 119, but 120 and 0 give 120.
        if (nextPathPointIndex == -1 || Double.isNaN(elevations[nextPathPointIndex]) || elevations[nextPathPointIndex] == 0) {
            // Next point is open space, so use the elevation of the current point.
            endZ = elevations[pathPointIndex];
        } else {
            // Next point is a cell with elevation, so use the midpoint between the two elevations.
            endZ = (elevations[pathPointIndex] + elevations[nextPathPointIndex]) / 2.0f;
        }
        path.add(new Coordinate(x, y, endZ));

        // Build the line string and return
        var geometryFactory = new GeometryFactory();
        // The path always has at least two points, the start and the half-cell end, so a line
        // string can be built even from a single cell.
        var geometry = geometryFactory.createLineString(path.toArray(new Coordinate[0]));
        return LongestFlowpath.builder()
                .setGeometry(geometry)
                .setUnitName(reachName)
                .build();
    }

    /**
     * Returns the change in x value for a given cell based on the flow direction at that cell
     *
     * @param cellIndex the cell index
     * @return the change in x value
     */
    private double deltaX(int cellIndex) {
        // Codes run 1 to 8 anticlockwise from right, so 1, 2 and 8 point right. Any other code
        // gives no x movement.
        return switch (this.flowDirection[cellIndex]) {
            case 1, 2, 8 -> this.cellWidth;
            case 4, 5, 6 -> -this.cellWidth;
            default -> 0.0;
        };
    }

    /**
     * Returns the change in y value for a given cell based on the flow direction at that cell
     *
     * @param cellIndex the cell index
     * @return the change in y value
     */
    private double deltaY(int cellIndex) {
        // Up is negative cellHeight, because rows increase with increasing index, which is the
        // opposite of the row order in nextCell.
        return switch (this.flowDirection[cellIndex]) {
            case 2, 3, 4 -> -this.cellHeight;
            case 6, 7, 8 -> this.cellHeight;
            default -> 0.0;
        };
    }

    /**
     * Returns the index of the cell the given cell flows into, or -1 if the flow leaves the grid.
     */
    private int nextCell(int cellIndex) {
        // A move off any edge of the grid yields -1 instead of wrapping into the neighbouring row
        // or leaving the array.
        return switch (this.flowDirection[cellIndex]) {
            case 1 -> { // Flow direction: Right
                if (cellIndex % columns == columns - 1) yield -1;
                yield cellIndex + 1;
            }
            case 2 -> { // Flow direction: Upper right
                if (cellIndex % columns == columns - 1) yield -1;
                // Checking cellIndex < columns means the cell is in the first row, so there is no
                // row above it.
                if (cellIndex < columns) yield -1;
                yield cellIndex - columns + 1;
            }
            case 3 -> { // Flow direction: Up
                if (cellIndex < columns) yield -1;
                yield cellIndex - columns;
            }
            case 4 -> { // Flow direction: Upper left
                if (cellIndex % columns == 0) yield -1;
                if (cellIndex < columns) yield -1;
                yield cellIndex - columns - 1;
            }
            case 5 -> { // Flow direction: Left
                if (cellIndex % columns == 0) yield -1;
                yield cellIndex - 1;
            }
            case 6 -> { // Flow direction: Lower left
                if (cellIndex % columns == 0) yield -1;
                // The last row is rows - 1, so any row at or below it has no row beneath.
                if (cellIndex / columns >= rows - 1) yield -1;
                yield cellIndex + columns - 1;
            }
            case 7 -> { // Flow direction: Down
                if (cellIndex / columns >= rows - 1) yield -1;
                yield cellIndex + columns;
            }
            case 8 -> { // Flow direction: Lower right
                if (cellIndex % columns == columns - 1) yield -1;
                if (cellIndex / columns >= rows - 1) yield -1;
                yield cellIndex + columns + 1;
            }
            default -> -1; // Not a flow direction we care about, or no flow
        };
    }
}
