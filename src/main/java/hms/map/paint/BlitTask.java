/*
 * Draws a paint layer's pending images onto a private buffer, copies that buffer to the layer, and
 * later shows the result in the Swing component. The constructor records the layer's generation
 * and makes a background-filled buffer the size of the layer image. flushPending drains the shared
 * queue under the task's lock. run is meant for the event dispatch thread; it does nothing once
 * the layer has moved to a newer generation.
 */
package hms.map.paint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class BlitTask implements Runnable {
    private static Logger logger = Logger.getLogger(BlitTask.class.getName());
    private final MapCanvas layer;
    private int version;
    private BufferedImage buffer = null;
    private ArrayDeque<BufferedImage> pendingImages;

    public BlitTask(int version, MapCanvas layer, ArrayDeque<BufferedImage> pendingImages) {
        super();
        this.layer = layer;
        // The generation is read from the layer itself; run compares it later so that a task from
        // an older render pass does nothing.
        this.version = this.layer.getGeneration();
        this.pendingImages = pendingImages;
        Graphics2D back = this.layer.createBackGraphics();
        try {
            // The buffer is compatible with the back graphics device and matches the layer image
            // size, so a later copy to position (0, 0) covers the whole image.
            buffer = back.getDeviceConfiguration()
                    .createCompatibleImage(this.layer.getImage().getWidth(), this.layer.getImage().getHeight());
        } finally {
            back.dispose();
        }
        Graphics2D g = buffer.createGraphics();
        try {
            Rectangle rect = new Rectangle(0, 0, buffer.getWidth(), buffer.getHeight());
            g.setClip(rect);
            g.setColor(this.layer.getBackground());
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        } finally {
            g.dispose();
        }
    }

    /**
     * Pops pending images in queue order onto the buffer, so later images are drawn over earlier
     * ones, then copies the buffer and the overlap image into the layer's graphics. It returns
     * true only if at least one pending image was drawn.
     */
    boolean flushPending() {
        boolean flushed = false;
        synchronized (this) {
            Graphics2D g = buffer.createGraphics();
            try {
                while (!pendingImages.isEmpty()) {
                    flushed = true;
                    g.drawImage(pendingImages.pop(), 0, 0, null);
                }
            } catch (Exception ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
			} finally {
				g.dispose();
			}
			Graphics g2 = layer.createGraphics();
			try {
				// copy buffer to final position
				g2.drawImage(buffer, 0, 0, null);
				BufferedImage overlaps = layer.computeOverlaps();
				// The overlap image is drawn over the copied buffer when something was flushed in
				// this call or when computeOverlaps returned an image.
				if (flushed || overlaps != null) {
					g2.drawImage(overlaps, 0, 0, null);
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
			} finally {
				g2.dispose();
			}
        }
        return flushed;
    }

    @Override
    public void run() {
        try {
            // Leaves without painting when the layer has started a newer generation, is inactive,
            // is not ready, or has no component.
            if (version != layer.getGeneration() || !layer.isActive() || !layer.isReadyToPaint() || layer.getComponent() == null) {
				return;
			}
			if (SwingUtilities.isEventDispatchThread()) {
				// With double buffering on, the component repaints its full bounds at once through
				// Swing, and repainting is flagged on the layer first.
				if (RepaintManager.currentManager(null).isDoubleBufferingEnabled()) {
					// let Swing do the final paint of the component
					layer.setRepainting(true);
					Rectangle r = new Rectangle(0, 0,
							layer.getComponent().getWidth(),
							layer.getComponent().getHeight());
					((JComponent) layer.getComponent())
							.paintImmediately(r);
				} else {
					// Without double buffering, the finished layer image is drawn straight to the
					// back graphics.
					Graphics2D g = layer.createBackGraphics();
					g.drawImage(layer.getImage(), 0, 0, null);
					g.dispose();
				}
			} else {
				assert false : "how did this happen??? this thread run method should always be called only thru a call to invokelater or invokeandwait";
			}
		} catch (Exception e1) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE,
                    "In backgroundlayeredinvoker::run(). Exception happened",
                    e1);
		}
	}
}
