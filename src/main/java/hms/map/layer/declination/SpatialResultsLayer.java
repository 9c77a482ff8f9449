package hms.map.layer.declination;

import hec.map.WorldPt;

import hms.Hms;
import hms.cache.ResultsDataSource;
import hms.map.MapPanel;
import hms.map.layer.raster.animation.AnimationListener;
import hms.map.layer.raster.animation.AnimationSettings;
import hms.map.layer.raster.AnimationBuffer;
import hms.map.layer.raster.ColorBuffer;
import hms.map.layer.raster.ColorCacheFactory;
import hms.map.layer.raster.RasterBuffer;
import hms.map.layer.raster.TimeWindowCache;
import hms.map.layer.tile.CellDataWriter;
import hms.map.layer.tile.ClippedImage;
import hms.map.layer.tile.ResultsTileCache;
import hms.map.layer.tile.TileException;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.scale.AWTUtil;

/**
 * Overlays animated spatial results on the map. Frames come from a time-window cache and are
 * optionally fed to a video encoder.
 */
public class SpatialResultsLayer extends SpatialResultsLayerBase implements AnimationListener {
	private ResultsTileCache cellMapping;
	private BufferedImage buffer = null;
	private final TimeWindowCache<ColorBuffer> cache = new TimeWindowCache<>();
	/**
	 * One fair permit keeps setEncoder from swapping the encoder while a frame is being encoded.
	 */
	private final Semaphore encoderLock = new Semaphore(1, true);
	private SequenceEncoder encoder;

	public SpatialResultsLayer() {
	}

	public SpatialResultsLayer(final ResultsTileCache cellMapping) {
		this.cellMapping = cellMapping;
	}

	public void setupRenderer(MapPanel mapPanel, ResultsDataSource dss, AnimationSettings settings,
			CellDataWriter cellWriter) {
		ColorCacheFactory factory = new ColorCacheFactory(settings.getOrLoadProperties());
		startRendering(mapPanel, settings, new AnimationBuffer<ColorBuffer>(factory, dss,
				settings.getVariableType(), cellWriter));
	}

	/**
	 * Starts filling the frame cache for the given settings.
	 * 
	 * @param mapPanel      the map panel to draw on
	 * @param settings      animation properties
	 * @param animationData source of the frames to cache
	 */
	public void startRendering(final MapPanel mapPanel, AnimationSettings settings,
			AnimationBuffer<ColorBuffer> animationData) {
		this.setMapPanel(mapPanel);

		// Make sure we have the latest cellMapping
		String cacheFolder = ResultsTileCache.cacheDirectory(mapPanel.getBasin());
		// The mapping is rebuilt only when it is missing or belongs to another cache folder. The
		// old one is stopped first.
		if (cellMapping == null || !cellMapping.isFor(cacheFolder)) {
			if (cellMapping != null) {
				cellMapping.stop();
			}

			this.cellMapping = new ResultsTileCache(ResultsTileCache.cacheDirectory(mapPanel.getBasin()));
			// A failed load is only logged, and the unloaded mapping is still kept.
			if (!cellMapping.load()) {
				Logger.getLogger(SpatialResultsLayer.class.getName()).log(Level.SEVERE,
						"Unable to load mapping. Need to initialize Tile Cell Mapping.");
			}
		}

		// The cache covers the settings' time window and step, holds at most the cache limit, and
		// calls repaint as frames become ready.
		cache.start(animationData, settings.getStartTime(), settings.getEndTime(), settings.getTimeStep(),
				settings.getCacheLimit(), mapPanel::repaint);
	}

