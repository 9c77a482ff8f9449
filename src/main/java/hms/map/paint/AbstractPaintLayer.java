package hms.map.paint;

import hms.util.ListenerSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Skeleton implementation of a PaintLayer. Provides feature
 * to manage the static componentMap that keeps track of all active components (paint layers).
 * Also provides handles to graphics.
 * Also handles the overlapping state of visible (isShowing()) components.
 * <p>
 * Subclasses should call register(Component) when their associated component has invoked addNotify().
 * Components that are not showing are removed from static map componentMap
 */
public abstract class AbstractPaintLayer implements PaintLayer {
    private static Logger logger = Logger.getLogger(AbstractPaintLayer.class.getName());
    // All registered paint layers and their components
    protected static final Map<AbstractPaintLayer, Component> componentMap = new HashMap<AbstractPaintLayer, Component>();
    /**
     * Incremented at the end of each background paint; timers and waits compare against it to
     * detect a newer paint.
     */
    protected volatile int generation = 0;
    private long minDelay = 250L;
    private long maxDelay = 250L;
    protected volatile boolean painting = false;
    // Set when the layer is no longer showing or its paint was interrupted
    protected volatile boolean hidden = false;
    protected BufferedImage image = null;
    protected Graphics2D graphics = null;
    // Adding double buffering to the process...
    protected Graphics2D backGraphics = null;
    protected final ArrayList<PaintItem> items = new ArrayList<PaintItem>();
    protected Color background = Theme.defaultBackground;
    /**
     * Counted down when a background paint finishes.
     */
    protected CountDownLatch latch = null;
    protected boolean stale = false;
    // Layers whose components overlap this layer's component
    protected final ArrayList<AbstractPaintLayer> overlapping = new ArrayList<AbstractPaintLayer>();
    protected boolean busy = false;
    protected final ListenerSupport listeners = new ListenerSupport(this);
    // Used for debugging
    protected String label = "unknown";

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    public AbstractPaintLayer() {

    }

    public AbstractPaintLayer(Color background) {
        this.background = background;
    }

    @Override
    public void setDelays(long minDelay, long maxDelay) {
        // Both delays are floored at 10 ms; for example setDelays(0, 5) stores 10 and 10.
        this.minDelay = minDelay < 10L ? 10L : minDelay;
        this.maxDelay = maxDelay < 10L ? 10L : maxDelay;
    }

    public long getMinDelay() {
        return minDelay;
    }

    public long getMaxDelay() {
        return maxDelay;
    }

    public int getGeneration() {
        return generation;
    }

    public boolean isActive() {
        return !hidden;
    }

    public void setRepainting(boolean repainting) {
        this.painting = repainting;
    }

    @Override
    public BufferedImage getImage() {
        return image;
    }

    public Graphics2D createGraphics() {
        return (Graphics2D) graphics.create();
    }

