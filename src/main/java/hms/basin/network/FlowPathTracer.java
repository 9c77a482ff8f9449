/*
 * Turns a binary stream raster and a flow-direction raster into 3D line geometries that run from
 * cell centre to cell centre downstream, with z taken from the elevation raster. The constructor
 * pads every raster with a one-cell border and shifts the origin and row stride to match, so the
 * neighbour of any real cell is always a valid array index. traceLines starts a walk at every cell
 * and writes 0 into the padded stream array for each cell it passes through. That state stays in
 * the field, so a path that reaches an earlier one ends where the two meet.
 */
package hms.basin.network;

import hms.grid.GridDefinition;
import app.raster.io2.ArrayPadder;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class FlowPathTracer {

    private final double cellWidth;
    private final double cellHeight;
    private final int columns;
    private final double originX;
    private final double originY;
    /**
     * Padded stream raster: 1 marks a stream cell not yet traced. The border and non-stream cells
     * are 0, and traceLines also writes 0 into the cells it visits.
     */
    private final byte[] unvisited;
    /**
     * Padded direction codes 1 to 8, read by nextCell, offsetX and offsetY. Any other value,
     * including the zero border, means the cell has no outflow.
     */
    private final byte[] flowDirections;
    private final double[] elevations;

    FlowPathTracer(FlowPathTracerBuilder builder) {
        byte[] streamRaster = builder.streamRaster;
        byte[] flowDirectionRaster = builder.flowDirectionRaster;
        double[] elevationRaster = builder.elevationRaster;
        GridDefinition grid = builder.grid;

        int gridColumns = grid.getColumns();
        int gridRows = grid.getRows();
        this.cellWidth = grid.getCellWidth();
        this.cellHeight = grid.getCellHeight();
        double gridOriginX = grid.getOriginX();
        double gridOriginY = grid.getOriginY();

        // One padding column on each side makes the row stride gridColumns + 2. For a 10-column
        // grid the stride is 12, and real cell (row 0, column 0) sits at padded index 13. The
        // origin moves back one cell so that padded column 1 has the centre of the grid's first
        // column.
        this.columns = gridColumns + 2;
        this.originX = gridOriginX - cellWidth;
        this.originY = gridOriginY - cellHeight;

        this.unvisited = ArrayPadder.padByteArray(streamRaster, gridColumns, gridRows, 1);
        this.flowDirections = ArrayPadder
            .padByteArray(flowDirectionRaster, gridColumns, gridRows, 1);
        this.elevations = ArrayPadder.padDoubleArray(elevationRaster, gridColumns, gridRows, 1);
    }

    public static FlowPathTracerBuilder builder() {
        return new FlowPathTracerBuilder();
    }

    public List<Geometry> traceLines() {
        GeometryFactory factory = new GeometryFactory();
        List<Geometry> lines = new ArrayList<>();
        // Only the first line that is closed ends halfway into the next cell
        boolean started = false;
        // Each start cell follows its flow path until it reaches a non-stream or visited cell or a
        // cell with no direction; a line is recorded when the next cell is already visited or is an
        // unvisited stream cell with no direction.
        for (int pos = 0, cell, x, y, nextCell; pos < unvisited.length; pos++) {
            List<Coordinate> points = new ArrayList<>();
            cell = pos;
            // The start cell's own direction picks its first neighbour. A result of -1 (no
            // direction) stops the loop before it runs.
            nextCell = nextCell(cell);
            // The walk stops at the first cell that is not an unvisited stream cell, or that has
            // no direction.
            while (unvisited[cell] == 1 && nextCell != -1) {
                x = cell % columns;
                // Cell centre from the padded column. With originX 100, cellWidth 10 and x = 3,
                // the centre is 100 + 30 + 5 = 135. The same scheme applies to rows with originY
                // and cellHeight.
                double dx = originX + x * cellWidth + cellWidth / 2;
                y = cell / columns;
                double dy = originY + y * cellHeight + cellHeight / 2;
                double dz = elevations[cell];
                points.add(new Coordinate(dx, dy, dz));
                // Clearing the cell before moving on keeps any later start cell from retracing
                // this segment, and lets later walks see it as a place where paths meet.
                unvisited[cell] = 0;
                // The next cell reads 0 when it was already traced, is not a stream cell, or is
                // border. In each case the current line ends here.
                if (unvisited[nextCell] == 0) {
                    // Only the first line that ends this way, in the whole trace, gets a final
                    // point half a step toward the next cell, using the current cell's elevation.
                    // Every later line steps fully to the next cell's centre and takes that cell's
                    // elevation, so it joins the path it meets.
                    if (!started) {
                        dx = dx + offsetX(cell) / 2;
                        dy = dy + offsetY(cell) / 2;
                        dz = elevations[cell];
                        points.add(new Coordinate(dx, dy, dz));
                        started = true;
                        lines.add(factory.createLineString(points.toArray(Coordinate[]::new)));
                    } else {
                        dx = dx + offsetX(cell);
                        dy = dy + offsetY(cell);
                        dz = elevations[nextCell];
                        points.add(new Coordinate(dx, dy, dz));
                        lines.add(factory.createLineString(points.toArray(Coordinate[]::new)));
                    }
                }
                // After a line is recorded the walk still advances. The next cell reads 0, so the
                // loop condition fails and no point is added twice.
                cell = nextCell;
                nextCell = nextCell(cell);
            }
            // This branch is reached only when the walk ends on an unvisited stream cell, which
            // means that cell has no direction. It becomes the line's last point and stays marked
            // 1. A start cell that was not walked at all leaves points empty, and nothing is
            // recorded.
            if (!points.isEmpty() && unvisited[cell] == 1) {
                x = cell % columns;
                y = cell / columns;
                points.add(new Coordinate(originX + x * cellWidth + cellWidth / 2,
                    originY + y * cellHeight + cellHeight / 2, elevations[cell]));
                lines.add(factory.createLineString(points.toArray(Coordinate[]::new)));
            }

        }
        return lines;
    }

    /**
     * Maps a direction code to the padded index of the neighbour. Code 1 is the next column, 3 the
     * previous row, 5 the previous column and 7 the next row; the even codes are the diagonals
     * between them. Any other code gives -1.
     */
    private int nextCell(int pos) {
        return switch (flowDirections[pos]) {
            case 1:
                yield pos + 1;

            case 2:
                yield pos - columns + 1;

            case 3:
                yield pos - columns;

            case 4:
                yield pos - columns - 1;

            case 5:
                yield pos - 1;

            case 6:
                yield pos + columns - 1;

            case 7:
                yield pos + columns;

            case 8:
                yield pos + columns + 1;

            default:
                yield -1;
        };
    }

    /**
     * Matches the column change in nextCell: codes 1, 2 and 8 move one column forward
     * (+cellWidth), codes 4, 5 and 6 one column back, and codes 3 and 7 stay in the same column.
     */
    private double offsetX(int cell) {
        return switch (flowDirections[cell]) {
            case 1, 2, 8:
                yield cellWidth;

            case 4, 5, 6:
                yield -cellWidth;

            default:
                yield 0d;
        };
    }

    /**
     * Matches the row change in nextCell: codes 2, 3 and 4 move to the previous row (-cellHeight),
     * and codes 6, 7 and 8 to the next row. This agrees with y = originY + row * cellHeight.
     */
    private double offsetY(int cell) {
        return switch (flowDirections[cell]) {
            case 2, 3, 4:
                yield -1 * cellHeight;

            case 6, 7, 8:
                yield cellHeight;

            default:
                yield 0d;
        };
    }

}
