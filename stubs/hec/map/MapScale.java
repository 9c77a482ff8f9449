// Stand-in for hec.map.MapScale (outside library, not served): maps world coordinates to screen pixels from a region extent, an origin, a zoom and a view rectangle.
package hec.map;

public class MapScale {
    protected WorldRect _regionExtents = new WorldRect();
    protected WorldPt _origin = new WorldPt();
    protected LocalRect _viewRect = new LocalRect();
    protected WorldRect _worldRect = new WorldRect();
    protected double _zoom = 1.0;
    protected double _aniso = 1.0;
    protected double _xscale = 1.0;
    protected double _yscale = -1.0;
    private boolean defaultRegionExtents = true;

    public MapScale() {
    }

    public MapScale(MapScale src) {
        _regionExtents = new WorldRect(src._regionExtents);
        _origin = new WorldPt(src._origin);
        _viewRect = new LocalRect(src._viewRect);
        _worldRect = new WorldRect(src._worldRect);
        _zoom = src._zoom;
        _aniso = src._aniso;
        _xscale = src._xscale;
        _yscale = src._yscale;
        defaultRegionExtents = src.defaultRegionExtents;
    }

    /** Fits the zoomed region extents, centred on the origin, into the view rectangle; false when not all are set. */
    public boolean computeScaling() {
        if (!_regionExtents.isValid() || !_origin.isValid() || !_viewRect.isValid() || _zoom <= 0.0) {
            return false;
        }
        double xscale = _viewRect.width() / (_regionExtents.width() * _zoom);
        double yscale = _viewRect.height() / (_regionExtents.height() * _zoom);
        double scale = Math.min(xscale, yscale / _aniso);
        _xscale = scale;
        _yscale = -scale * _aniso;
        double vw = _viewRect.width() / _xscale;
        double vh = _viewRect.height() / -_yscale;
        _worldRect.init(_origin.e - vw / 2.0, _origin.n + vh / 2.0, _origin.e + vw / 2.0, _origin.n - vh / 2.0);
        return true;
    }

    public int e2x(double e) {
        return (int) Math.round((e - _worldRect.w) * _xscale);
    }

    public int n2y(double n) {
        return (int) Math.round((n - _worldRect.n) * _yscale);
    }

    public double x2e(int x) {
        return _worldRect.w + x / _xscale;
    }

    public double y2n(int y) {
        return _worldRect.n + y / _yscale;
    }

    public WorldPt lp2wp(LocalPt pt) {
        return new WorldPt(x2e(pt.x), y2n(pt.y));
    }

    public LocalPt wp2lp(WorldPt pt) {
        return new LocalPt(e2x(pt.e), n2y(pt.n));
    }

    public LocalRect wr2lr(WorldRect rect) {
        return new LocalRect(e2x(rect.w), n2y(rect.n), e2x(rect.e), n2y(rect.s));
    }

    public WorldRect lr2wr(LocalRect rect) {
        return new WorldRect(x2e(rect.l), y2n(rect.t), x2e(rect.r), y2n(rect.b));
    }

    public WorldRect getWorldRect() {
        return _worldRect;
    }

    public double getXScale() {
        return _xscale;
    }

    public double getYScale() {
        return _yscale;
    }

    public LocalRect getViewRect() {
        return _viewRect;
    }

    public void setViewRect(LocalRect rect) {
        _viewRect = new LocalRect(rect);
        computeScaling();
    }

    public double getZoom() {
        return _zoom;
    }

    public void setZoom(double zoom) {
        _zoom = zoom;
        computeScaling();
    }

    public WorldPt getOrigin() {
        return _origin;
    }

    public void setOrigin(WorldPt origin) {
        setOrigin(origin, true);
    }

    /** Moves the centre of the view; the scaling is recomputed when recompute is true. */
    public void setOrigin(WorldPt origin, boolean recompute) {
        _origin = new WorldPt(origin);
        if (recompute) {
            computeScaling();
        }
    }

    public WorldRect getRegionExtents() {
        return _regionExtents;
    }

    public void setRegionExtents(WorldRect extents) {
        _regionExtents = new WorldRect(extents);
        defaultRegionExtents = false;
        computeScaling();
    }

    /** True until region extents have been set. */
    public boolean isDefaultRegionExtents() {
        return defaultRegionExtents;
    }
}