	@Override
	public void prepare() throws TileException {
		// Tiles for the current scale are requested before the frame buffer is sized.
		cellMapping.requestTiles(this.getMapView());
		// image could have changed size, and re-instantiating this less often is better
		if (buffer == null
				|| buffer.getWidth() != this.getMapPanel().getPaintLayer().getImage().getWidth()
				|| buffer.getHeight() != this.getMapPanel().getPaintLayer().getImage().getHeight()) {
			// re-create
			int w = this.getMapPanel().getPaintLayer().getImage().getWidth();
			int h = this.getMapPanel().getPaintLayer().getImage().getHeight();
			// w/h must be even to encode video
			if (w % 2 != 0)
				w += 1;
			if (h % 2 != 0)
				h += 1;
			// An odd size gains one pixel, so an 801x601 image gets an 802x602 buffer. The image
			// type is copied from the renderer image.
			buffer = new BufferedImage(w, h, this.getMapPanel().getPaintLayer().getImage().getType());
		}
	}

	@Override
	public void setTime(ZonedDateTime t) {
		cache.advance(t);
	}

	public void setEncoder(final SequenceEncoder encoder) {
		try {
			this.encoderLock.acquire();
		} catch (InterruptedException ex) {
			Logger.getLogger(SpatialResultsLayer.class.getName()).log(Level.SEVERE, null, ex);
			Thread.currentThread().interrupt();
			return;
		}
		this.encoder = encoder;
		this.encoderLock.release();
	}

	@Override
	public void paintFrame(final Graphics g, final ZonedDateTime time) throws TileException {
		// The shared cancel flag lets a newer render stop a wait for this frame.
		RasterBuffer rb = cache.getValue(time, this.getCancelFlag());
		if (rb == null)
			return;

		// Cancellation is checked after each slow step so a newer render does not wait on a stale
		// frame.
		if (this.isCancelled())
			return;

		ClippedImage ci = this.cellMapping.draw(rb);
		if (ci == null)
			return;

		if (this.isCancelled())
			return;

		BufferedImage mapPanelImage = this.getMapPanel().getPaintLayer().getImage();
		// Draw order is the z-order: background map, then clipped results scaled into their
		// rectangle, then overlays.
		Graphics bg = buffer.getGraphics();
		try {
			bg.drawImage(mapPanelImage, 0, 0, null);
			bg.drawImage(ci,
					ci.getRect().l, ci.getRect().t, ci.getRect().r, ci.getRect().b,
					0, 0, ci.getWidth(), ci.getHeight(), null);
			Hms.hmsFrame().getMapPanel().paintOverlay(bg);
		} finally {
			bg.dispose();
		}

		try {
			this.encoderLock.acquire();
			try {
				// A null encoder means no recording. The frame is still painted either way.
				if (this.encoder != null) {
					encoder.encodeNativeFrame(AWTUtil.fromBufferedImageRGB(buffer));
				}
			} finally {
				this.encoderLock.release();
			}
		} catch (IOException | InterruptedException e) {
			Logger.getLogger(SpatialResultsLayer.class.getName()).log(Level.SEVERE, null, e);
		}
		// The composed frame covers the target from its origin.
		g.drawImage(buffer, 0, 0, null);
	}

	@Override
	public void onTimeChanged(ZonedDateTime date) {
		this.updateCancelFlag();
		// A null graphics makes the base class paint on the panel's own graphics.
		this.render(date, null);
	}

	@Override
	public void onLoopChanged(boolean shouldLoop) {
	}

	@Override
	public void detach() {
		// After detach isCellMapped returns false and getCellIndex returns -1.
		// A running render is cancelled before the frame cache stops, so a render waiting for a
		// frame sees the cancel when the stopping cache wakes it; super.detach then waits for it
		// to end before the tile mapping is dropped.
		this.getCancelFlag().set(true);
		cache.stop();
		super.detach();
		if (cellMapping != null)
			cellMapping.stop();

		this.cellMapping = null;
	}

	public boolean isCellMapped() {
		return this.cellMapping != null;
	}

	@Override
	public void paint(ZonedDateTime date, Graphics g) {
		this.updateCancelFlag();
		this.render(date, g);
	}

	/**
	 * Returns the cell index at a point.
	 *
	 * @param pt the point.
	 * @return the cell index, or -1 when no cell mapping is loaded.
	 */
	public int getCellIndex(WorldPt pt) {
		return cellMapping != null ? cellMapping.valueAt(pt) : -1;
	}
}
