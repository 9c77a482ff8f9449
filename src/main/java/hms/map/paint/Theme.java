/*
 * Abstract Swing panel that owns a MapCanvas and paints the items its subclass supplies through
 * createLayers. paintComponent tries several paths in turn: the canvas image as it stands when
 * background painting is off, then the canvas's cached image, then a fresh render after waiting
 * for any earlier paint and rebuilding stale or empty item lists. While printing, the visible
 * items are painted straight onto the printer graphics. Canvas property events and resize events
 * reach the on* hooks through the two listener classes. After a successful paint, the registered
 * paint listeners and the annotation overlay draw on top.
 */
package hms.map.paint;

import hec.map.LocalPt;

import hms.map.layer.MapAnnotationPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public abstract class Theme extends JPanel {
    private static Logger logger = Logger.getLogger(Theme.class.getName());
	/**
	 * The colour is taken from a newly made JPanel, so it follows the installed look and feel's
	 * panel background.
	 */
	public static final Color defaultBackground = new JPanel().getBackground();
	private final PaintLayer layerManager; // can't change during life
	private final BackgroundPropertyListener propertyListener = new BackgroundPropertyListener(this);
	private boolean backgroundEnabled = true;
	private boolean drawnFromCache = false;
	private boolean printing = false;
	/**
	 * Both delays are passed to the canvas each time its items are rebuilt.
	 */
	private long minDelay = 50;
	private long maxDelay = 1000;
	private Set<Drawable> paintListeners = new HashSet<>();

    protected MapAnnotationPainter overlay = new MapAnnotationPainter();

    public Theme() {
        // The panel is created without Swing double buffering and is not opaque.
        super(false);
        setOpaque(false);
        layerManager = new MapCanvas(defaultBackground);
        layerManager.addPropertyChangeListener(propertyListener);
        addComponentListener(new BackgroundResizeListener(this));
    }

    public void dispose() {
        // a paint still running stops (and its timer with it) before the buffers it draws into go
        awaitBackground();
        layerManager.dispose();
        // Items are cleared and the property listener detached only after the canvas has been
        // disposed.
        layerManager.clearItems();
        layerManager.removePropertyChangeListener(propertyListener);
    }

    public boolean awaitBackground() {
        try {
            // Waits with no practical time limit; any exception is logged and gives false.
            return layerManager.waitForPaint(Long.MAX_VALUE);
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return false;
        }
    }

    public void setBackgroundEnabled(boolean enabled) {
        if (backgroundEnabled != enabled) {
            backgroundEnabled = enabled;
            // Re-enabling repaints only if the panel was drawn from the canvas image while
            // disabled. Disabling waits for any running paint, and later paints draw the canvas
            // image as it stands.
            if (backgroundEnabled && drawnFromCache){
				repaint();
			} else if (!backgroundEnabled) {
				awaitBackground();
			}
        }
    }

    public PaintLayer getLayerManager() {
        return layerManager;
    }

    public PaintLayer getPaintLayer() {
        return layerManager;
    }

	@Override
	public void print(Graphics g){
        try {
            // The flag sends paintComponent down the direct print path and is reset even when
            // printing throws.
            printing = true;
            super.print(g);
        } finally {
            printing = false;
        }
	}
	
	protected boolean hitTest(LocalPt p, int tol, Component comp){
		return overlay.showAnnotationMenu(p, comp);
	}

    @Override
    protected void paintComponent(Graphics g) {
        overlay.updateAnnotationImages();
        // paint records that something was drawn, and done records whether it succeeded.
        // finishPaint runs only on the disabled, cached and printing paths, which set paint.
        boolean paint = false;
        boolean done = true;
        try {
            if (!printing) {
                if (!backgroundEnabled) {
                    // The canvas image is drawn as it stands, and the flag lets
                    // setBackgroundEnabled(true) ask for a repaint later.
                    drawnFromCache = true;
                    try {
                        g.drawImage(layerManager.getImage(), 0, 0, null);
                        paint = true;
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, ex, ex::getMessage);
                    }
                    return;
                } else {
                    drawnFromCache = false;
                }

                if (layerManager.drawCachedImage(g, this)) {
                    done = paint = true;
                    return;
                }
            }

            awaitBackground(); // don't create new items before old ones complete painting
            // Items are rebuilt when the canvas is stale or has none, with the delays set before
            // the new items are handed over.
            if (layerManager.isStale() || layerManager.getItems().isEmpty()) {
                layerManager.clearItems();
                List<PaintItem> items = createLayers();
                layerManager.setDelays(minDelay,maxDelay);
                layerManager.setItems(items);
            }
	        
            if (!printing) {
                layerManager.paint(g, this);
            } else {
                // For printing, the clip is filled with the canvas background and every visible
                // item paints itself directly, in list order.
                Rectangle clip = g.getClipBounds();
                g.setColor(layerManager.getBackground());
                g.fillRect(clip.x, clip.y, clip.width, clip.height);
                for (PaintItem item : layerManager.getItems()) {
                    if (item.isVisible()) {
                        item.paint(g);
                    }
                }
                paint = true;
            }
        } catch (Exception ex) {
            // An exception marks the paint as not done, so finishPaint skips the listeners and
            // overlay even when something was drawn.
            done = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Exception during paint", ex);
        } finally {
            if (paint) {
                finishPaint(done, g);
            }
        }
	}

	protected void finishPaint(boolean done, Graphics g){
		if (done) {
            // Paint listeners are kept in a HashSet, so their drawing order is not fixed; the
            // annotations are drawn after all of them.
            paintListeners.forEach(pl->pl.paint(g));
			paintOverlay(g);
		}
	}

	public void paintOverlay(Graphics g){
		overlay.drawAnnotations(g);
	}
	
	protected abstract List<PaintItem> createLayers() throws Exception;
	
	protected void onResize(ComponentEvent ce){
		// Waits for the running paint, then marks the items stale so the next paintComponent
		// rebuilds them for the new size.
		awaitBackground();
		finishPaint(false, null);
		invalidateLayers();
		repaint();
	}
	
	/**
	 * This and the following hooks do nothing here; subclasses override them to react to canvas
	 * paint events.
	 */
	protected void onPaintStarted(PropertyChangeEvent pce){
		
	}
	
	protected void onPaintFinished(PropertyChangeEvent pce){
		
	}
	
	protected void onPaintItemFinished(PropertyChangeEvent pce){
		
	}
	
	protected void onPaintInterrupted(PropertyChangeEvent pce){
		
	}
	
	protected void onPaintFailed(PropertyChangeEvent pce){
		
	}
	
	/**
	 * Marks the current items stale, so the next paintComponent calls createLayers again.
	 */
	public void invalidateLayers(){
		layerManager.markStale();
	}
	
	public void addPaintListener(Drawable d){
		// Because a set is used, adding the same listener twice has no effect.
		paintListeners.add(d);
	}
	
	public void removePaintListener(Drawable d){
		paintListeners.remove(d);
	}
}
