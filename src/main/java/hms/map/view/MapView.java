/*
 * Turns a region extent, an origin, a view rectangle, a zoom and the anisotropy ratio into x and y
 * scales and the world rectangle on screen. It also converts world coordinates to screen pixels
 * using those results.
 */
package hms.map.view;

import hec.map.LocalRect;
import hec.map.MapScale;

import java.util.logging.Logger;

public class MapView extends MapScale {
    private static Logger logger = Logger.getLogger(MapView.class.getName());


    public MapView() {
        super();
    }


    public MapView(MapView src) {
        super(src);
    }


    /**
     * Returns false with nothing changed when an input is invalid or zoom is below 1e-9. Example
     * with anisotropy 1: region 100×50, zoom 1 and view 200×200 give xscale 2 and yscale 4. yscale
     * is then capped to 2, so the world rectangle is 100×100 around the origin.
     */
    public boolean computeScaling() {

        if (!_regionExtents.isValid()) {

            return false;
        }

        if (!_origin.isValid()) {

            return false;
        }

        if (!_viewRect.isValid()) {

            return false;
        }

        else if (_zoom < 1.0e-9) {

            return false;
        }

        double vrwidth = _regionExtents.width() * _zoom;
        double vrheight = _regionExtents.height() * _zoom;

        double xscale = _viewRect.width() / vrwidth;
        double yscale = _viewRect.height() / vrheight;

        if (yscale > xscale * _aniso) {
            yscale = xscale * _aniso;
        } else {
            xscale = yscale / _aniso;
        }

        vrwidth = _viewRect.width() / xscale;
        vrheight = _viewRect.height() / yscale;

        _xscale = xscale;
        // The y scale is stored negated, so northings above the top edge give smaller screen y
        // values.
        _yscale = -yscale;

        _worldRect.w = _origin.e - (vrwidth / 2.0);
        _worldRect.e = _worldRect.w + vrwidth;
        _worldRect.n = _origin.n + (vrheight / 2.0);
        _worldRect.s = _worldRect.n - vrheight;

        return true;
    }


    public void zoomByFactor(double zoomFactor) {
        double tempFactor = zoomFactor;
        // The factor is clamped to at least 0.1, and the resulting zoom to at least 1e-5.
        if (tempFactor < 0.1) {
            tempFactor = 0.1;
        }
        double tempZoom = _zoom * tempFactor;
        if (tempZoom < 1.0e-5) {
            tempZoom = 1.0e-5;
        }
        _zoom = tempZoom;
        computeScaling();
    }


    public boolean zoomIn(LocalRect rect) {
        if (!_viewRect.isValid()) {
            return false;
        }
        // The larger of the width and height ratios becomes the zoom factor. For a 50×100 box in a
        // 200×200 view the factor is 0.5, so the box's centre becomes the new origin and the zoom
        // halves.
        double zoom_factor = (double) rect.width() / _viewRect.width();
        double yf = (double) rect.height() / _viewRect.height();
        if (zoom_factor < yf) {
            zoom_factor = yf;
        }

        int cx = (rect.l + rect.r) / 2;
        int cy = (rect.t + rect.b) / 2;

        _origin.e = x2e(cx);
        _origin.n = y2n(cy);

        // Compute new zoom.
        double new_zoom = _zoom * zoom_factor;
        if (new_zoom < 1.0e-5) {
            new_zoom = 1.0e-5;
        }
        _zoom = new_zoom;

        computeScaling();
        return true;
    }


    @Override
    public int e2x(double e) {
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
        return (int) (0.5 + (e - _worldRect.w) * _xscale);
    }


    @Override
    public int n2y(double n) {
        return (int) (0.5 + (n - _worldRect.n) * _yscale);
    }


    public boolean isSameView(MapView lhs) {
        // Zoom is compared within 1e-5, while origin and view rectangle must be equal.
        return _origin.equals(lhs._origin) && _viewRect.equals(lhs._viewRect) && Math.abs(_zoom - lhs._zoom) < 1e-5;
    }
}
