/*
 * Renders a list of paint items into an off-screen composite image, with one translucent buffer
 * per item kept in a map keyed by item name, so that unchanged layers can be composited again
 * without being repainted. paint and needsRepaint register the component and call render. render
 * starts a new generation and latch, prepares the buffers, and then either shows the composite at
 * once or runs a BackgroundPaintTask on a new thread or on the calling thread. drawCachedImage
 * serves later repaints from the finished image, composing it again from the layer buffers when it
 * is dirty. The latch lets only one render pass run at a time.
 */
package hms.map.paint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class MapCanvas extends AbstractPaintLayer {
	private static Logger logger = Logger.getLogger(MapCanvas.class.getName());
	/**
	 * Keyed by getName(), so each item needs a distinct name or items share one buffer.
	 */
	final Map<String, ImageLayer> layerImages = new ImageLayerMap(this);
	/**
	 * render sets this to null at the start of every pass; computeOverlaps returns whatever it
	 * holds.
	 */
	BufferedImage cachedImage = null;
	/**
	 * Set by markDirty, setLayerInvalid and refresh. It means the composite must be rebuilt from
	 * the layer buffers, and it is cleared by render or by a successful composition in
	 * drawCachedImage.
	 */
	private boolean dirty = false;
	/**
	 * Starts true so the first render paints everything; render sets it to true whenever the
	 * canvas is dirty, stale or the buffers are invalid, and needsRepaint returns it.
	 */
	boolean fullRepaint = true;

	public MapCanvas() {
		super();
	}

	public MapCanvas(Color background) {
		super(background);
	}

	@Override
	protected Graphics2D createBackGraphics() {
		return super.createBackGraphics();
	}

	@Override
	public void setLayerInvalid(String layerName) {
		try {
			// When the buffer count differs from the item count, the buffers are out of step, and
			// the next render rebuilds them anyway.
			if (layerImages.size() != items.size()) {
				return;
			}
			// Only the first item with a matching name counts; an unknown name leaves the dirty
			// flag unchanged.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getName().equals(layerName)) {
					ImageLayer img = layerImages.get(layerName);
					if (img != null) {
						img.setCached(false);
					}
					markDirty();
					return;
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(getClass().getName()).log(Level.FINEST, "Exception in setLayerInvalid", ex);
		}
	}

	@Override
	public void markDirty() {
		dirty = true;
	}
	
	@Override
	public boolean drawCachedImage(Graphics g, Component c){
		boolean success = false;
		try {
			// A zero timeout makes this a non-blocking check on whether the last render has
			// finished. If it has not and nothing is painting, the method returns false so the
			// caller renders; if painting is under way, the partial image is still drawn.
			if (latch != null){
				boolean painted = latch.await(0, TimeUnit.MILLISECONDS);
				if (!painted && !painting){
					return success; 
				}
			}
			// A stale canvas or a size mismatch forces a fresh render.
			if (stale || image == null || image.getWidth() != c.getWidth() || image.getHeight() != c.getHeight()){
				return success;
			}

			// If composition fails, dirty stays true and false is returned, so the caller falls
			// back to a full render.
			if (dirty){
				if (!composeFromLayerImages())
					return success;

				dirty = false;
			}

			g.drawImage(image, 0, 0, null);
			success = true;
		} catch (Exception ex){
			logger.log(Level.WARNING, ex, ex::getMessage);
			setRepainting(false);
		}

		return success;
	}
	
	@Override
	public boolean awaitDrawing(){
		boolean success = true;
		if (latch != null){
			try {
				// Blocks for at most 3 seconds for the current render. It returns false on timeout
				// or interruption, and true when no render has started.
				success = latch.await(3000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				
				Logger.getLogger(MapCanvas.class.getName()).log(Level.FINE, "Draw thread interrupted while waiting for it to complete.", ex);
				success = false;
			}
		}
		return success;
	}

	@Override
	public boolean needsRepaint(Graphics g, Component comp) {
		// Renders on the calling thread, so the image is complete when this returns.
		busy = true;
		try {
			register(comp);
			render(g, true);
		} catch (Exception ex) {
			logger.log(Level.WARNING, ex, ex::getMessage);
		} finally {
			busy = false;
		}
		return fullRepaint;
	}

	@Override
	public void refresh() {
		// Every layer image is drawn again on the next render.
		for (ImageLayer img : layerImages.values()) {
			img.setCached(false);
		}
		markDirty();
	}

	/**
	 * Fills the composite with the background, then draws each visible item's buffer in list
	 * order, so later items lie on top. It returns false when the size or count checks fail, or
	 * when a visible item has no buffer or an uncached one; in the last two cases the composite
	 * has already been cleared and partly drawn.
	 */
	private boolean composeFromLayerImages() {
		if (!isCacheValid(componentMap.get(this))) {
			return false; // only paint from layerImages if they aren't dirty
		}
		Graphics2D g2 = image.createGraphics();
		try {
			Rectangle clip = new Rectangle(0, 0, image.getWidth(), image.getHeight());
			g2.setColor(getBackground());
			g2.fillRect(clip.x, clip.y, clip.width, clip.height);
			for (int i = 0; i < items.size(); i++) {
				PaintItem item = items.get(i);
				if (item.isVisible()) {
					ImageLayer buf = layerImages.get(item.getName());
					if (buf == null || !buf.isCached()) {
						return false; // if any layerImages are dirty, return
										// false
					}
					g2.drawImage(layerImages.get(item.getName()).getImage(), 0, 0, null);
				}
			}
			return true;
		} catch (Exception ex) {
			logger.log(Level.WARNING, ex, ex::getMessage);
			return false;
		} finally {
			g2.dispose();
		}
	}

	@Override
	public void paint(Graphics g, Component comp) throws Exception {
		busy = true;
		try {
			register(comp);
			refreshOverlaps();
			render(g, false);
		} finally {
			busy = false;
		}
	}

	public void render(Graphics g, boolean forcePaintOnCallThread) throws Exception {
		// The caller's busy state is saved here and restored in finally, because paint and
		// needsRepaint set busy before calling in.
		boolean blit = busy;
		busy = true;
		setRepainting(false);
		try {
			// A render still in progress makes this call return at once without drawing anything.
			if (latch != null) {
				boolean painted = latch.await(0, TimeUnit.MILLISECONDS);
				if (!painted) {
					return;
				}
			}
			cachedImage = null;
            // Raising the generation makes queued BlitTasks from the previous pass do nothing, and
            // the new latch is counted down when this pass completes.
            ++generation;
			latch = new CountDownLatch(1);
			hidden = false;

			for (PaintItem item : items) {
				item.tryPaint(hidden);
			}

			// A copy of the caller's graphics is kept, so the paint task can draw to the screen
			// after this method returns.
			backGraphics = (Graphics2D) ((Graphics2D) g).create();

			Component comp = componentMap.get(this);
			// Passing stale clears every layer image; a true result means the buffers were
			// invalid.
			boolean cacheInvalid = prepareBuffers(stale);
			if (dirty || stale || cacheInvalid) {
				// draw all
				fullRepaint = true;
				if (cacheInvalid) {
					// reset the entire image buffer for a fresh redraw
					Graphics2D g2 = (Graphics2D) image.getGraphics();
					g2.setBackground(background);
					g2.clearRect(0, 0, image.getWidth(), image.getHeight());
					g2.dispose();
				}
			}
			// paint the current image on screen immediately
			g.drawImage(image, 0, 0, null);

			// Later drawing goes into the composite image, clipped to the registered component's
			// current size.
			graphics = (Graphics2D) image.getGraphics();
			Rectangle clip = new Rectangle(0, 0, comp.getWidth(), comp.getHeight());
			graphics.setClip(clip);

			dirty = false;
			stale = false;

			// The fast path applies only on the event dispatch thread when no full repaint is
			// pending. It copies the composite to the screen and releases the latch at once.
			if (!fullRepaint && SwingUtilities.isEventDispatchThread()) {
				// no full repaint needed: draw the cached image directly
				backGraphics.drawImage(image, 0, 0, null);
				backGraphics.dispose();
				latch.countDown();
			} else {
				BackgroundPaintTask paintTask = new BackgroundPaintTask(this, this);

				// needsRepaint forces the paint onto the calling thread so the image is complete
				// on return; paint runs it on a new thread and flags repainting.
				if (forcePaintOnCallThread) {
					paintTask.run();
				} else {
					Thread t = new Thread(paintTask, "PaintHelper - rendering to private paintbuffer");
					setRepainting(true);
					//run paint in a separate thread
					t.start();
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, ex, ex::getMessage);
			// The latch is released on failure so that later renders and awaitDrawing calls are
			// not blocked, and then the exception is rethrown.
			if (latch != null)
				latch.countDown();
			throw ex;
		} finally {
			busy = blit;
		}
	}

	/**
	 * The cache is valid only when the composite and every item's buffer match the component size,
	 * and the buffer count equals the item count. With two items sharing a name, for example three
	 * items and two map entries, it is never valid.
	 */
	private boolean isCacheValid(Component comp) {
		if (image == null || image.getWidth() != comp.getWidth() || image.getHeight() != comp.getHeight()) {
			return false;
		}
		if (items.size() != layerImages.size()) {
			return false; // no painting from cache if the number of layers has
							// changed.
		}
		for (PaintItem item : items) {
			ImageLayer buf = layerImages.get(item.getName());
			if (buf == null) {
				return false;
			}
			BufferedImage img = buf.getImage();
			if (img.getWidth() != comp.getWidth() || img.getHeight() != comp.getHeight()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops buffers whose names no longer match an item and adds missing ones, then checks
	 * validity. If the cache is invalid, it builds a new composite and new buffers for every item;
	 * otherwise it clears uncached buffers, or every buffer when the argument is true. It returns
	 * true when the cache was invalid or any item is not cacheable.
	 */
	private boolean prepareBuffers(boolean cacheinvalid) {

		Component comp = componentMap.get(this);
		Graphics2D confGraphics = createBackGraphics();
		GraphicsConfiguration conf = confGraphics.getDeviceConfiguration();
		confGraphics.dispose();
		
		// remove layer images no longer needed
		List<String> toRemove = new ArrayList<>();
		for (Map.Entry<String, ImageLayer> entry : layerImages.entrySet()) {
			// if key corresponds to an item we found
			boolean found = false;
			for (PaintItem item : items) {
				if (item.getName().equals(entry.getKey())) {
					found = true;
					break;
				}
			}
			if (!found) {
				toRemove.add(entry.getKey());
			}
		}
		for (String key : toRemove) {
			layerImages.remove(key);
		}
		for (PaintItem item : items) {
			ImageLayer img = layerImages.get(item.getName());
			if (img == null) {
				// New buffers are made before the validity check, so only buffers that already
				// existed at an old size can fail it.
				BufferedImage buf = conf.createCompatibleImage(comp.getWidth(), comp.getHeight(), Transparency.TRANSLUCENT);
				layerImages.put(item.getName(), new ImageLayer(this, buf));
			}
		}

		boolean cacheValid = isCacheValid(comp);

		if (!cacheValid) {
			image = conf.createCompatibleImage(comp.getWidth(), comp.getHeight());
			Graphics2D g2 = (Graphics2D) image.getGraphics();
			g2.setBackground(this.background);
			g2.clearRect(0, 0, image.getWidth(), image.getHeight());
			g2.dispose();

			// free up the ImageLayer images
			layerImages.clear();
			for (PaintItem item : items) {
				BufferedImage buf = conf.createCompatibleImage(comp.getWidth(), comp.getHeight(), Transparency.TRANSLUCENT);
				layerImages.put(item.getName(), new ImageLayer(this, buf));
			}
		} else {
			// all our layerImages check out.
			for (PaintItem item : items) {
				ImageLayer buf = layerImages.get(item.getName());
				if (buf == null) {
					cacheValid = false;
				} else {
					// A non-cacheable item has its buffer cleared on every render and makes render
					// clear the composite too.
					if (!item.isCacheable()) {
						buf.setCached(false);
						cacheValid = false;
					}
				}
			}
			// clear the ImageLayer images of uncached layers
			for (ImageLayer buf : layerImages.values()) {
				if (!buf.isCached() || cacheinvalid) {
					// clear to transparent
					buf.setCached(false);
					BufferedImage img = buf.getImage();
					Graphics2D g2 = (Graphics2D) img.getGraphics();
					// An alpha of 0 leaves the buffer fully transparent, so the layers below show
					// through when composited.
					g2.setBackground(new Color(255, 255, 255, 0));
					g2.clearRect(0, 0, img.getWidth(), img.getHeight());
					g2.dispose();
				}
			}
		}
		return !cacheValid;
	}

	protected BufferedImage computeOverlaps() {
		return cachedImage;
	}

	@Override
	public void dispose() {
		super.dispose();

		layerImages.clear();
		if (backGraphics != null) {
			backGraphics.dispose();
		}
	}
}
