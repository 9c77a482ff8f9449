package hms.map.layer.tile;

import hec.map.LocalRect;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hms.map.layer.raster.RasterBuffer;

import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Grid of integer cell indices covering bounds, stored as one record in a shared cache file. The
 * record's position is fixed by level and offset, and -1 marks an empty cell.
 */
public class Tile {

    private static Logger logger = Logger.getLogger(Tile.class.getName());

    private int[][] cells;
    private final WorldRect bounds;
    private double cellWidth, cellHeight;
    private double originX, originY;
    private LocalRect extent;
    private int level;
    private int offset;
    private String filePath;

    private LocalRect clipRect = new LocalRect();

    /**
     * The lock belongs to this instance, so it orders reads and writes of this tile's record only.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private boolean loaded = false;

    private Geometry geometry = null;

    private int maxValue = 0;

    Tile(final WorldRect bounds, final LocalRect extent, int level, int offset, String filePath) {
        this.extent = extent;
        // One more row and column than the extent's height and width. This matches the grid size
        // save writes and load checks.
        this.allocateCells(extent.height() + 1, extent.width() + 1);
        this.bounds = bounds;
        this.level = level;
        this.offset = offset;
        this.filePath = filePath;

        updateScale();
    }

    private void allocateCells(int rows, int cols) {
        this.cells = new int[rows][cols];
        for (int r = 0; r < cells.length; ++r) {
            int[] row = cells[r];
            for (int c = 0; c < row.length; ++c) {
                // -1 is the empty marker. valueAt returns it as-is, and inferCell counts only
                // values above 0 as populated.
                row[c] = -1;
            }
        }
    }

    private void updateScale() {
        // Cell size is the world size divided by the extent size. The origin is the centre of the
        // top-left cell: bounds 0..100 wide with width 10 gives cellWidth 10 and originX 5.
        this.cellWidth = this.bounds.width() / extent.width();
        this.cellHeight = this.bounds.height() / extent.height();
        this.originX = bounds.w + (cellWidth / 2.0);
        this.originY = bounds.n - (cellHeight / 2.0);
    }

    public WorldRect getBounds() {
        return this.bounds;
    }

    /**
     * Sets the integer cell data value for the cell index <code>row, column</code>.
     *
     * @param columnValue The integer cell value.
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     */
    public void setValue(int columnValue, int row, int col) {
        cells[row][col] = columnValue;
        // maxValue only grows; neither setValue nor load resets it.
        if (maxValue < cells[row][col]) {
            maxValue = cells[row][col];
        }
    }

    public double columnToX(int column) {
        // Returns the cell centre, not its west edge.
        return column * this.cellWidth + this.originX;
    }

    public double rowToY(int row) {
        return this.originY - (row * this.cellHeight);
    }

    public int xToColumn(double xUtm) {
        // The cast truncates toward zero, so a point less than one cell west of bounds.w also maps
        // to column 0.
        return (int) ((xUtm - this.bounds.w) / this.cellWidth);
    }

    public int yToRow(double yUtm) {
        return (int) ((this.bounds.n - yUtm) / this.cellHeight);
    }

    public int getWidth() {
        return this.extent.width();
    }

    public int getHeight() {
        return this.extent.height();
    }

    /**
     * Paints this <code>Tile</code> into the given raster.
     *
     * @param b The <code>WritableRaster</code> into which to draw this tile.
     * @param extent The <code>LocalRect</code> defining the extent of the <code>WritalbeRaster</code>
     * @param rasterBuffer The <code>RasterBuffer</code> containing color and cell index information for painting.
     */
    void paint(WritableRaster b, LocalRect extent, RasterBuffer rasterBuffer) throws IOException {
        // Hidden or never-loaded tiles draw nothing.
        if (!this.loaded) {
            return;
        }

        if (null == cells) {
            return;
        }

        paintCells(b, extent, rasterBuffer);
    }

    void loadIfVisible(LocalRect renderedArea) throws IOException {
        // hide clears loaded, so a tile that comes back into view is read from the file again.
        if (!this.extent.intersects(renderedArea)) {
            this.hide();
        } else {
            // The clip is updated before loading so the next paint uses the currently visible
            // part.
            this.computeClip(renderedArea);
            if (!loaded) {
                this.load(level, offset);
            }
        }
    }

    /**
     * Retrieves a simulation value for a cell under the specified location.
     *
     * @param worldPt A <code>WorldPt</code> representing a spatial location within this tile.
     * @return The integer value for this tile's cell which contains the given location. Returns -1 if the location is
     * not within this tile.
     */
    public int valueAt(WorldPt worldPt) {
        int column = xToColumn(worldPt.e);
        int row = yToRow(worldPt.n);
        if (row < 0 || row >= this.cells.length || column < 0 || column >= this.cells[0].length) {
            return -1;
        }
        int value = this.cells[row][column];
        // Only interior cells are inferred because inferCell reads all eight neighbours. Border
        // cells keep -1.
        if (value == -1 && row > 0 && row < this.cells.length - 1 && column > 0 && column < this.cells[0].length - 1) {
            value = this.inferCell(row, column);
        }
        return value;
    }

