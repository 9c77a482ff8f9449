package hms.map.paint;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Background task that paints the items of a MapCanvas into their image layers.
 */
class BackgroundPaintTask implements Runnable {
	/**
	 * Only generation, items and repaintPending are read from painter, while paintingImage,
	 * getMaxDelay and latch come from canvas; the two may be the same object or different ones.
	 */
	private final MapCanvas painter;
    int generation;
    List<PaintItem> items;
    Map<PaintItem, ImageLayer> images;
    /**
     * Set when assertions are disabled for MapCanvas, so the missing-layer check either throws or
     * only logs, depending on that class's assertion status.
     */
    private static final boolean assertionsOff = !MapCanvas.class.desiredAssertionStatus();
    final MapCanvas canvas;

    public BackgroundPaintTask(MapCanvas canvas, MapCanvas painter) {
    	this.canvas = canvas;
        this.painter = painter;
        // Snapshot of the generation at construction, used to tag every event fired by this task
        // even after painter.generation has moved on.
        generation = painter.generation;
        items = new ArrayList<PaintItem>(painter.items.size());
        images = new HashMap<PaintItem, ImageLayer>();

        // Skip any items we don't have an image object for.
        for (PaintItem item : painter.items) {
            // Image layers are keyed by getName(), so two items with the same name share one
            // layer and one map entry.
            ImageLayer image = painter.layerImages.get(item.getName());
            if (image != null) {
                items.add(item);
                images.put(item, image);
            } else {
                // With assertions on, a single item without a layer aborts construction; with them
                // off it is dropped and only logged.
                if (assertionsOff == false)
                    throw new java.lang.AssertionError("Unexpected missing image layer object during background paint for " + item.getName());
                java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.INFO, "Unexpected missing image layer object during background paint for " + item.getName());
            }
        }
    }

    @Override
	public void run() {
        // Every run fires "backgroundpaintstarted" and, from the finally block,
        // "backgroundpaintfinished", even when nothing is painted.
        painter.listeners.firePropertyChange("backgroundpaintstarted", null, generation);

        if (!assertionsOff && items.size() != images.size())
            throw new AssertionError("size mismatch between paint components");

        BlitTask task = null;

        try {
            // Never set to false here, so the only way the loop stops early is the painter going
            // inactive.
            Boolean enough = true;
            Exception err = null;
            // Painted images waiting to be blitted
            ArrayDeque<BufferedImage> txq = new ArrayDeque<BufferedImage>();

            // Only process if >0 items
            if (painter.fullRepaint && items.size() > 0) {

                Thread taskTimer = null;

                // The timer blits the queue periodically only on a worker thread; on the event
                // dispatch thread there is no BlitTask and nothing in txq is flushed by a timer.
                if (!SwingUtilities.isEventDispatchThread()) {
                    task = new BlitTask(generation, painter, txq);

                    // Start a timer thread that invokes the BlitTask at a fixed interval (ms)
                    PaintTimer timer = new PaintTimer(painter, generation, task);
                    taskTimer = new Thread(timer, "PaintTimer - bitblt invoke every " + painter.getMinDelay() + " ms");
                    taskTimer.start();
                }

                for (int itemNum = 0; itemNum < items.size(); itemNum++) {
                    try {
                        PaintItem item = items.get(itemNum);
                        ImageLayer image = images.get(item);

                        // Invisible items and an inactive painter skip painting and the
                        // item-finished event, but still reach the interruption check below.
                        if (painter.isActive() && item.isVisible()) {
                            // Use the cached image, else render the item
                            if (image.isCached()) {
                                // add to the transmit queue so we can blit it
                                txq.add(image.getImage());
                            } else {
                                if (image.getImage() != null) {
                                    // Published on canvas while item.paint runs and cleared
                                    // afterwards; an exception from paint leaves it set, because
                                    // the catch is outside this block.
                                    canvas.cachedImage = image.getImage();

                                    Graphics imageGraphics = image.getImage().createGraphics();

                                    // Make sure the graphics is clipped to the image
                                    imageGraphics.setClip(new Rectangle(0, 0, image.getImage().getWidth(), image.getImage().getHeight()));

                                    try {
                                        item.paint(imageGraphics);
                                    } finally {
                                        imageGraphics.dispose();
                                    }

                                    canvas.cachedImage = null;

                                    // Queue the painted image for blitting
                                    txq.add(image.getImage());

                                    // A layer is marked cached only after a successful paint, so
                                    // later runs queue the stored image instead of repainting it.
                                    if (item.isCacheable()) {
                                        image.setCached(true);
                                    }
                                }
                            }

                            painter.listeners.firePropertyChange("backgroundpaintitemfinished", enough, item);
                        } else if (item.isVisible() == false)
                            ;

                        // Becoming inactive stops the loop at the next item and keeps
                        // repaintPending true, so a later paint picks the work up again.
                        if (painter.isActive() == false || enough == false) {
                            // Mark the canvas for repaint and report the interruption
                            painter.fullRepaint = true;

                            painter.listeners.firePropertyChange("backgroundpaintinterrupted", null, generation);
                            break;
                        }
                    } catch (Exception ex) {
                        // An exception in one item does not stop the loop; only the last one is
                        // kept and reported once after all items are processed.
                        err = ex;
                    }
                }

                // Something went wrong
                if (err != null) {
                    painter.listeners.firePropertyChange("backgroundpaintfailed", null, err);
                    java.util.logging.Logger.getLogger(this.getClass().getCanonicalName()).log(java.util.logging.Level.SEVERE, "Exception during paint", err);
                }
            }

            // Incremented even when nothing was painted; this ends the PaintTimer loop, whose
            // paintId no longer matches the generation.
            painter.generation++;

            // Signal the flush portion if running
            if (task != null)
                task.flushPending();

            if (painter.isActive()) {
                painter.fullRepaint = false;

                if (SwingUtilities.isEventDispatchThread()) {
                    painter.repaintComponent();
                } else {
                    // The generation after this task's increment; a change during the wait means
                    // another paint started.
                    int myGeneration = painter.generation;

                    // Wait until overlapping layers are done, the layer goes inactive or the generation changes
                    while (!painter.isReadyToPaint() && painter.isActive() && myGeneration == painter.generation) {
                        // Sleeps canvas's max delay between polls until overlapping layers are
                        // done; going inactive or a new generation also ends the wait.
                        Thread.sleep(canvas.getMaxDelay());
                    }

                    if (painter.isActive())
                        painter.repaintComponent();
                    else {
                        if (myGeneration != painter.generation) {
                            // Inactive and superseded by another generation: leave the repaint
                            // pending rather than repainting now.
                            painter.fullRepaint = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            painter.listeners.firePropertyChange("backgroundpaintfailed", null, ex);
        } finally {
            // Runs on every exit path, so anyone waiting on the latch is released even after a
            // failure.
            painter.listeners.firePropertyChange("backgroundpaintfinished", null, generation);

            // We're done painting - ready again!
            canvas.latch.countDown();
        }
    }
}
