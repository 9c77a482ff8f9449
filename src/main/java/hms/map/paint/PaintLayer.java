package hms.map.paint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.List;

public interface PaintLayer {
	/**
	 * Returns the paint items
	 */
	List<PaintItem> getItems();

	/**
	 * find a paint item by name
	 *
	 * @param name Name of item to return
	 * @return PaintItem or null if not found
	 */
	PaintItem findItem(String name);

	/**
	 * Clear all items
	 */
	void clearItems();

	/**
	 * Replace paint items list
	 *
	 * @param history new list
	 */
	void setItems(List<PaintItem> history);

	/**
	 * Examine the graphics and screen to compute and return a flag indicating if a paint component has to paint.
	 *
	 * @param g         Graphics to paint on.
	 * @param component Container
	 * @return true if so
	 */
	boolean needsRepaint(Graphics g, Component component);

	/**
	 * Paints the layer onto g for the given component.
	 */
	void paint(Graphics g, Component component) throws Exception;

	/**
	 * Returns true when a paint in progress had to be interrupted and did not finish within
	 * timeout milliseconds.
	 */
	boolean waitForPaint(long timeout) throws Exception;

	/**
	 * Delays are in milliseconds; AbstractPaintLayer raises values below 10 to 10.
	 */
	void setDelays(long min, long max);

	/**
	 * Marks the layer stale, so its items are rebuilt at the next paint
	 */
	void markStale();

	boolean isStale();

	/**
	 * Set label for debug purposes
	 *
	 * @param label Description or label for caller
	 */
	void setLabel(String label);

	void refresh();

	Color getBackground();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * May be null before the image is set up or after dispose.
	 */
	BufferedImage getImage();

	/**
	 * Releases graphics and the image and unregisters the layer.
	 */
	void dispose();

    boolean isReadyToPaint();

	boolean awaitDrawing();

	void setLayerInvalid(String layerName);

	void markDirty();

	boolean drawCachedImage(Graphics g, Component component);

	/**
	 * True when the layer's image is drawn: it exists and its items are not marked for a rebuild
	 * (markStale, as invalidateLayers sets it; see MapCanvas.drawCachedImage).
	 */
	default boolean isImageValid() {
		return getImage() != null && !isStale();
	}

	default PaintItem getLayer(String name) {
		return findItem(name);
	}

	default void invalidateLayer(String name) {
		setLayerInvalid(name);
	}
}