    protected Graphics2D createBackGraphics() {
        return (Graphics2D) backGraphics.create();
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public List<PaintItem> getItems() {
        return items;
    }

    @Override
    public PaintItem findItem(String name2) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(name2))
                return items.get(i);
        }

        return null;
    }

    @Override
    public void clearItems() {
        items.clear();
    }

    @Override
    public void setItems(List<PaintItem> history) {
        items.clear();

        items.addAll(history);
    }

    /**
     * Suspend invoking thread until painted items are complete by zero latch.
     *
     * @param maxProcessTime maximum time to wait in milliseconds
     * @return true if the paint process had to be interrupted and did not complete in time
     * @throws Exception
     */
    @Override
    public boolean waitForPaint(long maxProcessTime) throws Exception {
        long antecedent = System.currentTimeMillis();

        boolean result = false;

        if (latch == null)
            return false;

        try {
            // Zero-timeout check: true when the paint already finished, in which case nothing is
            // interrupted and false is returned.
            if (!latch.await(0L, TimeUnit.MILLISECONDS)) {
                // The process hasn't completed yet and we need to interrupt it
                result = true;

                // Setting hidden makes the paint task stop at its next item and leaves the layer
                // inactive afterwards.
                hidden = true;

                for (PaintItem item : items) {
                    // The first item that throws ends the loop and the await below, the exception
                    // is only logged, and true is returned.
                    item.tryPaint(true);
                }

                // Wait for the remaining time
                long awaitPeriod = maxProcessTime - (System.currentTimeMillis() - antecedent);
                // If the budget is already used up, no wait happens and the result stays true.
                if (awaitPeriod >= 0L)
                    result = !latch.await(awaitPeriod, TimeUnit.MILLISECONDS);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }

        return result;
    }

    @Override
    public void markStale() {
        stale = true;
    }

    @Override
    public boolean isStale() {
        return stale;
    }

    /**
     * Repaints the registered component of this layer.
     */
    protected void repaintComponent() {
        synchronized (componentMap) {
            Component component = componentMap.get(this);

            if (component != null) {
                if (component instanceof JComponent) {
                    JComponent jcomponent = (JComponent) component;
                    RepaintManager repaintManager = RepaintManager.currentManager(component);
                    // A JComponent is marked fully dirty so the whole component is repainted, not
                    // only a clipped region.
                    repaintManager.markCompletelyDirty(jcomponent);
                }

                component.repaint();
            }
        }
    }

    public Component getComponent() {
        synchronized (componentMap) {
            return componentMap.get(this);
        }
    }

    /**
     * Return true if no other layer is busy and all overlapping layers have finished painting.
     *
     * @return true if this layer may paint
     */
    public boolean isReadyToPaint() {
        // First check if any other layer is busy
        synchronized (componentMap) {
            // Any other busy registered layer blocks painting for every layer.
            for (AbstractPaintLayer layer : componentMap.keySet()) {
                if (this == layer)
                    continue;

                if (layer.busy)
                    return false;
            }
        }

        // Is an overlapping layer still painting?
        try {
            if (overlapping.size() > 0) {
                for (AbstractPaintLayer layer : overlapping) {
                    // The first overlapping layer with no latch or a pending latch blocks
                    // painting.
                    if (layer.latch == null || layer.latch.await(0L, TimeUnit.MILLISECONDS) == false) {
                        return overlapping.isEmpty();
                    }
                }

                // Reached only when every overlapping layer's latch has reached zero.
                return !overlapping.isEmpty();
            }
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }

        return overlapping.isEmpty();
    }

    protected static void refreshOverlaps() {
        // Must run on the event dispatch thread, since getComponentZOrder and getLocationOnScreen
        // can lock on shared AWT state.
        assert SwingUtilities.isEventDispatchThread() : "don't do this in a worker thread. Methods like getComponentZOrder() and getLocationOnScreen() etc. can lock on synch object!!!";

        synchronized (componentMap) {
            for (AbstractPaintLayer layer : componentMap.keySet()) {
                int i = 0;

                try {
                    layer.computeOverlaps();
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                }
            }
        }
    }

    /**
     * Heavy weights do not overlap. Lightweights do overlap. Collects the registered layers
     * whose components overlap this layer's component.
     *
     * @return true if no layer overlaps
     */
    private boolean computeOverlaps() throws InterruptedException {
        assert SwingUtilities.isEventDispatchThread() : "don't do this in a worker thread. Methods like getComponentZOrder() and getLocationOnScreen() etc. can lock on synch object!!!";

        // Cleared before the membership check, so an unregistered layer ends up with no overlaps.
        overlapping.clear();
        boolean returnValue = true;

        synchronized (componentMap) {
            if (componentMap.containsKey(this) == false) {
                assert (false) : "this is impossible...right?";
                return returnValue;
            }
        }

        synchronized (componentMap) {
            Component component = componentMap.get(this);

            for (AbstractPaintLayer layer : componentMap.keySet()) {
                // skip self
                if (this == layer)
                    continue;

                if (overlaps(component, componentMap.get(layer))) {
                    overlapping.add(layer);
                }
            }
        }

        return overlapping.isEmpty();
    }

    // True if the peer, or a lightweight ancestor of it, lies above the component (or a lightweight ancestor of it) in a common parent and their screen bounds intersect
    private boolean overlaps(Component component1, Component component2) {
        assert SwingUtilities.isEventDispatchThread() : "don't do this in a worker thread. Methods like getComponentZOrder() and getLocationOnScreen() etc. can lock on synch object!!!";

        Component component = component1;
        Component peer = component2;

        // A hidden or not-showing peer never overlaps.
        if (peer.isVisible() == false || peer.isShowing() == false)
            return false;

        // Walk up the lightweight ancestors of the component
        do {
            Container parent = component.getParent();

            if (parent == null)
                break;

            int z = parent.getComponentZOrder(component);

            // Z order 0 is the front-most child, so nothing in this parent can be above it; the
            // walk moves to the parent instead.
            if (z != 0) {
                // Walk up the lightweight ancestors of the peer looking for one in the same parent
                Component subject = peer;

                do {
                    int y = parent.getComponentZOrder(subject);

                    // A negative value means this peer ancestor is not a child of this parent;
                    // keep climbing its lightweight ancestors.
                    if (y >= 0) {
                        // The peer's ancestor is above us; check the bounds on screen
                        if (y < z) {
                            Rectangle rctr = component.getBounds();
                            rctr.setLocation(component.getLocationOnScreen());

                            Rectangle rctp = subject.getBounds();
                            rctp.setLocation(subject.getLocationOnScreen());

                            if (rctr.intersects(rctp)) {
                                return true;
                            }
                        }

                        return false;
                    }
                } while ((subject = subject.getParent()) != null && subject.isLightweight());
            }
        }
        while ((component = component.getParent()) != null && component.isLightweight());

        return false;
    }

    protected void register(Component component) {
        synchronized (componentMap) {
            ArrayList<AbstractPaintLayer> invisibility = new ArrayList<AbstractPaintLayer>();

            // Registering also prunes every layer whose component is not showing, possibly this
            // one, and marks it hidden.
            componentMap.put(this, component);

            // Get rid of any clients that aren't showing!
            for (AbstractPaintLayer client : componentMap.keySet()) {
                if (componentMap.get(client).isShowing() == false) {
                    // Mark the client hidden and remove it after the loop
                    client.hidden = true;
                    invisibility.add(client);
                }
            }

            for (AbstractPaintLayer client : invisibility) {
                // Removal is done after iterating over the key set, since removing during
                // iteration would throw ConcurrentModificationException.
                componentMap.remove(client);
            }
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Removing first keeps a listener from being registered twice.
        listeners.removeListener(listener);
        listeners.addListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Release local resources.
     */
    @Override
    public void dispose() {
        // Removed from the shared map while holding its lock, like the other accesses.
        synchronized (componentMap) {
            componentMap.remove(this);
        }

        if (image != null) {
            image.getGraphics().dispose();
            image = null;
        }

        if (graphics != null) {
            graphics.dispose();
            graphics = null;
        }

        if (backGraphics != null) {
            backGraphics.dispose();
            backGraphics = null;
        }
    }
}