    /**
     * Returns the value of the last populated neighbour in scan order, with south-west checked
     * last, not a majority value. A neighbour holding 0 counts as empty.
     */
    private int inferCell(int row, int col) {
        int value = -1;
        int count = 0;

        if (cells[row + 1][col] > 0) {  // south
            value = cells[row + 1][col];
            count++;
        }
        if (cells[row + 1][col + 1] > 0) { // south east
            value = cells[row + 1][col + 1];
            count++;
        }
        if (cells[row][col + 1] > 0) {  // east
            value = cells[row][col + 1];
            count++;
        }
        if (cells[row - 1][col + 1] > 0) {  // north east
            value = cells[row - 1][col + 1];
            count++;
        }
        if (cells[row - 1][col] > 0) {  // north
            value = cells[row - 1][col];
            count++;
        }
        if (cells[row - 1][col - 1] > 0) { // north west
            value = cells[row - 1][col - 1];
            count++;
        }
        if (cells[row][col - 1] > 0) {  // west
            value = cells[row][col - 1];
            count++;
        }
        if (cells[row + 1][col - 1] > 0) { // south west
            value = cells[row + 1][col - 1];
            count++;
        }

        // Only infer a value when most of the neighbours are populated.
        if (count < 6) {
            value = -1;
        }
        return value;
    }

    /**
     * Paints clipped region of this tile into the given raster.
     *
     * @param b The <code>WritableRaster</code> onto which the clipped region is drawn.
     * @param extent The <code>LocalRect</code> defining the extent of the <code>WritalbeRaster</code>
     * @param rasterBuffer The <code>RasterBuffer</code> containing color and cell index information for painting.
     */
    private void paintCells(final WritableRaster b, final LocalRect extent, final RasterBuffer rasterBuffer) {
        int[] pixel = new int[4];
        int previousIdx = -1;
        // x and y are raster coordinates: the clipped cell position minus the raster extent's
        // origin.
        int y = clipRect.t - extent.t;
        int x;
        final int tileXOffset = clipRect.l - extent.l;
        // Stops at the clip bottom or the last cell row, whichever comes first, so a clip larger
        // than the grid cannot index past it.
        for (int top = this.clipRect.t; top <= this.clipRect.b && top - this.extent.t < this.cells.length; ++top) {
            x = tileXOffset;
            for (int l = this.clipRect.l; l <= this.clipRect.r && l - this.extent.l < this.cells[0].length; ++l) {
                int idx = this.cells[top - this.extent.t][l - this.extent.l];
                // The colour is looked up only when the index changes, so runs of equal indices
                // reuse pixel. previousIdx carries across rows.
                if (previousIdx != idx) {
                    int color = rasterBuffer.colorAt(idx);
                    // The colour is packed ARGB and pixel is ordered R, G, B, A for setPixel.
                    // Example: 0x80FF0000 gives {255, 0, 0, 128}.
                    pixel[0] = (color >> 16) & 0xFF;
                    pixel[1] = (color >> 8) & 0xFF;
                    pixel[2] = color & 0xFF;
                    pixel[3] = (color >> 24) & 0xFF;
                }
                previousIdx = idx;
                b.setPixel(x, y, pixel);
                ++x;

            }
            ++y;
        }
    }

    /**
     * Sets the clip rectangle of this component to the intersection of the given rectangle and this
     * <code>Tile</code>'s extent.
     *
     * @param extent The desired extent to clip.
     */
    private void computeClip(LocalRect extent) {
        // Intersection of two inclusive rectangles. It assumes they overlap, which loadIfVisible
        // checks first.
        if (extent.l > this.extent.l) {
            this.clipRect.l = extent.l;
        } else {
            this.clipRect.l = this.extent.l;
        }

        if (extent.t > this.extent.t) {
            this.clipRect.t = extent.t;
        } else {
            this.clipRect.t = this.extent.t;
        }

        if (extent.r < this.extent.r) {
            this.clipRect.r = extent.r;
        } else {
            this.clipRect.r = this.extent.r;
        }

        if (extent.b < this.extent.b) {
            this.clipRect.b = extent.b;
        } else {
            this.clipRect.b = this.extent.b;
        }
    }

