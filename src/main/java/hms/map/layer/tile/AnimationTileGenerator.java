/*
 * Decides whether a basin's animation tiles must be built and, if so, builds them away from the
 * event thread. ensureTiles reuses the cache directory when its stored cell count equals the size
 * of a fresh BasinTileIndex. Otherwise it asks the user and starts a thread that runs
 * generateTiles. That method indexes the basin, fills a ResultsTileCache over the basin extent and
 * reports the outcome to the callback.
 */
package hms.map.layer.tile;

import hms.Hms;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;

import java.nio.file.Paths;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

public class AnimationTileGenerator {

    private BasinModel2 basin;
    private String outputPath;

    public AnimationTileGenerator(BasinModel2 basin, String outputPath) {
        this.basin = basin;
        this.outputPath = outputPath;
    }

    private boolean generateTiles() {
        // The progress dialog is shown only when a main frame exists, but it is created and
        // disposed either way.
        boolean isGui = null != Hms.hmsFrame();
        final ProgressDialog progressDialog = new ProgressDialog();
        if (isGui) {
            progressDialog.setTitle("Processing animation tiles");
            progressDialog.setMessage("Processing tiles for animation. This may take a few minutes, depending on the size of the basin");
            progressDialog.setLocationRelativeTo(Hms.hmsFrame());
            progressDialog.setVisible(true);
        }

        BasinTileIndex index = new BasinTileIndex(basin);
        if (index.hasElements()) {
            ResultsTileCache tiles = new ResultsTileCache(outputPath);
            // The extent is asked for in the basin's own coordinate system, so computeEnvelope
            // transforms from that system to itself.
            tiles.reset(index, index.getWorldRect(basin.getSpatialProperties().getCoordinateSystem()));
            tiles.stop();
        }
        progressDialog.dispose();
        // False when no subbasin yielded a tile layer, in which case no tiles were written.
        return index.hasElements();
    }

    public static void deleteTiles() {
        final String CACHE_DIR = ResultsTileCache.cacheDirectory(ProjectDataRegistry.getBasinRecord().getBasinModel());
        Paths.get(CACHE_DIR).toFile().delete();
    }

    /**
     * This routine shows a dialog and needs to run on the EDT.
     */
    public static void ensureTiles(Consumer<Boolean> callback) {
        if (ProjectDataRegistry.getBasinRecord() == null) {
            // Without a basin record the callback is never called, which is also what happens when
            // the user cancels the dialog below.
            return;
        }

        BasinModel2 basin = ProjectDataRegistry.getBasinRecord().getBasinModel();
        final String CACHE_DIR = ResultsTileCache.cacheDirectory(basin);
        if (Paths.get(CACHE_DIR).toFile().exists()
                && ResultsTileCache.readCellCount(CACHE_DIR) == new BasinTileIndex(basin).getSize()) {
            callback.accept(true);
            return;
        }

        String msg = "Animation tiles are required to use the animation tool.\n"
                + "Generating tiles may take a few minutes, but will\n"
                + "only need to be performed once for a Basin Model.\n\n"
                + "Do you want to process animation tiles?";

        if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(Hms.hmsFrame(),
                msg, "Process Animation Tiles", JOptionPane.OK_CANCEL_OPTION)) {
            return;
        }

        AnimationTileGenerator renderer = new AnimationTileGenerator(basin, CACHE_DIR);
            new Thread(() -> {
                // On this path the callback runs on the worker thread, not on the event thread as
                // on the reuse path above.
                callback.accept(renderer.generateTiles());
            }, "Tile Processor").start();

    }
}
