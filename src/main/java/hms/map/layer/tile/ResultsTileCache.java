/*
 * Keeps a pyramid of five result tile levels backed by one file and draws the level suited to the
 * current map view. `reset` rebuilds the grid, writes the header via `save` and fills every level
 * from a `BasinTileIndex`; `load` instead reads the extent back from an existing file.
 * `requestTiles` queues a view for the `TileLoader` thread, which calls `loadView` to pick a
 * level, clip it, size the raster and load visible tiles; `draw` then paints that level. The lock
 * serializes `reset`, `loadView` and `draw`, and the cancelled flag lets a newer request cut short
 * a running load.
 */
package hms.map.layer.tile;

import hec.map.LocalRect;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.map.view.MapView;
import hms.map.layer.raster.RasterBuffer;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.util.FileUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResultsTileCache {

    /**
     * Key into `levels` of the level being drawn, chosen by `levelFor` in `loadView`.
     */
    private int activeLevel = 0;
    private final Map<Integer, TileLevel> levels = new HashMap<>();
    /**
     * Cells per tile, and below them the size of one cell at level 0, all set by `computeGrid`.
     */
    private int gridRows;
    private int gridCols;
    private double cellHeight;
    private double cellWidth;
    private WorldRect extent;
    private ClippedImage raster;
    private MapView viewport;
    private final String path;
    private final Lock lock = new ReentrantLock();
    /**
     * Bytes for one tile as given by `fileLength`; also the first long of the header.
     */
    private long fileSize;
    private final TileLoader loader = new TileLoader(this);
    private Thread loaderThread;
    /**
     * Hand-off from `requestTiles` to the loader thread; it is cleared before each add so only the
     * newest view waits.
     */
    final BlockingQueue<MapView> pendingViews = new LinkedBlockingQueue<>();

    /**
     * Set by `requestTiles` so an in-progress `loadView` skips its remaining steps and `draw`
     * returns null; cleared when `loadView` starts.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private long cellCount;

    public ResultsTileCache(String path) {
        this.path = path;
    }

    /**
     * Returns 0 when the file cannot be opened or is too short; the stored long is narrowed to
     * int.
     */
    public static int readCellCount(String filePath) {
        try (RandomAccessFile ras = new RandomAccessFile(filePath, "r"); FileChannel channel = ras.getChannel()) {
            // The last long of the header is the index's cell count, written in save.
            channel.position(headerSize() - 8);
            ByteBuffer buf = ByteBuffer.allocate(8);
            channel.read(buf);
            buf.flip();
            return (int) buf.getLong();
        } catch (IOException | BufferUnderflowException | BufferOverflowException ex) {
            Logger.getLogger(ResultsTileCache.class.getName()).log(Level.SEVERE, "Unable to initialize spatial results tiles.", ex);
        }
        return 0;
    }

    public boolean load() {
        try (RandomAccessFile ras = new RandomAccessFile(path, "r")) {
            try (FileChannel channel = ras.getChannel()) {
                // Skips the leading tile-size long; the four extent doubles start at byte 8, in
                // the order `save` writes them.
                channel.position(Long.BYTES);
                ByteBuffer buf = ByteBuffer.allocate(4 * Double.BYTES);
                channel.read(buf);
                buf.flip();
                extent = new WorldRect();

                // west, north, east, south
                extent.w = buf.getDouble();
                extent.n = buf.getDouble();
                extent.e = buf.getDouble();
                extent.s = buf.getDouble();
            }

            // The grid is not stored but derived again from the extent, so the same extent gives
            // the same grid that was saved.
            computeGrid();

            // Levels already present, from `reset` or an earlier `load`, are kept; new ones have
            // no tiles until `loadTiles` creates them.
            if (!levels.containsKey(activeLevel)) {
                for (int i = 0; i < 5; ++i) {
                    TileLevel tileLevel = new TileLevel(i, extent, gridRows, gridCols, path);
                    levels.put(i, tileLevel);
                }
            }

            return true;
        } catch (IOException ex) {
            Logger.getLogger(ResultsTileCache.class.getName()).log(Level.SEVERE, "Unable to initialize spatial results tiles.", ex);
        }
        return false;
    }

    static long headerSize() {
        // 8 + 32 + 8 = 48 bytes.
        return Long.BYTES + /* extents (4 doubles) */ 4 * Double.BYTES + /* cell count */ Long.BYTES;
    }

    public void reset(BasinTileIndex tileIndex, WorldRect extent) {
        // The lock is held until all five levels are filled, so `draw` and `loadView` wait for the
        // whole rebuilt pyramid.
        lock.lock();
        this.extent = extent;
        cellCount = tileIndex.getCellCount();
        computeGrid();

        for (int i = 0; i < 5; ++i) {
            TileLevel tileLevel = new TileLevel(i, this.extent, gridRows, gridCols, path);
            levels.put(i, tileLevel);
        }

        try {
            // `save` runs first because it sizes the file for all five levels before the tiles are
            // filled.
            save();
            for (int i = 0; i < 5; ++i) {
                loadLevel(i, tileIndex);
            }
        } finally {
            lock.unlock();
        }
    }

    private void computeGrid() {
        // cells per tile, split into rows and columns following the extent's aspect ratio
        final int targetCells = 180000;
        // For an extent 2000 wide by 1000 high: sqrt(180000 * 0.5) gives 300 rows, 180000 / 300
        // gives 600 columns (integer division before the round), and both cell sizes come to about
        // 3.33.
        gridRows = (int) Math.round(Math.sqrt(targetCells * extent.height() / extent.width()));
        gridCols = Math.round(targetCells / gridRows);
        cellHeight = extent.height() / gridRows;
        cellWidth = extent.width() / gridCols;
        fileSize = fileLength(gridRows, gridCols);
    }

    static long fileLength(int gridRows, int gridCols) {
        final int numberOfExtentBoundingValues = 4;
        final int numberOfExtentValues = numberOfExtentBoundingValues * Double.BYTES;
        final int numberOfDoublesInFooter = 2;
        final int footerLength = numberOfDoublesInFooter * Long.BYTES;
        // Product taken in long; a 300 by 600 grid gives 720000 cell bytes + 32 + 16 = 720048.
        return (long) gridRows * gridCols * Integer.BYTES + numberOfExtentValues + footerLength;
    }

    void save() {
        try (RandomAccessFile ras = new RandomAccessFile(path, "rw")) {
            final int numberOfAnimationBins = 5;
            ras.setLength(computeFileSize(fileSize, numberOfAnimationBins));
            // Header layout: tile size, west, north, east, south, cell count; 48 bytes, matching
            // `headerSize`.
            ras.writeLong(fileSize);
            ras.writeDouble(extent.w);
            ras.writeDouble(extent.n);
            ras.writeDouble(extent.e);
            ras.writeDouble(extent.s);
            ras.writeLong(cellCount);
        } catch (IOException ex) {
            Logger.getLogger(Tile.class.getName()).log(Level.SEVERE, "Unable to save tile.", ex);
        }
    }

    private static long computeFileSize(long tileSize, int numberOfAnimations) {
        // Need to add space for each resolution level of the pyramid
        long fileLength = headerSize();
        for (int i = 0; i < numberOfAnimations; i++) {
            // Level i holds 4^i tiles, so five levels hold 1 + 4 + 16 + 64 + 256 = 341 tiles; at
            // 720048 bytes per tile the file is 245536416 bytes.
            long tileCount = (long) Math.pow(4, i);
            fileLength += tileSize * tileCount;
        }

        return fileLength;
    }

    /**
     * Returns the cache's own reused raster after painting the active level into it, or null while
     * a load is cancelled or no part of the view overlaps the extent.
     */
    public ClippedImage draw(RasterBuffer rb) {
        lock.lock();
        try {
            if (cancelled.get() || raster == null) {
                return null;
            }

            TileLevel level = levels.get(activeLevel);
            level.drawTiles(raster.getRaster(), rb);
            return raster;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does nothing while a raster exists and the view matches the last loaded one; throws
     * `TileException` when the cache file is absent.
     */
    public void requestTiles(final MapView view) throws TileException {
        if (raster == null || viewport == null || !viewport.isSameView(view)) {
            if (!Files.exists(Paths.get(path))) { // Tile cache missing, need to direct user to preprocess
                throw new TileException("Unable to draw spatial results because tile data not preprocessed.");
            }
            // A new thread is started when none exists or the previous one has ended, for example
            // after `stop`.
            if (loaderThread == null || !loaderThread.isAlive()) {
                loaderThread = new Thread(loader, "Animation Tile Loader");
                loaderThread.start();
            }

            pendingViews.clear();
            // Setting the flag before the add makes any load already running stop at its next
            // check, while the loader clears the flag again when it starts this view.
            cancelled.set(true);
            pendingViews.add(view);
        }
    }

    public int valueAt(WorldPt pt) {
        // Reads without the lock; -1 when no tile of the active level contains the point.
        return levels.get(activeLevel).valueAt(pt);
    }

    void loadView(final MapView view) {
        // If the view is the same, then no need to reload/draw tiles
        if (raster == null || viewport == null || !viewport.isSameView(view)) {
            try {
                lock.lock();
                // Only a request arriving after this point cancels the load; each later step
                // checks the flag.
                cancelled.set(false);
                viewport = new MapView(view);
                // `activeLevel` and `viewport` are updated even when the load is then cancelled.
                activeLevel = levelFor(viewport.getWorldRect());

                if (!cancelled.get()) {
                    invalidateOtherLevels();
                }

                TileLevel level = levels.get(activeLevel);

                if (!cancelled.get()) {
                    // `clipTo` must come before `updateRaster` and `loadTiles`, which both read
                    // the clip it stores.
                    level.clipTo(viewport.getWorldRect());
                }

                if (!cancelled.get()) {
                    updateRaster(level);
                }
                if (!cancelled.get()) {
                    level.loadTiles();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    private void updateRaster(TileLevel level) {
        // Null when the view lies wholly off the extent; the raster is then dropped so `draw`
        // returns null.
        WorldRect intersectingRect = viewport.getWorldRect().getIntersection(extent);
        if (intersectingRect == null) {
            raster = null;
            return;
        }

        LocalRect clip = level.getClipRect();

        if (raster == null || raster.getWidth() != clip.width() || raster.getHeight() != clip.height()) {
            raster = new ClippedImage(clip.width() + 1, clip.height() + 1, BufferedImage.TYPE_INT_ARGB);
        }

        // Records where the visible part of the extent falls in the view's pixels, from its
        // west-north corner to its east-south corner.
        raster.setRect(
                viewport.e2x(intersectingRect.w),
                viewport.n2y(intersectingRect.n),
                viewport.e2x(intersectingRect.e),
                viewport.n2y(intersectingRect.s));
    }

    private void invalidateOtherLevels() {
        levels.keySet().forEach((level) -> {
            if (level != activeLevel) {
                // Calls hide on each tile of every level except the active one.
                levels.get(level).unload();
            }
        });
    }

    private void loadLevel(int i, BasinTileIndex tileIndex) {
        TileLevel level = levels.get(i);
        level.createTiles(tileIndex);
    }

    /**
     * @param rect WorldRect of a map view
     * @return the "best level" of pyramid for a set of tiles to cover view
     */
    private int levelFor(WorldRect rect) {
        // Counts the level-0 cells across the view; each deeper level quadruples that number.
        int startingNumberOfTiles = (int) (rect.width() / cellWidth) * (int) (rect.height() / cellHeight);

        final int tilesPerMegabyte = 1000000;

        int i = 1;
        // A view 100 by 50 cells wide gives 5000; at i = 4 the product is 1280000, over 1000000,
        // so level 3 is chosen. The result never exceeds `levels.size() - 1` and is 0 when even 4
        // times the count is too many.
        while (i < levels.size() && startingNumberOfTiles * Math.pow(4, i) <= tilesPerMegabyte) {
            ++i;
        }

        return i - 1;
    }

    public static String cacheDirectory(BasinModel2 model) {
        return cachePath(model, "tilecache");
    }

    public static String cachePath(BasinModel2 model, String extension) {
        String modelPath = model.getFilename();

        String currentName = FileUtil.getFileName(modelPath);
        // Replaces every occurrence of the model's file name in its path with the given string,
        // then resolves the result against the data directory.
        String tileCachePath = modelPath.replace(currentName, extension);
        return FileUtil.resolve(DataUtil.getDataDir(), tileCachePath);
    }

    public boolean isFor(String path) {
        return this.path.equals(path);
    }

    public void stop() {
        loader.stop();
        // The old thread ends after it takes the pill, and the null reference lets the next
        // `requestTiles` start a fresh thread.
        loaderThread = null;
    }
}
