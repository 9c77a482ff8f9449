/*
 * Draws one raster as a map layer. paint projects the raster's four corners to the screen to
 * decide whether the raster sits upright there, then calls drawTiles. drawTiles takes value blocks
 * one at a time from a RasterBlockFetcher over the RasterSource, colors each sampled value through
 * RasterDisplayProperties and writes it into an off-screen ARGB buffer, keeping a byte mask of
 * which buffer pixels hold real samples. When the raster is coarse on screen, fillEdges (or
 * interpolateHoles when stretch is requested) spreads those samples into the empty pixels between
 * them before the buffer is drawn. A shared AtomicBoolean, set through tryPaint and handed to the
 * fetcher, lets another thread stop a paint, and the rendered flag tells isCacheable whether the
 * last paint finished.
 */
package hms.map.layer;

import hec.map.MapScale;

import hms.map.color.RasterDisplayProperties;
import hms.geo.transform.CoordinateTransform;
import hms.map.paint.PaintItem;
import hms.map.raster.block.BlockStatus;
import hms.map.raster.block.RasterBlock;
import hms.map.raster.block.RasterBlockFetcher;
import hms.map.core.raster.source.RasterSource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores and renders .tiff or other kind of raster/image data.
 *
 */
public class RasterLayer implements PaintItem {


    /**
     * Shared by all instances; exceptions caught in drawTiles and in the fill passes are reported
     * here at WARNING.
     */
    private static Logger logger = Logger.getLogger(RasterLayer.class.getName());


    // Variables to track rendering status; cancelled is set back to false when paint(Graphics) exits
    private AtomicBoolean cancelled = new AtomicBoolean(false);     // Set to true if listener wishes to interrupt the paint method
    private boolean enabled = true;                                 // A paint only counts as rendered while this is true.
    /**
     * Cleared at the start of each paint, so isCacheable is false while a paint is running and
     * after any paint that throws or returns false.
     */
    private boolean rendered = false;                               // Set to true if rendering finished without being cancelled.

    /**
     * e2x and n2y turn map easting and northing into screen x and y; getWorldRect supplies the map
     * extent that drawTiles divides by the clip size.
     */
    private final MapScale mapScale;
    /**
     * Supplies bounds, the image transform, level choice and value blocks; the level and block
     * queries all pass tiffId.
     */
    private final RasterSource mapView;
    private final int tiffId;
    /**
     * Upper bound handed to selectLevel when the resolution level is chosen.
     */
    private final int maxLevel;
    private final String name;
    /**
     * Links converter input (what the inverse image transform yields) with map coordinates:
     * transform goes toward the map, inverseTransform back.
     */
    private final CoordinateTransform converter;

    /**
     * Not final, because setDisplayProperties may swap it; drawTiles reads it for every sample it
     * colors.
     */
    private RasterDisplayProperties displayProperties;

    public
    RasterLayer(String name, MapScale mapScale, RasterSource mapView, int tiffId, RasterDisplayProperties displayProperties,
                int maxLevel, CoordinateTransform converter) {
        // A null name falls back to the class string, so getName never returns null.
        this.name = name == null ? this.getClass().toString() : name;
        // No argument is checked here; paint throws when mapScale or converter is null.
        this.mapScale = mapScale;
        this.mapView = mapView;
        this.tiffId = tiffId;
        this.maxLevel = maxLevel;
        this.displayProperties = displayProperties;
        this.converter = converter;
    }