    void save() {
        // Writes bounds as w, n, e, s, then the four extent ints, then all cells row by row at
        // this tile's record position. I/O failures are logged, not thrown.
        lock.writeLock().lock();
        try (RandomAccessFile outputFile = new RandomAccessFile(filePath, "rw")) {
            // load reads the record length from the file's first long rather than from this grid.
            // Every tile in the file must therefore have the same grid size, or record positions
            // shift.
            long size = ResultsTileCache.fileLength(extent.height() + 1, extent.width() + 1);
            try (FileChannel channel = outputFile.getChannel()) {
                long pos = dataOffset(size);
                channel.position(pos);
                ByteBuffer buf = ByteBuffer.allocate((int) size);
                // 4 doubles:
                buf.putDouble(bounds.w);
                buf.putDouble(bounds.n);
                buf.putDouble(bounds.e);
                buf.putDouble(bounds.s);
                // 4 ints:
                buf.putInt(extent.l);
                buf.putInt(extent.t);
                buf.putInt(extent.r);
                buf.putInt(extent.b);
                // Cells
                for (int row = 0; row < cells.length; ++row) {
                    for (int col = 0; col < cells[row].length; ++col) {
                        buf.putInt(cells[row][col]);
                    }
                }
                buf.flip();
                while (buf.hasRemaining()) {
                    channel.write(buf);
                }
                // Content and metadata reach the device before the write lock is released.
                channel.force(true);
            }

        } catch (IOException ex) {
            Logger.getLogger(Tile.class.getName()).log(Level.SEVERE, "Unable to save tile.", ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Records are stored level by level with 4^l records on level l, then by offset within the
     * level. With header H and record length L, level 2 offset 3 starts at H + L*(1 + 4) + 3L = H
     * + 8L.
     */
    private long dataOffset(long fileLength) {
        long offset = ResultsTileCache.headerSize();
        for (int l = 0; l < this.level; ++l) {
            // Math.pow yields a double; the compound assignment converts the sum back to long.
            offset += fileLength * Math.pow(4, l);
        }
        return offset + (fileLength * this.offset);
    }

    void load(int level, int offset) throws IOException {
        lock.readLock().lock();
        try (RandomAccessFile input = new RandomAccessFile(filePath, "r");) {
            // level and offset are assigned first because dataOffset reads the fields, not the
            // arguments.
            this.level = level;
            this.offset = offset;
            // The file begins with the record length shared by all tiles.
            long size = input.readLong();
            try (FileChannel channel = input.getChannel()) {
                long pos = dataOffset(size);
                channel.position(pos);
                ByteBuffer buf = ByteBuffer.allocate((int) size);
                channel.read(buf);
                // reset the position in the byte array
                buf.flip();
                // 4 doubles:
                bounds.w = buf.getDouble();
                bounds.n = buf.getDouble();
                bounds.e = buf.getDouble();
                bounds.s = buf.getDouble();
                // 4 ints:
                extent.l = buf.getInt();
                extent.t = buf.getInt();
                extent.r = buf.getInt();
                extent.b = buf.getInt();
                // Cells

                if (this.cells == null || this.cells.length != this.extent.height() + 1 || this.cells[0].length != this.extent.width() + 1) {
                    this.allocateCells(this.extent.height() + 1, extent.width() + 1);
                }
                for (int row = 0; row < this.cells.length; ++row) {
                    for (int col = 0; col < this.cells[row].length; ++col) {
                        this.cells[row][col] = buf.getInt();
                        if (maxValue < this.cells[row][col]) {
                            maxValue = this.cells[row][col];
                        }
                    }
                }

                // Recomputed because bounds and extent were just replaced from the file.
                this.updateScale();
                this.setLoaded(true);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Tells this <code>Tile</code> to suspend rendering, but retain its currently loaded cell structure.
     */
    void hide() {
        this.loaded = false;
    }

    /**
     * Sets whether this tile is loaded and ready to rasterizing.
     *
     * @param loaded Indicates whether the tile is ready for rendering.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Provides this <code>Tile</code>'s extent.
     *
     * @return The <code>LocalRect</code> defining the extent of this <code>Tile</code>.
     */
    public LocalRect getExtent() {
        return this.extent;
    }

    /**
     * The rectangle is built once from the bounds at the first call and then cached; a later load
     * does not rebuild it. The ring has five points with the last equal to the first, closed as
     * JTS requires.
     */
    public Geometry getGeometry() {
        if (null == geometry) {
            Coordinate[] coordinates = new Coordinate[5];
            coordinates[0] = new Coordinate(bounds.e, bounds.n);
            coordinates[1] = new Coordinate(bounds.w, bounds.n);
            coordinates[2] = new Coordinate(bounds.w, bounds.s);
            coordinates[3] = new Coordinate(bounds.e, bounds.s);
            coordinates[4] = new Coordinate(bounds.e, bounds.n);
            geometry = new GeometryFactory().createPolygon(coordinates);
        }
        return geometry;
    }
}
