/*
 * Builds and serves one level of the tile pyramid: level n splits the extent into 2^n by 2^n
 * tiles. Each tile holds the same `cellRows` by `cellCols` grid, so cells halve per side from one
 * level to the next. `createTiles` builds every tile and can fill and save it from a
 * `BasinTileIndex`. `clipTo` stores the view's rectangle in level-wide cell indices, which
 * `loadTiles` and `drawTiles` pass to every tile. `unload` hides all tiles, and `valueAt` finds
 * the tile holding a point.
 */
package hms.map.layer.tile;

import hec.map.LocalRect;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.map.layer.raster.RasterBuffer;

import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TileLevel {

    private static Logger logger = Logger.getLogger(TileLevel.class.getName());

    private final int level;
    private final int tilesPerSide;
    private final WorldRect extent;
    private final double tileWidth;
    private final double tileHeight;
    private final double cellWidth;
    private final double cellHeight;
    private final int tileRows;
    private final int tileCols;
    private final String path;
    // filled from a parallel stream, so it must be thread-safe
    private final Set<Tile> tiles = ConcurrentHashMap.newKeySet();
    /**
     * Inclusive level-wide cell indices set by `clipTo`; null until it first runs.
     */
    private LocalRect clipRect;

    TileLevel(int level, WorldRect extent, int cellRows, int cellCols, String path) {
        this.extent = extent;
        this.level = level;
        this.tilesPerSide = (int) Math.pow(2, level);
        this.tileWidth = extent.width() / tilesPerSide;
        this.tileHeight = extent.height() / tilesPerSide;
        this.tileRows = cellRows;
        this.tileCols = cellCols;
        // Extent 2000 wide, level 2 and 600 columns per tile give 2000 / 4 / 600 = 0.833 per cell.
        this.cellWidth = extent.width() / tilesPerSide / cellCols;
        this.cellHeight = extent.height() / tilesPerSide / cellRows;
        this.path = path;
    }

    void createTiles(BasinTileIndex state) {
        // Arrays hash by identity, so every pair stays distinct; the set only feeds the parallel
        // stream.
        Set<int[]> rowCols = new HashSet<>();

        for (int r = 0; r < tilesPerSide; ++r) {
            for (int c = 0; c < tilesPerSide; ++c) {
                rowCols.add(new int[]{r, c});
            }
        }

        rowCols.parallelStream().forEach((rowCol) -> {
            // Row r starts r tile heights below the north edge, since `cellHeight * tileRows`
            // equals `tileHeight`.
            double north = extent.n - cellHeight * rowCol[0] * tileRows;
            // Row-major: at level 2, row 1 column 3 is index 7.
            int index = rowCol[0] * tilesPerSide + rowCol[1];
            double west = extent.w + cellWidth * rowCol[1] * tileCols;
            WorldRect tileExtent = new WorldRect(new WorldPt(west, north), new WorldPt(west + tileWidth, north - tileHeight));
            // Inclusive cell range; with 600 columns per tile, tile column 1 spans cells 600 to
            // 1199.
            LocalRect tileRect = new LocalRect(rowCol[1] * tileCols, rowCol[0] * tileRows, (rowCol[1] + 1) * tileCols - 1, (rowCol[0] + 1) * tileRows - 1);
            Tile tile = new Tile(tileExtent, tileRect, level, index, path);
            loadTile(tile, state);
            tiles.add(tile);
        });
    }

    private void loadTile(Tile tile, BasinTileIndex state) {
        // With a null index the tile is only built, not marked loaded or saved; `loadTiles` relies
        // on this.
        if (state != null) {
            tile.setLoaded(true);
            state.processTile(tile);
            tile.save();
        }
    }

    void clipTo(WorldRect rect) {
        if (rect.intersects(extent)) {
            int totalRows = tileRows * tilesPerSide;
            int totalCols = tileCols * tilesPerSide;
            if (rect.contains(extent)) {
                clipRect = new LocalRect(0, 0, totalCols - 1, totalRows - 1);
                return;
            }

            computeClip(rect);
        } else {
            // No overlap leaves a one-cell rectangle at the origin.
            clipRect = new LocalRect(0, 0, 0, 0);
        }
    }

    private void computeClip(WorldRect rect) {
        int left = 0;
        int right = tileCols * tilesPerSide - 1;
        int upper = 0;
        int lower = tileRows * tilesPerSide - 1;

        // Edge offsets are rounded to whole cells; an edge 10 units inside with 2.5-unit cells
        // clips 4 cells, and a negative offset (the view reaching past that side) keeps the full
        // edge.
        int west = (int) Math.round((rect.w - extent.w) / cellWidth);
        int east = (int) Math.round((extent.e - rect.e) / cellWidth);
        int north = (int) Math.round((extent.n - rect.n) / cellHeight);
        int south = (int) Math.round((rect.s - extent.s) / cellHeight);

        if (west > 0) {
            left = west;
        }
        if (east > 0) {
            right = right - east;
        }
        if (north > 0) {
            upper = north;
        }
        if (south > 0) {
            lower = lower - south;
        }

        clipRect = new LocalRect(left, upper, right, lower);
    }

    LocalRect getClipRect() {
        return clipRect;
    }

    void drawTiles(WritableRaster raster, RasterBuffer rb) {
        // Tiles paint concurrently into the shared raster; a failed tile is logged and the others
        // still paint.
        tiles.parallelStream().forEach((tile) -> {
            try {
                tile.paint(raster, clipRect, rb);
            } catch (IOException ex) {
                Logger.getLogger(ResultsTileCache.class.getName()).log(Level.SEVERE, "Unable to draw tile for layer " + level + ". Need to preprocess the animation tiles.", ex);
            }
        });
    }

    void unload() {
        for (Tile tile : tiles) {
            tile.hide();
        }
    }

    void loadTiles() {
        // Tiles are built lazily when this level was not filled by `reset`, for example after
        // `load`.
        if (tiles.isEmpty()) {
            createTiles((BasinTileIndex)null);
        }

        tiles.parallelStream().forEach((tile) -> {
            try {
                tile.loadIfVisible(clipRect);
            } catch (IOException ex) {
                Logger.getLogger(ResultsTileCache.class.getName()).log(Level.SEVERE, "Unable to draw tile for layer " + level + ". Need to preprocess the animation tiles.", ex);
            }
        });
    }

    int valueAt(WorldPt pt) {
        for (Tile tile : tiles) {
            // The first tile whose bounds contain the point answers; -1 when none does.
            if (tile.getBounds().contains(pt)) {
                return tile.valueAt(pt);
            }
        }
        return -1;
    }

}
