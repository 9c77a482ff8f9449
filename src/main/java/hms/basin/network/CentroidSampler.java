/*
 * Computes, for each basin element with a geometry, the centroid of that geometry, transforms it
 * from the model's map CRS to the default CRS, and stores its x and y as the element's longitude
 * and latitude in degrees. After each sampled element, a "progress" property change goes to the
 * listeners registered through addProgressListener, so they must be added before sampleCentroids
 * runs. A model without a project is left untouched.
 */
package hms.basin.network;

import hms.geo.transform.CoordinateTransform;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.locationtech.jts.geom.Point;

public class CentroidSampler {

    private final PropertyChangeSupport changeSupport;

    public CentroidSampler() {
        changeSupport = new PropertyChangeSupport(this);
    }

    public void sampleCentroids(BasinModel2 model) {
        if (model.getProject() == null) {
            return;
        }

        // The transform is closed by try-with-resources whether the loop finishes or throws part
        // way, after some elements have already been updated.
        try (CoordinateTransform transform = CoordinateTransform.builder()
                 .from(model.getMapSettings().getCrs())
                 .toDefault().build()) {
            List<BasinElement2> elements = model.getElementRegistry().getElements();
            int total = elements.size();
            AtomicInteger progress = new AtomicInteger();
            for (BasinElement2 element : elements) {
                var geometry = element.getGeometry();
                if (geometry == null) {
                    continue;
                }
                Point centroid = transform.transform(geometry.getCentroid());
                double x = centroid.getX();
                double y = centroid.getY();
                element.getLongitude().setDegrees(x);
                element.getLatitude().setDegrees(y);
                // Percent done is processed / total * 100, truncated to int; 1 of 3 gives 33. The
                // float cast avoids integer division, which would give 0. Elements without
                // geometry are skipped before the counter is incremented, so the last event stays
                // below 100 when any geometry is null.
                int current = (int) ((progress.incrementAndGet() / (float) total) * 100);
                changeSupport.firePropertyChange("progress", null, current);
            }
        }
    }

    public void addProgressListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

}
