/*
 * Maps item names to image layers and disposes a graphics taken from a layer's image whenever a
 * layer leaves the map through remove or clear; BackgroundPaintTask looks layers up here by item
 * name.
 */
package hms.map.paint;

import java.util.HashMap;

class ImageLayerMap extends HashMap<String, ImageLayer> {
    final MapCanvas owner;

    ImageLayerMap(MapCanvas mapCanvas) {

        owner = mapCanvas;
    }

    /**
     * Returns the removed layer, or null when the key is absent, in which case nothing is
     * disposed.
     */
    public ImageLayer removeAndDispose(Object key) {
        ImageLayer result = super.remove(key);
        disposeImage(result);
        return result;
    }

    @Override
    public boolean remove(Object key, Object value) {
        // Disposal happens before super.remove checks the pair, so it runs even if no matching
        // entry is removed.
        if (value instanceof ImageLayer) {
            ImageLayer layer = (ImageLayer) value;
            disposeImage(layer);
        }

        return super.remove(key, value);
    }

    @Override
    public void clear() {
        // A copy: the background painter may still add a layer while the map closes.
        for (ImageLayer layer : this.values().toArray(new ImageLayer[0])) {
            disposeImage(layer);
        }

        super.clear();
    }

    private void disposeImage(ImageLayer layer) {
        if (layer != null && layer.getImage() != null) {
            layer.getImage().getGraphics().dispose();
        }
    }

    /**
     * Sending single-key removal here makes every removal by key dispose too.
     */
    @Override
    public ImageLayer remove(Object key) {
        return removeAndDispose(key);
    }
}