    public void setDisplayProperties(RasterDisplayProperties displayProperties) {
        // Takes effect on the next paint; it neither starts a paint nor clears the rendered flag.
        this.displayProperties = displayProperties;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean tryPaint(boolean value) throws Exception {
        // Despite the name, this stores value in the cancel flag and returns it; true asks a
        // running paint to stop at its next row check, and the fetcher holds the same flag object.
        // Only the end of paint clears the flag, so true set while no paint runs also stops the
        // next paint.
        cancelled.set(value);
        return cancelled.get();
    }

    @Override
    public boolean isCacheable() {
        // True only when the last paint drew without being cancelled while the layer was visible;
        // also true when the raster lies wholly outside the view, since drawTiles reports that
        // case as drawn.
        return this.rendered;
    }

    @Override
    public void setVisible(boolean enabled) {
        // Hiding does not skip drawing: paint still draws, but a paint that ends while hidden is
        // not marked rendered.
        this.enabled = enabled;
    }

    @Override
    public boolean isVisible() {
        return enabled;
    }

    @Override
    public synchronized void paint(Graphics graphics) throws Exception {
        rendered = false;
        boolean drawn = false;

        try {
            if (mapScale == null) {
                throw new Exception("Mapscale is not defined.");
            } else if (converter == null) {
                throw new Exception("Map object coordinate converter (ICoordinateConverter) is not defined..");
            }

            int x_coords[] = new int[4];
            int y_coords[] = new int[4];

            // The image bounds are in raster coordinates; the inverse image transform takes each
            // corner back to converter input, the converter takes it to map coordinates, and
            // mapScale takes it to screen pixels.
            Rectangle2D rect1 = mapView.getImageBounds();

            // reuse these points
            CoordinateTransform trans = mapView.getImageTransform();
            Point2D pt3 = trans.inverseTransform(rect1.getX(), rect1.getY(), null);
            Point2D pt2 = converter.transform(pt3.getX(), pt3.getY(), pt3);

            // Corners go round the image bounds as (minX,minY), (maxX,minY), (maxX,maxY),
            // (minX,maxY). Matching x for corners 0 and 3 and for 1 and 2, and matching y for 0
            // and 1 and for 2 and 3, mean an upright screen rectangle and the direct path; any
            // rotation or skew, even a one-pixel rounding difference, takes the transformed path.
            x_coords[0] = mapScale.e2x(pt2.getX());
            y_coords[0] = mapScale.n2y(pt2.getY());

            pt3 = trans.inverseTransform(rect1.getX() + rect1.getWidth(), rect1.getY(), pt2);
            pt2 = converter.transform(pt3.getX(), pt3.getY(), pt3);

            x_coords[1] = mapScale.e2x(pt2.getX());

            y_coords[1] = mapScale.n2y(pt2.getY());


            pt3 = trans.inverseTransform(rect1.getX() + rect1.getWidth(), rect1.getY() + rect1.getHeight(), pt2);
            pt2 = converter.transform(pt3.getX(), pt3.getY(), pt3);
            x_coords[2] = mapScale.e2x(pt2.getX());
            y_coords[2] = mapScale.n2y(pt2.getY());

            pt3 = trans.inverseTransform(rect1.getX(), rect1.getY() + rect1.getHeight(), pt2);
            pt2 = converter.transform(pt3.getX(), pt3.getY(), pt3);

            x_coords[3] = mapScale.e2x(pt2.getX());
            y_coords[3] = mapScale.n2y(pt2.getY());



            // Check whether map is being drawn without rotation.
            if (    (x_coords[0] == x_coords[3]) &&
                    (x_coords[1] == x_coords[2]) &&
                    (y_coords[0] == y_coords[1]) &&
                    (y_coords[2] == y_coords[3])
               )
                drawn = drawTiles((Graphics2D) graphics, true /*directCoordinates*/, false/*useStretch*/);
            else
                drawn = drawTiles((Graphics2D) graphics, false /*directCoordinates*/, false/*useStretch*/);

        } finally {
            // The drawTiles result, the cancel flag and the enabled flag together decide whether
            // the output counts as rendered and cacheable.
            if (drawn && !cancelled.get() && this.enabled) {
                rendered = true;
            }
            // Cleared on every exit, normal or thrown, so a cancel request does not outlive the
            // paint that sees it.
            cancelled.set(false);
        }
    }

    //returns false if processing was cancelled or failed
    private boolean drawTiles(Graphics2D g2d, boolean directCoordinates, boolean useStretch) throws Exception {

        // Every call here passes false; true is refused by an exception thrown before the try, so
        // it is not caught and logged below but reaches paint's caller.
        if (useStretch)
            throw new Exception("Not yet tested");

        try {
            Rectangle deviceRect = g2d.getDeviceConfiguration().getBounds();

            // determine the raw area which needs to be drawn into in device coordinates
            Rectangle clipRect = g2d.getClipBounds();
            // With no clip set, the whole device bounds are drawn and the buffer below is sized to
            // the device.
            if (clipRect == null)
                clipRect = deviceRect;

            // reuse this object
            Point2D pt3 = new Point2D.Double();

            CoordinateTransform trans = mapView.getImageTransform();
            // cropRect is the map extent of the view; dividing it by the clip size below treats
            // the two as covering the same area.
            Rectangle2D cropRect = mapScale.getWorldRect().getRectangle2D();

            // map units per device pixel; the clip area is widened by one pixel on all edges
            // since some coordinates may be off screen
            double widthPerPixel = cropRect.getWidth() / clipRect.width;
            double heightPerPixel = cropRect.getHeight() / clipRect.height;


            // rect1 = map coordinates of the clip area, widened by one pixel on all edges
            // rect2 = bounds of the clip area corners through the converter's inverse
            // rect3 = rect2 in raster coordinates
            // rect4 = bounds of the rect1 corners through the converter's inverse
            // rect5 = rect4 in raster coordinates, used to clip the raster pixels

            Rectangle2D rect1 = new Rectangle2D.Double(cropRect.getX() - widthPerPixel, cropRect.getY() - heightPerPixel,
                    cropRect.getWidth() + 2.0 * widthPerPixel, cropRect.getHeight() + 2.0 * heightPerPixel);

            // Example: a 1000 by 500 map-unit view in a 100 by 50 pixel clip gives 10 units per
            // pixel, so rect1 extends 10 units past each edge of cropRect.
            Rectangle2D rect2 = new Rectangle2D.Double();
            Rectangle2D rect3 = new Rectangle2D.Double();
            Rectangle2D rect4 = new Rectangle2D.Double();
            Rectangle2D rect5 = new Rectangle2D.Double();

            // Direct mode uses the map rectangles as raster rectangles without any transform.
            if (directCoordinates) {
                // set rects to known values since no rotation is involved
                rect3.setRect(cropRect);
                rect5.setRect(rect1);
            } else {
                // rect2
                pt3 = converter.inverseTransform(cropRect.getMinX(), cropRect.getMinY(), pt3);
                // Each rectangle starts as a zero-size box at its first corner and grows with add
                // to hold the other three, giving the axis-aligned bounds of the transformed
                // four-sided shape.
                rect2.setRect(pt3.getX(), pt3.getY(), 0.0, 0.0);

                pt3 = converter.inverseTransform(cropRect.getMaxX(), cropRect.getMaxY(), pt3);
                rect2.add(pt3);

                pt3 = converter.inverseTransform(cropRect.getMinX(), cropRect.getMaxY(), pt3);
                rect2.add(pt3);

                pt3 = converter.inverseTransform(cropRect.getMaxX(), cropRect.getMinY(), pt3);
                rect2.add(pt3);

                // rect4

                pt3 = converter.inverseTransform(rect1.getMinX(), rect1.getMinY(), pt3);
                rect4.setRect(pt3.getX(), pt3.getY(), 0.0, 0.0);

                pt3 = converter.inverseTransform(rect1.getMaxX(), rect1.getMaxY(), pt3);
                rect4.add(pt3);

                pt3 = converter.inverseTransform(rect1.getMinX(), rect1.getMaxY(), pt3);
                rect4.add(pt3);

                pt3 = converter.inverseTransform(rect1.getMaxX(), rect1.getMinY(), pt3);
                rect4.add(pt3);

                // rect3

                pt3 = trans.transform(rect2.getMinX(), rect2.getMinY(), pt3);
                rect3.setRect(pt3.getX(), pt3.getY(), 0.0, 0.0);

                pt3 = trans.transform(rect2.getMaxX(), rect2.getMaxY(), pt3);
                rect3.add(pt3);

                pt3 = trans.transform(rect2.getMinX(), rect2.getMaxY(), pt3);
                rect3.add(pt3);

                pt3 = trans.transform(rect2.getMaxX(), rect2.getMinY(), pt3);
                rect3.add(pt3);

                // rect5

                pt3 = trans.transform(rect4.getMinX(), rect4.getMinY(), pt3);
                rect5.setRect(pt3.getX(), pt3.getY(), 0.0, 0.0);

                pt3 = trans.transform(rect4.getMaxX(), rect4.getMaxY(), pt3);
                rect5.add(pt3);

                pt3 = trans.transform(rect4.getMinX(), rect4.getMaxY(), pt3);
                rect5.add(pt3);

                pt3 = trans.transform(rect4.getMaxX(), rect4.getMinY(), pt3);
                rect5.add(pt3);

            }

            // nothing to draw when the raster does not overlap the clip area
            Rectangle2D rect7 = mapView.getMapBounds(converter);
            // If checkBounds throws, the catch below logs it and drawTiles returns false.
            RasterUtils.checkBounds(rect7);

            // Returning true counts as a successful paint, so a raster wholly outside the view
            // still marks the layer rendered.
            if (!rect1.intersects(rect7))
            	return true;

            widthPerPixel = cropRect.getWidth() / clipRect.width;
            heightPerPixel = cropRect.getHeight() / clipRect.height;

            // imgRect is in raster coordinates; its two corners anchor the per-pixel distance
            // estimate below.
            Rectangle2D imgRect = mapView.getImageBounds();

            // Figure out what level to use.
            int level = mapView.selectLevel(tiffId, clipRect, cropRect, converter, maxLevel);

            // determine the pixel sizes of the raster at this level
            Point2D levelPixelSize = mapView.getPixelSize(tiffId, level);
            // The row and column loops rely on these signs: rows run toward smaller y and columns
            // toward larger x. The asserts run only when assertions are enabled.
            assert (levelPixelSize.getX() > 0) : "Logic below assumes tiff increment x direction is positive";
            assert (levelPixelSize.getY() < 0) : "Logic below assumes tiff increment y direction is negative";

            // triP1 holds half a pixel; subtracting it from a pixel's midpoint below leaves the
            // pixel's first corner. Example: sizes 10 and -10 with coordX1 = 100 give midpoint
            // 105, minus 5 is 100.
            Point2D triP1 = new Point2D.Double(0.0, 0.0);

            if (!useStretch) {
                // if not using stretch method, this is used later on to center each 'pixel' on it's actual coordinate
                triP1.setLocation(levelPixelSize.getX() / 2.0, levelPixelSize.getY() / 2.0);
            }

            // corner of the raster = (imgRectMinX, imgRectMinY)
            // these points are in the order (1) -> (2) [left to right] then (1) -> (3) [top to bottom]

            Point2D triPix1 = new Point2D.Double(imgRect.getMinX(), imgRect.getMinY());
            // triPix2 is one pixel to the right; triPix3 subtracts the negative y size, so it lies
            // one pixel toward larger y.
            Point2D triPix2 = new Point2D.Double(imgRect.getMinX() + levelPixelSize.getX(), imgRect.getMinY());
            Point2D triPix3 = new Point2D.Double(imgRect.getMinX(), imgRect.getMinY() - levelPixelSize.getY());

            // raster -> map

            Point2D triView = trans.inverseTransform(triPix1.getX(), triPix1.getY(), triPix1);
            triPix1 = converter.transform(triView.getX(), triView.getY(), triView);

            triView = trans.inverseTransform(triPix2.getX(), triPix2.getY(), triPix2);
            triPix2 = converter.transform(triView.getX(), triView.getY(), triView);

            triView = trans.inverseTransform(triPix3.getX(), triPix3.getY(), triPix3);
            triPix3 = converter.transform(triView.getX(), triView.getY(), triView);

            // the same steps from the opposite corner of the raster

            Point2D triPixMax = new Point2D.Double(imgRect.getMaxX(), imgRect.getMaxY());
            // At the max corner the steps go one pixel back in x and one pixel back in y, so both
            // probe points stay inside the image.
            Point2D triPixMax1 = new Point2D.Double(imgRect.getMaxX() - levelPixelSize.getX(), imgRect.getMaxY());
            Point2D triPixMax2 = new Point2D.Double(imgRect.getMaxX(), imgRect.getMaxY() + levelPixelSize.getY());

            // raster -> map

            triView = trans.inverseTransform(triPixMax.getX(), triPixMax.getY(), triPixMax);
            triPixMax = converter.transform(triView.getX(), triView.getY(), triView);

            triView = trans.inverseTransform(triPixMax1.getX(), triPixMax1.getY(), triPixMax1);
            triPixMax1 = converter.transform(triView.getX(), triView.getY(), triView);

            triView = trans.inverseTransform(triPixMax2.getX(), triPixMax2.getY(), triPixMax2);
            triPixMax2 = converter.transform(triView.getX(), triView.getY(), triView);

            // map distances of one raster pixel step in each direction

            double triDist01 = Math.sqrt(
                                   (triPix1.getX() - triPix2.getX()) * (triPix1.getX() - triPix2.getX()) +
                                   (triPix1.getY() - triPix2.getY()) * (triPix1.getY() - triPix2.getY())
                               );
            double triDist02 = Math.sqrt(
                                   (triPix1.getX() - triPix3.getX()) * (triPix1.getX() - triPix3.getX()) +
                                   (triPix1.getY() - triPix3.getY()) * (triPix1.getY() - triPix3.getY())
                               );

            double triDistMax01 = Math.sqrt(
                                      (triPixMax.getX() - triPixMax1.getX()) * (triPixMax.getX() - triPixMax1.getX()) +
                                      (triPixMax.getY() - triPixMax1.getY()) * (triPixMax.getY() - triPixMax1.getY())
                                  );
            double triDistMax02 = Math.sqrt(
                                      (triPixMax.getX() - triPixMax2.getX()) * (triPixMax.getX() - triPixMax2.getX()) +
                                      (triPixMax.getY() - triPixMax2.getY()) * (triPixMax.getY() - triPixMax2.getY())
                                  );


            // The larger of the two corners' distances sets both the sampling step and the border,
            // so those suit the coarser end of the raster.
            double triMin1 = (triDist01 < triDistMax01 ? triDist01 : triDistMax01);
            double triMin2 = (triDist02 < triDistMax02 ? triDist02 : triDistMax02);

            double triMax1 = (triDist01 > triDistMax01 ? triDist01 : triDistMax01);
            double triMax2 = (triDist02 > triDistMax02 ? triDist02 : triDistMax02);


            // xFactor is raster pixels per screen pixel. Example: 10 map units per screen pixel
            // over 2.5 units per raster pixel gives 4.0, so xStep 4 reads every fourth column; 30
            // units per raster pixel gives 0.33 and xStep is raised to 1.
            double xFactor = (widthPerPixel / triMax1);
            double yFactor = (heightPerPixel / triMax2);

            int xStep = (int) xFactor;
            int yStep = (int) yFactor;

            // ensure step size is at least one
            if (xStep < 1)
                xStep = 1;
            if (yStep < 1)
                yStep = 1;

 
            // Determine the border size.  xFactor and yFactor should not be modified.
            int borderSize = (int) Math.round(Math.ceil(Math.max(triMax1 / widthPerPixel, triMax2 / heightPerPixel)));


            // retrieve these blocks on demand
            List blockIds = mapView.getBlockIds(tiffId, level, rect1, converter, 1.0, true, true, true);

            // Blocks are chosen over rect1, the widened view; prepareBlocks and later loadTiff
            // ready the source for this level before the fetcher starts.
            mapView.prepareBlocks(tiffId, level);



            // Buffer and mask are one pixel larger than the clip on every side, matching rect1's
            // widening; screen positions are shifted by +1 when written and the buffer is drawn at
            // (-1,-1), so the border falls outside the clip.
            BufferedImage goodImage = new BufferedImage(clipRect.width + 2, clipRect.height + 2, BufferedImage.TYPE_INT_ARGB);
            // Indexed [y][x]. Values: 0 empty, 1 real sample; fillEdges later writes 2 for row
            // fills and 3 for column fills.
            byte[][] mask = new byte[clipRect.height + 2][clipRect.width + 2];

            WritableRaster image = goodImage.getRaster();
            int pixel[] = new int[4];

            // Based on block count, refresh the drawing buffer every imageInterval blocks.
            int imageInterval = (int) Math.sqrt(blockIds.size());
            // Example: 400 blocks gives max(20 / 5, 40) = 40; 25 blocks gives max(1, 2) = 2; 4
            // blocks gives 0, raised to 1.
            imageInterval = Math.max(imageInterval / 5, blockIds.size() / 10);
            if (imageInterval <= 0)
                imageInterval = 1;

            // clearRect fills with this background, so each redraw first wipes the clip to fully
            // transparent.
            g2d.setBackground(new Color(0, 0, 0, 0));

            Point pt = new Point();

            Point2D.Double triPts[] = new Point2D.Double[4];

            for (int k = 0; k < triPts.length; k++)
                triPts[k] = new Point2D.Double();

            mapView.loadTiff(tiffId);


            byte priority = 3;
            // The fetcher gets the same AtomicBoolean that tryPaint sets, so both see one cancel
            // state.
            RasterBlockFetcher fetcher = new RasterBlockFetcher(name, mapView, blockIds, tiffId, level, priority,cancelled);
            // Counts blocks already drawn; used only to space the progressive redraws.
            int blockCnt = 0; 


            while (true)
            {
                // A null block ends the paint as not drawn, so the layer stays non-cacheable.
                RasterBlock block = fetcher.nextBlock();
                if (block == null)
                    return false;

            // The End marker means all blocks are done: the buffer is drawn once more, then holes
            // are filled when needed.
            if (block.getStatus() == BlockStatus.End) {
                //done
                g2d.clearRect(0, 0, clipRect.width, clipRect.height);
                g2d.drawImage(goodImage, -1, -1, null);

                // Either axis below 1.415 triggers filling. Examples: xFactor 0.5 with step 1
                // gives 0.5 and fills; 3.2 with step 3 gives 1.07 and fills; 1.9 with step 1 gives
                // 1.9 and leaves that axis as drawn.
                boolean fewScreenPixels = (((xFactor / (double) xStep) < 1.415) || ((yFactor / (double) yStep) < 1.415));

                if (fewScreenPixels) {
                    if (useStretch)
                        interpolateHoles(g2d, clipRect, borderSize, goodImage, mask);
                    else {
                        fillEdges(g2d, clipRect, borderSize, goodImage, mask, directCoordinates);
                    }
                }

                return true;
            }

                // coords is row-major with blockRect.width values per row, so column i1 of row j1
                // sits at i1 + j1 * width.
                double[] coords = block.getCoordinates();


                Point2D origin = block.getOrigin();
                Rectangle blockRect = block.getBounds();


                for (int j1 = 0; j1 < blockRect.height; j1 += yStep) {
                    if (cancelled.get())
                        return false;

                    // origin is the raster coordinate of the block's first pixel; with the
                    // negative y size each row's coordY2 lies below its coordY1.
                    double coordY1 = origin.getY() + (levelPixelSize.getY() * j1);
                    double coordY2 = origin.getY() + (levelPixelSize.getY() * (j1 + 1));

                    // Rows come in decreasing y, so rows lying wholly above rect5 are skipped
                    // until the band is reached.
                    if (coordY2 > rect5.getMaxY()) {
                        continue;
                    }

                    // rows further on are outside of the clipping rect
                    if (coordY1 < rect5.getMinY())
                        break;

                    for (int i1 = 0; i1 < blockRect.width; i1 += xStep) {
                        double coordX1 = origin.getX() + (levelPixelSize.getX() * i1);
                        double coordX2 = origin.getX() + (levelPixelSize.getX() * (i1 + 1.0));


                        // Columns come in increasing x, so the same skip-then-break applies from
                        // the left side.
                        if (coordX2 < rect5.getMinX())
                            continue;

                        // columns further on are outside of the clipping rect
                        if (coordX1 > rect5.getMaxX())
                            break;



                        if (!directCoordinates) {
                            // The sample point goes back to converter input and is tested against
                            // rect4 first, then goes to map coordinates and is tested against
                            // rect1.
                            pt3 = trans.inverseTransform((coordX1 + coordX2) / 2.0 - triP1.getX(), (coordY1 + coordY2) / 2.0 - triP1.getY(), pt3);


                            // if the point is outside of the viewable area, skip it.
                            if (!rect4.contains(pt3))
                                continue;

                            // if, in map coordinates, the point is outside of the viewable area, skip it.
                            pt3 = converter.transform(pt3.getX(), pt3.getY(), pt3);

                            if (!rect1.contains(pt3)) {
                                continue;
                            }

                        } else {
                            // Direct mode hands the raster coordinate straight to mapScale with no
                            // transform and no containment test; points off the buffer are dropped
                            // by the bounds check below.
                            pt3.setLocation((coordX1 + coordX2) / 2.0 - triP1.getX(), (coordY1 + coordY2) / 2.0 - triP1.getY());
                        }


                        // The +1 shifts onto the buffer's border, so map points just left of or
                        // above the clip still land at index 0.
                        pt.x = mapScale.e2x(pt3.getX()) + 1;
                        pt.y = mapScale.n2y(pt3.getY()) + 1;


                        if (pt.x < 0 || pt.x >= image.getWidth() || pt.y < 0 || pt.y >= image.getHeight())
                            continue;

                        // The first sample written to a screen pixel wins; later samples from
                        // other rows or blocks leave it alone.
                        if (mask[pt.y][pt.x] == 1)
                            continue;

                        double val1 = coords[i1 + (j1 * blockRect.width)];

                        // NaN values stay unwritten and unmasked, so they show as transparent and
                        // may later be covered by fillEdges.
                        if (!Double.isNaN(val1)) {
                            Color color = displayProperties.getColorFromValue((float) val1);

                            int rgb = displayProperties.colorWithTransparency(color).getRGB();

                            // The bands of a TYPE_INT_ARGB raster are red, green, blue, alpha, so
                            // the packed ARGB int is split into that order, not its bit order.
                            pixel[0] = (rgb >> 16) & 0xFF;
                            pixel[1] = (rgb >> 8) & 0xFF;
                            pixel[2] = (rgb) & 0xFF;
                            pixel[3] = (rgb >> 24) & 0xFF;

                            image.setPixel(pt.x, pt.y, pixel);
                            mask[pt.y][pt.x] = 1;

                        }
                    }
                }

            // blockCnt is tested before it is incremented, so with an interval of 2 the buffer is
            // redrawn after the 3rd, 5th, 7th block and so on, showing progress while blocks load.
            if (blockCnt > 0 && blockCnt % imageInterval == 0) {
                g2d.clearRect(0, 0, clipRect.width, clipRect.height);
                g2d.drawImage(goodImage, -1, -1, null);
            }

                //release this block
                fetcher.release(block);
                blockCnt++;
            }
        } catch (Exception e) {
            // Any Exception, whether from the source, a transform or the fetcher, is logged and
            // reported as not drawn.
            logger.log(Level.WARNING, e, e::getMessage);
            return false;
        } catch (Error e) {
            // Errors are logged and rethrown, reaching paint's caller after its finally block
            // runs.
            logger.log(Level.WARNING, e, e::getMessage);

            int k = 10;
            throw e;
        }

    }


    // buffer[y][x]
    // mask = same table, where >=1 == valid
    // Grassfire-style fill: each filled pixel is copied into up to borderSize empty neighbours,
    // first along the rows in both directions, then along the columns in both directions.
    // Without direct coordinates the gaps between the leftmost and rightmost filled pixel of each row are filled too.
    private void fillEdges(Graphics2D g2d, Rectangle clipRect, int borderSize, BufferedImage goodImage, byte[][] mask, boolean directCoordinates) {
        // borderSize is raster pixel size over screen pixel size, rounded up; e.g. 30 map units
        // per raster pixel over 10 per screen pixel gives 3, and a sample at x = 10 then fills x =
        // 11, 12 and 13 in the first pass.
        int pixel[] = new int[4];
        WritableRaster image = goodImage.getRaster();

        // factorLeft is borderSize; fadeLeft counts the empty pixels still to fill after the last
        // source.
        int fadeLeft, factorLeft = borderSize;

        // fill edges
        for (int y = 0; y < mask.length; y++) {
            // Reset per row so no color carries over from the end of the previous row.
            fadeLeft = 0;
            for (int x = 0; x < mask[y].length; x++) {
                try {
                    // This pass uses only real samples (mask 1) as sources; a source sets the
                    // counter to factorLeft + 1, and the decrement at the end of the same step
                    // leaves factorLeft fills.
                    if (mask[y][x] == 1) {
                        image.getPixel(x, y, pixel);
                        fadeLeft = factorLeft + 1;
                    } else if (fadeLeft > 0) {
                        image.setPixel(x, y, pixel);
                        mask[y][x] = 2;
                    }
                    fadeLeft--;
                } catch (Exception e) {
                    // Errors in this pass are dropped without logging; the later passes log
                    // theirs.
                    int kk = 10;
                }
            }
        }


        for (int y = 0; y < mask.length; y++) {
            fadeLeft = 0;
            // The right-to-left pass starts at the last column of each row. It treats fill
            // values 2 as sources too.
            for (int x = mask[y].length - 1; x >= 0; x--) {
                try {
                    // Row fills from the first pass count as sources here, so a run can extend
                    // left as well as right of each sample.
                    if (mask[y][x] != 0) {
                        image.getPixel(x, y, pixel);
                        fadeLeft = factorLeft + 1;
                    } else if (fadeLeft > 0) {
                        image.setPixel(x, y, pixel);
                        mask[y][x] = 2;
                    }
                    fadeLeft--;
                } catch (Exception e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    int u = 10;
                }
            }
        }


        // The vertical passes set the counter to factorUp with no +1, so making factorUp one
        // larger gives them the same borderSize reach as the row passes.
        int fadeUp, factorUp = factorLeft + 1;

        for (int x = 0; x < mask[0].length; x++) {
            fadeUp = 0;
            for (int y = 0; y < mask.length; y++) {
                try {
                    // Any filled pixel, row fills included, is a source here, so a sample can
                    // spread into a square up to borderSize pixels around it.
                    if (mask[y][x] != 0) {
                        image.getPixel(x, y, pixel);
                        fadeUp = factorUp;
                    } else if (fadeUp > 0) {
                        image.setPixel(x, y, pixel);
                        mask[y][x] = 3;
                    }
                    fadeUp--;
                } catch (Exception e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    int u = 10;
                }
            }
        }


        for (int x = 0; x < mask[0].length; x++) {
            fadeUp = 0;
            // The bottom-to-top pass starts at the last row.
            for (int y = mask.length - 1; y >= 0; y--) {
                try {
                    if (mask[y][x] != 0) {
                        image.getPixel(x, y, pixel);
                        fadeUp = factorUp;
                    } else if (fadeUp > 0) {
                        image.setPixel(x, y, pixel);
                        mask[y][x] = 3;
                    }
                    fadeUp--;
                } catch (Exception e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    int u = 10;
                }
            }
        }


        try {

            // The gap fill runs only in transformed mode: in each row, every hole from the first
            // to the last filled pixel takes the color of the nearest filled pixel to its left.
            if (!directCoordinates) {
                for (int y = 0; y < mask.length; y++) {
                    int ptxLeft = 0;
                    int ptxRight = 0;

                    for (int x = 0; x < mask[y].length; x++) {
                        if (mask[y][x] != 0) {
                            ptxLeft = x;
                            break;
                        }
                    }
                    // The search stops at ptxLeft; an all-empty row leaves both ends at 0 and the
                    // fill loop below does nothing.
                    for (int x = mask[y].length - 1; x >= ptxLeft; x--) {
                        if (mask[y][x] != 0) {
                            ptxRight = x;
                            break;
                        }
                    }

                    // pixel is reloaded at each filled pixel and carried into the holes after it;
                    // the mask is not changed here.
                    for (int x = ptxLeft; x < ptxRight; x++) {
                        if (mask[y][x] != 0)
                            image.getPixel(x, y, pixel);
                        else
                            image.setPixel(x, y, pixel);
                    }
                }
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }


        // The filled buffer replaces what the End step drew.
        g2d.clearRect(0, 0, clipRect.width, clipRect.height);
        g2d.drawImage(goodImage, -1, -1, null);


    }


    /**
     * Fills each empty pixel inside the bounding box of real samples with a distance-weighted
     * blend of up to four nearby samples, one per diagonal quadrant, then redraws the buffer. Only
     * mask value 1 counts as a sample, and blended pixels update neither the mask nor the lookup
     * maps, so they never feed later pixels.
     */
    private void interpolateHoles(Graphics2D g2d, Rectangle clipRect, int borderSize, BufferedImage goodImage, byte[][] mask) {


        int pixel[] = new int[4];
        WritableRaster image = goodImage.getRaster();



        // rows maps each y to the sorted x values of its samples and columns maps each x to its
        // sorted y values, so floor and ceiling lookups find the nearest sample in a given
        // direction.
        TreeMap<Integer, TreeSet<Integer>> rows = new TreeMap<Integer, TreeSet<Integer>>();
        TreeMap<Integer, TreeSet<Integer>> columns = new TreeMap<Integer, TreeSet<Integer>>();

        // Traverse the mask and initialize the TreeMaps
        Rectangle filledRect = null;
        for (int y = 0; y < mask.length; y++) {
            TreeSet<Integer> row = null;

            for (int x = 0; x < mask[y].length; x++) {
                if (mask[y][x] == 1) {
                    if (filledRect == null)
                        filledRect = new Rectangle(x, y, 0, 0);
                    else
                        filledRect.add(x, y);

                    if (row == null) {
                        row = new TreeSet<Integer>();
                        rows.put(y, row);
                    }
                    row.add(x);
                    TreeSet<Integer> column = columns.get(x);
                    if (column == null) {
                        column = new TreeSet<Integer>();
                        columns.put(x, column);
                    }
                    column.add(y);

                }
            }
        }

        // One candidate per quadrant, with offsetX and offsetY as its direction: 0 up-left, 1
        // up-right, 2 down-left, 3 down-right in buffer coordinates where y grows downward; x of
        // -1 marks no candidate.
        Point diamond[] = new Point[4];
        int offsetX[] = {-1, 1, -1, 1};
        int offsetY[] = {-1, -1, 1, 1};

        for (int n = 0; n < diamond.length; n++)
            diamond[n] = new Point();

        double distPoint[] = new double[diamond.length];
        double factors[] = new double[distPoint.length];

        double vals[] = new double[diamond.length];

        // Traverse the mask again and interpolate holes from surrounding pixels
        for (int y = 0; y < mask.length; y++) {
            // using the row map, find the next pixels to the left and right.
            for (int x = 0; x < mask[y].length; x++) {
                if (filledRect.contains(x, y)) {
                    try {
                        if (mask[y][x] != 1) {
                            for (int n = 0; n < diamond.length; n++)
                                diamond[n].setLocation(-1, -1);

                            // For each surrounding location, we will compile a corresponding set of candidates
                            Map.Entry<Integer, TreeSet<Integer>> belowEntry = rows.floorEntry(y);
                            // Seeds come from the nearest sampled row at or above y and the
                            // nearest strictly below; in each, the nearest sample at or left of x
                            // and the nearest strictly right of x.
                            Map.Entry<Integer, TreeSet<Integer>> aboveEntry = rows.ceilingEntry(y + 1);

                            if (belowEntry != null) {
                                Integer x1 = belowEntry.getValue().floor(x);
                                Integer x2 = belowEntry.getValue().ceiling(x + 1);
                                if (x1 != null)
                                    diamond[0].setLocation(x1, belowEntry.getKey());
                                if (x2 != null)
                                    diamond[1].setLocation(x2, belowEntry.getKey());
                            }
                            if (aboveEntry != null) {
                                Integer x1 = aboveEntry.getValue().floor(x);
                                Integer x2 = aboveEntry.getValue().ceiling(x + 1);
                                if (x1 != null)
                                    diamond[2].setLocation(x1, aboveEntry.getKey());
                                if (x2 != null)
                                    diamond[3].setLocation(x2, aboveEntry.getKey());
                            }

                            for (int n = 0; n < diamond.length; n++) {
                                if (diamond[n].x == -1)
                                    continue;

                                // Squared distances are used throughout, so no square roots are
                                // taken.
                                int bestDist = (diamond[n].x - x) * (diamond[n].x - x) + (diamond[n].y - y) * (diamond[n].y - y);

                                Integer xx = x;
                                Map.Entry<Integer, TreeSet<Integer>> iter;
                                // The refinement walks sampled columns outward in the quadrant's x
                                // direction, taking in each the nearest sample on the quadrant's y
                                // side, and stops once the horizontal gap alone exceeds the best
                                // squared distance, since no farther column can beat it.
                                while ((iter = (offsetX[n] < 0) ? columns.floorEntry(xx) : columns.ceilingEntry(xx + 1)) != null) {
                                    Integer xTest = iter.getKey();
                                    if ((x - xTest) * (x - xTest) > bestDist)
                                        break;
                                    Integer yTest = (offsetY[n] < 0) ? iter.getValue().floor(y) : iter.getValue().ceiling(y + 1);
                                    if (yTest == null) {
                                        // A column with no sample on the needed side is passed
                                        // over.
                                        xx = xTest + offsetX[n];
                                        continue;
                                    }

                                    // Do a real distance test.
                                    int dist = (xTest - x) * (xTest - x) + (yTest - y) * (yTest - y);

                                    if (dist < bestDist) {
                                        bestDist = dist;
                                        diamond[n].setLocation(xTest, yTest);
                                    }

                                    xx = xTest + offsetX[n];
                                }
                            }

                            // Example: two candidates at squared distances 1 and 3 give total 4,
                            // weights 0.75 and 0.25, squared 0.5625 and 0.0625, normalized 0.9 and
                            // 0.1, so the nearer sample dominates.
                            double totalDist = 0;

                            // Calculate total distance.
                            for (int n = 0; n < diamond.length; n++) {
                                if (diamond[n].x == -1)
                                    continue;
                                distPoint[n] = (diamond[n].x - x) * (diamond[n].x - x) + (diamond[n].y - y) * (diamond[n].y - y);
                                totalDist += distPoint[n];
                            }

                            // Calculate percentages
                            for (int n = 0; n < diamond.length; n++)
                                factors[n] = ((diamond[n].x != -1) ? ((totalDist - distPoint[n]) / totalDist) : 0);

                            // Square the weights.
                            for (int n = 0; n < diamond.length; n++)
                                factors[n] *= factors[n];

                            // Now normalize the percentages
                            double factorSum = 0;
                            for (int n = 0; n < diamond.length; n++)
                                factorSum += factors[n];
                            for (int n = 0; n < diamond.length; n++)
                                factors[n] /= factorSum;

                            for (int n = 0; n < diamond.length; n++)
                                vals[n] = 0;

                            // Sum surrounding values multiplied by their weight
                            for (int n = 0; n < diamond.length; n++) {
                                if (diamond[n].x == -1)
                                    continue;
                                // Each band of a candidate adds in proportion to its weight, so
                                // alpha is blended along with the color.
                                image.getPixel(diamond[n].x, diamond[n].y, pixel);
                                for (int k = 0; k < 4; k++)
                                    vals[k] += pixel[k] * factors[n];
                            }

                            image.setPixel(x, y, vals);
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        int k = 10;
                    }
                }
            }
        }

        // The buffer is redrawn once, after every hole has been filled.
        g2d.clearRect(0, 0, clipRect.width, clipRect.height);
        g2d.drawImage(goodImage, -1, -1, null);

    }

}
