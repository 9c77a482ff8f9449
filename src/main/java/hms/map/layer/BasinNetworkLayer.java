/*
 * Paints the basin network of a basin model onto a map as element outlines, reach lines, element
 * icons and text labels, in that order, each layer over the last. paint builds the visible world
 * extent from the map scale and keeps it in a field. drawElement and createLabels read that field
 * through intersectsElement, so paint must run before either of them. Every element comes from the
 * model's icons layer, and each pass walks the same list, checking the shared cancel flag before
 * each element. drawElement saves stroke, color and composite and restores them after every draw,
 * which also undoes the composite that drawIcon sets.
 */
package hms.map.layer;

import hec.map.MapLabelItem;
import hec.map.MapScale;
import hec.map.WorldRect;

import hms.map.MapPanel;
import hms.geo.transform.CoordinateTransform;
import hms.map.label.DefaultLabelSource;
import hms.map.label.LabelSource;
import hms.map.color.ColorScheme;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel2;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;

public class BasinNetworkLayer extends AbstractBasinLayer {
    private static Logger LOG = Logger.getLogger(BasinNetworkLayer.class.getName());
    /**
     * Label font taken from a newly made JLabel, so labels use the Swing default label font as it
     * is when this class loads.
     */
    private static final Font LABEL_FONT = (new JLabel()).getFont();
    /**
     * Visible world rectangle, rebuilt on each paint; drawElement and createLabels clip against
     * it, so it stays null until a paint gets past its early returns.
     */
    private Rectangle2D extent;
    private final LabelSource labelSource;
    private final String name;

    /**
     * A null name becomes the class's toString text, such as "class
     * hms.map.layer.BasinNetworkLayer", and a null label source becomes a DefaultLabelSource, so
     * neither final field is ever null.
     */
    public BasinNetworkLayer(String name, MapPanel panel,
                             BasinModel2 basinModel, MapScale scale,
                             CoordinateTransform transform,
                             Set<Basin> selectedNames,
                             ColorScheme colorScheme, LabelSource labelSource) {
        super(panel, basinModel, scale, transform, selectedNames, colorScheme);
        this.name = (name == null) ? getClass().toString() : name;
        this.labelSource = (labelSource == null) ? new DefaultLabelSource() : labelSource;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void paint(Graphics g) throws Exception {

        // Cleared first so the layer reads as inactive unless the finally block sets it again; the
        // early returns before the try skip that block, leaving active false and the cancel flag
        // as it was.
        active = false;
        if (basinModel == null || scale == null || transform == null) {
            return;
        }

        // only display if a data layer is visible
        if (!mapContext.isJunctionLabelOn() && !mapContext.isReachLabelOn() &&
            !mapContext.isOutletLabelOn() && !mapContext.isSubbasinLabelOn()) {
            return;
        }

        try {
            if (getTransform() == null) {
                return;
            }

            WorldRect wRect = scale.getWorldRect();

            // World rectangle becomes x, y, width, height; for example w=100, s=200, e=300, n=500
            // gives a rectangle at (100,200) that is 200 wide and 300 high.
            extent = new Rectangle2D.Double(wRect.w, wRect.s,
                                            wRect.e - wRect.w,
                                            wRect.n - wRect.s);

            // Symbol size depends on the visible extent and sets icon size, reach line widths and
            // arrow size in drawElement.
            float symSize = getSymbolSize(extent);
            BasinElement element = null;
            ElementGroup eg = basinModel.getMapLayers().findIconsLayer();
            List<BasinElement> elements = new ArrayList<BasinElement>();

            // Without an icons layer the list stays empty and every pass below, labels included,
            // draws nothing.
            if (eg != null) {
                elements.addAll(((ElementCollection) eg).collectElements(ElementType.
                    UNSPECIFIED));
            }

            // element outlines
            if (!mapContext.isJunctionLabelOn()) {
                // Outline pass runs only while junction labels are off; it goes first so reaches,
                // icons and labels are painted over it.
                for (Iterator<BasinElement> itor = elements.iterator();
                             itor.hasNext(); ) {
                    if (cancelled.get()) {
                        return;
                    }

                    element = itor.next();
                    drawElementOutline(element, g, extent);
                }
            }

            // REACH
            if (mapContext.isJunctionLabelOn() || mapContext.isSubbasinLabelOn()) {
                // Reach pass runs when junction or subbasin labels are on and draws only reaches
                // with no element extent in the map context; the two icon passes below never draw
                // reaches, since REACH falls to their default case.
                for (Iterator<BasinElement> itor = elements.iterator();
                             itor.hasNext(); ) {
                    if (cancelled.get()) {
                        return;
                    }

                    element = itor.next();
                    if (element.getType().equals(ElementType.REACH)) {
                        if (mapContext.getElementExtent(element.getName(),
                                cancelled) == null) {
                            drawElement(element, g, symSize);
                        }
                    }
                }
            }

            // element symbols
            for (Iterator<BasinElement> itor = elements.iterator();
                         itor.hasNext(); ) {
                if (cancelled.get()) {
                    return;
                }

                element = itor.next();

                // allow drawing of checked items last
                if (element.isChecked() == true) {
                    continue;
                }

                switch (element.getType()) {
                case JUNCTION:
                case SOURCE:
                case SINK:
                case DIVERSION:
                    // Junctions, sources, sinks and diversions appear only while subbasin labels
                    // are on.
                    if (mapContext.isSubbasinLabelOn()) {
                        drawElement(element, g, symSize);
                    }
                    break;
                case SUBBASIN:
                    // A subbasin is drawn when subbasin labels are on; otherwise it is skipped
                    // only when outlet labels are on and the element has an extent in the map
                    // context.
                    if (!mapContext.isSubbasinLabelOn()) {
                        if (mapContext.isSubbasinLabelOn() ||
                            (mapContext.isOutletLabelOn() &&
                             mapContext.getElementExtent(element.getName(),
                                                         cancelled) !=
                             null)) {
                            continue;
                        }
                    }
                    drawElement(element, g, symSize);
                    break;
                case RESERVOIR:
                    if (mapContext.isSubbasinLabelOn()) {
                        drawElement(element, g, symSize);
                    }
                    break;
                default:
                    break;
                }
            }

            // draw checked elements last
            for (Iterator<BasinElement> itor = elements.iterator();
                         itor.hasNext(); ) {
                if (cancelled.get()) {
                    return;
                }
                element = itor.next();

                // draw all checked items last
                if (element.isChecked() == false) {
                    continue;
                }

                switch (element.getType()) {
                case JUNCTION:
                case SOURCE:
                case SINK:
                case DIVERSION:
                    if (mapContext.isSubbasinLabelOn()) {
                        drawElement(element, g, symSize);
                    }
                    break;
                case SUBBASIN:
                    if (!mapContext.isSubbasinLabelOn()) {
                        if (mapContext.isSubbasinLabelOn() ||
                            (mapContext.isOutletLabelOn() &&
                             mapContext.getElementExtent(element.getName(),
                                                         cancelled) !=
                             null)) {
                            continue;
                        }
                    }
                    drawElement(element, g, symSize);
                    break;
                case RESERVOIR:
                    if (mapContext.isSubbasinLabelOn()) {
                        drawElement(element, g, symSize);
                    }
                    break;
                default:
                    break;
                }
            }

            // LABELS
            if (mapContext.getDrawIconLabels() != 0) {
                for (Iterator<?> dit = createLabels(elements, g).iterator();
                             dit.hasNext(); ) {
                    MapLabelItem item = (MapLabelItem) dit.next();
                    item.draw(g);
                }
            }
        } catch (Exception e) {
            // Any exception while painting is logged at warning level and not rethrown, so drawing
            // stops for this paint but the caller sees no error.
            LOG.log(Level.WARNING, e, () -> e.getMessage());
        } finally {
            // The layer counts as active only when this paint was not cancelled and the layer is
            // visible; the cancel flag is then reset so the next paint starts uncancelled.
            if (!cancelled.get() && visible) {
                active = true;
            }
            cancelled.set(false);

            // release the buffers
            xBuffer = null;
            yBuffer = null;
        }
    }

    /**
     * Draws one element at the screen position of its first geometry vertex: an icon for
     * subbasins, reservoirs, junctions, diversions, sinks and sources, or a line for a reach;
     * elements outside the extent are skipped.
     */
    private void drawElement(BasinElement element, Graphics g, float size) {

        if (element == null) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        // Relies on the extent field that paint sets before calling this method.
        if (!intersectsElement(extent, element, g, false)) {
            return;
        }

        boolean isSelected = isSelectedName(element.getName());

        // save graphics state
        Stroke savedStroke = g2.getStroke();
        Color savedColor = g2.getColor();
        Composite savedComposite = g2.getComposite();


        try {
            // Position takes two steps: getTransform maps the geometry coordinate to a model
            // point, then the transform field rewrites that point in place as a view point, and
            // the scale turns it into pixels.
            Coordinate coord = element.getGeometry().getCoordinates()[0];
            Point2D point = getTransform().toModelPoint(coord.x, coord.y);
            this.transform.toViewPoint(point.getX(), point.getY(), point);

            // screen position of the first vertex
            int xCenter = scale.e2x(point.getX());
            int yCenter = scale.n2y(point.getY());

            ImageIcon icon = null;
            switch (element.getType()) {

            case SUBBASIN:
                icon = getSymbolIcon(element, size);
            	// A selected subbasin loses its selection fill when outlet labels are on and the
            	// element has an extent in the map context.
            	boolean inclOutlets = isSelected && mapContext.isOutletLabelOn()&& mapContext.getElementExtent(element.getName(),cancelled) != null;
                isSelected = isSelected && (!inclOutlets);
                drawIcon(g2, isSelected, element.isChecked(), xCenter, yCenter, icon);
            	break;
            case RESERVOIR:

                icon = getSymbolIcon(element, size);
            	// Same rule for reservoirs, keyed on reach labels instead of outlet labels.
            	boolean inclReaches = isSelected && mapContext.isReachLabelOn()&& mapContext.getElementExtent(element.getName(),cancelled) != null;
                isSelected = isSelected && (!inclReaches);
                drawIcon(g2, isSelected, element.isChecked(), xCenter, yCenter, icon);
            	break;
            case JUNCTION:
            case DIVERSION:
            case SINK:
            case SOURCE:
                icon = getSymbolIcon(element, size);
                drawIcon(g2, isSelected,element.isChecked(), xCenter, yCenter, icon);
                break;
            // A reach is a line from its first geometry vertex to its primary point. Every width
            // scales with symbol size: size 8 gives a 4 pixel line, a 12 pixel selection line
            // under it, 4 pixel hangers and an arrow stroke of about 1.33.
            case REACH:
                {
                    Color strokeColor = Color.BLUE;
                    float strokeWidth = size / 2f;
                    float strokeAlpha = 1f;
                    Color fillColor = Color.CYAN;
                    float hangerWidth = size / 2f;
                    float hangerAlpha = 1f;
                    Color selectColor = DataStore.getSettings().getSelectionColor();
                    float selectWidth = strokeWidth * 3;
                    float selectAlpha = .95f;
                    Color fromColor = Color.BLUE;
                    float arrowWidth = size / 6f;
                    float arrowAlpha = 1f;
                    // Arrow offsets come from the stroke width; size 8 gives strokeWidth 4,
                    // xOffset 8 and yOffset 6.
                    int xOffset = (int) (strokeWidth * 2),yOffset = (int) (strokeWidth * 1.5f);
                    Point2D ep = getTransform().toModelPoint(element.getPrimaryX(), element.getPrimaryY());
                    this.transform.toViewPoint(ep.getX(), ep.getY(), ep);
                    double angle = 0;
                    int xEnd = scale.e2x(ep.getX());
                    int yEnd = scale.n2y(ep.getY());
                    int xStart = xCenter;
                    int yStart = yCenter;
                    int xMid = (xStart + xEnd) / 2;
                    int yMid = (yStart + yEnd) / 2;
					// highlight line only if reach selected
                    boolean hasSelect = isSelected;
                    boolean hasFill = true;
                    boolean hasStroke = true;
					
					// draw reach
                    if (hasSelect) {
                        g2.setStroke(new BasicStroke(selectWidth,
                                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
                        g2.setColor(selectColor);
                        g2.setComposite(AlphaComposite.getInstance( AlphaComposite.SRC_OVER, selectAlpha));
                        g2.drawLine(xCenter, yCenter,xEnd,yEnd);
                    }			
					
                    if (hasStroke) {
                        g2.setStroke(new BasicStroke(strokeWidth,
                                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
                        g2.setColor(strokeColor);
                        g2.setComposite(AlphaComposite.getInstance( AlphaComposite.SRC_OVER, strokeAlpha));
                        g2.drawLine(xCenter, yCenter,xEnd,yEnd);
                    }
                    if (hasFill ) {
                        g2.setColor(fillColor);
                        g2.setComposite(AlphaComposite.getInstance(
                                AlphaComposite.SRC_OVER, hangerAlpha));
						
                        // draw terminating hanger
                        if (mapContext.isDragging() &&
                            element.equals(mapContext.getEditTarget())) {
                            int end = (int) (hangerWidth / 2f);
                            g2.fill(new Rectangle(xCenter - end, yCenter - end,
                                                  (int) hangerWidth,
                                                  (int) hangerWidth));
                        }
						
                        // While the edit target is being drawn, the square marks the primary-point
                        // end instead.
                        if (mapContext.isDrawing() &&
                            element.equals(mapContext.getEditTarget())) {
                            int end = (int) (hangerWidth / 2f);
                            g2.fill(new Rectangle(xEnd - end, yEnd - end,
                                                  (int) hangerWidth,
                                                  (int) hangerWidth));
                        }
                    }
			
                    // draw 'from' symbol
                    if (mapContext.isDrawFlowDirection()) {
                        // Reaches shorter on screen than twice xOffset get no arrow; with xOffset
                        // 8, any reach under 16 pixels is skipped. The break leaves the switch,
                        // and the finally block still restores state.
                        int distance = (int)Math.sqrt(Math.pow(xEnd - xCenter,2) + Math.pow(yEnd - yCenter,2));
                        if (distance < (2*xOffset)) {
                            break;
                        }
                        g2.setColor(fromColor);
                        g2.setComposite(AlphaComposite.getInstance( AlphaComposite.SRC_OVER, arrowAlpha));
                        g2.setStroke(new BasicStroke(arrowWidth));
						
                        // Angle of the start-to-end direction, computed in degrees and turned back
                        // into radians for rotate; after translating to the midpoint, the rotated
                        // x axis runs along the reach toward its primary point.
                        angle = 180/Math.PI * Math.atan2(yEnd-yStart,xEnd-xStart);
                        g2.translate(xMid, yMid);
                        g2.rotate(Math.toRadians(angle));
                        // Two chevrons pointing along positive x, one just behind the midpoint and
                        // one just ahead; with xOffset 8 and yOffset 6, the first runs from
                        // (-11,-8) and (-11,8) to (-3,0) and the second ends at (3,0).
                        g2.drawLine(-xOffset-yOffset/2,-xOffset,-yOffset/2,0);
                        g2.drawLine(-xOffset-yOffset/2,+xOffset,-yOffset/2,0);
                        g2.drawLine(-xOffset+yOffset/2,-xOffset,yOffset/2,0);
                        g2.drawLine(-xOffset+yOffset/2,+xOffset,yOffset/2,0);
                        // Rotation and translation are undone in reverse order so later drawing
                        // uses the original transform; the finally block restores only stroke,
                        // color and composite.
                        g2.rotate(Math.toRadians(-angle));
                        g2.translate(-xMid, -yMid);
					}
				}
                break;
			default:
				break;
			}

		} finally {
			g2.setStroke(savedStroke);
			g2.setColor(savedColor);
			g2.setComposite(savedComposite);
		}
	}

    /**
     * Draws an image centered at a display coordinate, over a highlight
     * when the element is selected or checked.
     */
    private void drawIcon(Graphics2D g2, boolean isSelect, boolean checked, int xCenter, int yCenter, ImageIcon icon){
        // Selection wins over checked: a selected element gets the selection color even when it is
        // also checked.
        boolean doIt = false;
        Image img = icon.getImage();

        // Centers the icon on the point; a 16 by 16 icon at (100,50) gives the box (92,42,16,16).
        Rectangle boundary = new Rectangle(xCenter - icon.getIconWidth() / 2,
                                             yCenter -
                                             icon.getIconHeight() / 2,
                                             icon.getIconWidth(),
                                             icon.getIconHeight());


        if (isSelect) {
            g2.setColor(DataStore.getSettings().getSelectionColor());
            doIt = true;
        } else if (checked) {
            g2.setColor(DataStore.getSettings().getCheckedColor());
            doIt = true;
        }
        if (doIt) {
            // This 75 percent composite is still set when the image below is drawn and after
            // return; drawElement's finally puts the caller's composite back.
            AlphaComposite comp = AlphaComposite.getInstance( AlphaComposite.SRC_OVER, .75f);
          	g2.setComposite(comp);
            g2.fillRect(boundary.x, boundary.y, boundary.width,
                             boundary.height);
        }

        // draw icon

        g2.drawImage(img, boundary.x, boundary.y, null);

    }

    /**
     * Builds screen labels for elements inside the extent, reading the extent set by paint;
     * reaches get labels only while junction labels are on. Returns an empty list when icon labels
     * are off.
     */
    public List<MapLabelItem> createLabels(List<BasinElement> elements, Graphics g) {
        List<MapLabelItem> labels = new ArrayList<MapLabelItem>(elements.size());
        boolean wrapText = false;
        Color textColor = Color.BLACK;
        Color textHalo = null;
        if (mapContext.getDrawIconLabels() != 0) {
            for (BasinElement element:elements) {
                if (element == null) {
                    continue;
                }
                if (!intersectsElement(extent, element, g, false)) {
                    continue;
                }

                if (element.getType().equals(ElementType.REACH) &&
                    !mapContext.isJunctionLabelOn()) {
                    continue;
                }

                // Labels anchor at the geometry centroid; for a reach, the anchor becomes the
                // midpoint between the centroid and the primary point.
                Point p = element.getGeometry().getCentroid();
                double x = p.getX();
                double y = p.getY();

                Point2D point = getTransform().toModelPoint(x, y);
                this.transform.toViewPoint(point.getX(), point.getY(), point);
                int xStart = scale.e2x(point.getX());
                int yStart = scale.n2y(point.getY());

                int xEnd = xStart;
                int yEnd = yStart;
				

                int xCenter = xStart;
                int yCenter = yStart;
				
				
                if (element.getType().equals(ElementType.REACH)) {
                    getTransform().toModelPoint(element.getPrimaryX(), element.getPrimaryY(), point);
                    this.transform.toViewPoint(point.getX(), point.getY(), point);
                    xEnd = scale.e2x(point.getX());
                    yEnd = scale.n2y(point.getY());
					
                    // Midpoint in integer pixels either way round; for example xStart 100 and xEnd
                    // 40 take the else branch and give 40 + 30 = 70.
                    if (xStart < xEnd) {
                        xCenter = xStart + ((xEnd - xStart) / 2);
                    } else {
                        xCenter = xEnd + ((xStart - xEnd) / 2);
                    }

                    if (yStart < yEnd) {
                        yCenter = yStart + ((yEnd - yStart) / 2);
                    } else {
                        yCenter = yEnd + ((yStart - yEnd) / 2);
                    }
                }
				

                // The first label flag that is on, in the order subbasin, junction, reach, outlet,
                // picks the offset. With subbasin labels on, or when the element is the type tied
                // to the active flag (reach, reservoir or subbasin) and has no extent, the offset
                // is 10,-4; otherwise it is 6,-1. With no flag on, both stay 0.
                int xOffset = 0, yOffset = 0;
                if (mapContext.isSubbasinLabelOn()) {
                    xOffset = 10;
                    yOffset = -4;
                } else if (mapContext.isJunctionLabelOn()) {
                    if ((mapContext.getElementExtent(element.getName(),
                            cancelled) == null) &&
                        element.getType().equals(ElementType.REACH)) {
                        xOffset = 10;
                        yOffset = -4;
                    } else {
                        xOffset = 6;
                        yOffset = -1;
                    }
                } else if (mapContext.isReachLabelOn()) {
                    if ((mapContext.getElementExtent(element.getName(),
                            cancelled) == null) &&
                        element.getType().equals(ElementType.RESERVOIR)) {
                        xOffset = 10;
                        yOffset = -4;
                    } else {
                        xOffset = 6;
                        yOffset = -1;
                    }
                } else if (mapContext.isOutletLabelOn()) {
                    if ((mapContext.getElementExtent(element.getName(),
                            cancelled) == null) &&
                        element.getType().equals(ElementType.SUBBASIN)) {
                        xOffset = 10;
                        yOffset = -4;
                    } else {
                        xOffset = 6;
                        yOffset = -1;
                    }
                }

                // The element's own label offsets are added to x and subtracted from y, so a
                // positive y offset moves the label up, since screen y grows downward.
                xStart = xCenter + xOffset + (int) element.getLabelOffsetX();
                yStart = yCenter + yOffset - (int) element.getLabelOffsetY();

                int diameter = 0;

                // The label source receives the map context's element for this name; a null text
                // means the element gets no label.
                String text = labelSource.getLabel(mapContext.getElement(element.
                    getName()));

                if (text != null) {
                    float size = 1;

                    MapLabelItem item = new MapLabelItem(text, xStart, yStart, diameter, 0, 0, size,LABEL_FONT, textColor, textHalo, wrapText,g);
					
                    boolean doIt = (size > 0f);
                    if (doIt) {
                        // Checks the new label against every label already kept, newest first; any
                        // intersection drops the new one, so elements earlier in the list keep
                        // their space.
                        for (int i = labels.size() - 1; i >= 0; i--) {
                            MapLabelItem prev = labels.get(i);
                            if (prev.intersects(item)) {
                                // skip labels that overlap one already placed
                                doIt = false;
                                break;
                            }
                        }
                    }
					
                    if (!doIt) {
                        continue;
                    }

                    labels.add(item);
                }

            }
        }
        return labels;

    }

}
