/*
 * Represents a named element layer of the basin map whose name picks what it holds: "Icons",
 * "Subbasins", "Reaches" and "Reservoirs" each select a branch in collectElements. That method
 * turns the owner's basin elements into BasinElement snapshots. Icons take their shapes from each
 * element's routing coordinates, while subbasins and reaches take geometry loaded by name through
 * BasinFileLocator. Each snapshot also gets the downstream, secondary and label points the map
 * uses. The layer's own state is just its name and shown flag, persisted through readEntries and
 * writeSummary and compared by equals. boundingPolygon gives the common extent of a list of built
 * elements.
 */
package hms.model.basin.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.geo.BasinFileLocator;
import hms.model.Identifiable;
import hms.model.project.ElementType;
import hms.util.ParsedLine;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.Diversion;
import hms.model.basin.BasinElement2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class ElementCollection implements ElementGroup
{
    /**
     * Receives the exceptions caught by equals and copyFrom at SEVERE, and missing reach
     * geometries at FINE.
     */
    private static Logger logger = Logger.getLogger(ElementCollection.class.getName());

    /**
     * Reference to the owning BasinLayers
     */
    private BasinLayers owner;

    /**
     * Selects the layer's behaviour by exact, case-sensitive match in the four is-layer checks;
     * the empty string means unnamed.
     */
    private String name;
    private boolean layerShown;

    /**
     * An unnamed layer starts hidden.
     */
    public ElementCollection(BasinLayers theOwner)
    {
        this.owner = theOwner;
        name = "";
        layerShown = false;
    }

    /**
     * A named layer starts shown, unlike the unnamed default.
     */
    public ElementCollection(BasinLayers theOwner, String theName)
    {
        this(theOwner);
        name = theName;
        layerShown = true;
    }

    /**
     * Takes the name and shown flag from the original but binds to the new owner; copyFor uses it.
     */
    public ElementCollection(BasinLayers newOwner, ElementCollection original)
    {
        owner = newOwner;

        name = original.getName();
        layerShown = original.isShown();
    }

    @Override
    public ElementGroup copyFor(BasinLayers newOwner)
    {
        return new ElementCollection(newOwner, this);
    }

    @Override
    public void detach()
    {
        owner = null;
    }

    private BasinLayers getOwner()
    {
        return owner;
    }

    /**
     * Equality rests on the name alone. A null name on this side throws inside the try, which is
     * logged and answered with false, while a null name on the other side simply compares unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        try
        {
            if (!(obj instanceof ElementCollection layer) || !getName().equals(layer.getName()))
            {
                return false;
            }
        }
        catch (NullPointerException ex)
        {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    @Override
    public String getDisplayName()
    {
        // A null name displays as an empty string.
        String layerName = "";
        if (name != null && name.length() > 0)
        {
            layerName = name;
        }
        return layerName;
    }

    public void setName(String theName)
    {
        name = theName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Reports only a real change to the owner, which must still be attached, because detach makes
     * getOwner return null.
     */
    @Override
    public void setShown(boolean isShown)
    {
        if (layerShown == isShown)
        {
            return;
        }
        layerShown = isShown;
        getOwner().notifyLayerLoaded(this);
    }

    @Override
    public boolean isShown()
    {
        return layerShown;
    }

    @Override
    public boolean isFlowLayer()
    {
        return false;
    }

    @Override
    public String getKind()
    {
        return "";
    }

    @Override
    public String getRasterName()
    {
        return "";
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public boolean isDerived()
    {
        return false;
    }

    @Override
    public int getLayerOrder()
    {
        return 0;
    }

    @Override
    public boolean hasLegend()
    {
        return false;
    }

    @Override
    public boolean isRasterOnly()
    {
        return false;
    }

    /**
     * This and the three checks below call equals on the name, so a null set through setName makes
     * them throw NullPointerException.
     */
    @JsonIgnore
    public boolean isIconsLayer()
    {
        if (name.equals("Icons"))
        {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean isReservoirsLayer()
    {
        if (name.equals("Reservoirs"))
        {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean isReachesLayer()
    {
        if (name.equals("Reaches"))
        {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean isSubbasinsLayer()
    {
        if (name.equals("Subbasins"))
        {
            return true;
        }
        return false;
    }

    /**
     * Each of the three typed layers passes its own type, so the mismatch guard in collectElements
     * never trips from here. Icons and any other name pass UNSPECIFIED.
     */
    @JsonIgnore
    public List<BasinElement> getElements()
    {
        if (this.isSubbasinsLayer())
        {
            return collectElements(ElementType.SUBBASIN);
        }
        if (this.isReachesLayer())
        {
            return collectElements(ElementType.REACH);
        }
        if (this.isReservoirsLayer())
        {
            return collectElements(ElementType.RESERVOIR);
        }
        return collectElements(ElementType.UNSPECIFIED);
    }

    /**
     * Builds a fresh list on every call with nothing cached, so each call re-reads the basin and,
     * for subbasins and reaches, the geometry source. A Reservoirs layer, or a name that matches
     * none of the four, returns an empty list.
     */
    public List<BasinElement> collectElements(ElementType theType)
    {
        // For a specific type, a typed layer asked for a different type returns an immutable empty
        // list at once, before any model access. UNSPECIFIED and the Icons layer pass this guard.
        if (!theType.equals(ElementType.UNSPECIFIED))
        {
            if (isSubbasinsLayer() && theType.equals(ElementType.SUBBASIN) == false)
            {
                return Collections.emptyList();
            }
            if (isReachesLayer() && theType.equals(ElementType.REACH) == false)
            {
                return Collections.emptyList();
            }
            if (isReservoirsLayer() && theType.equals(ElementType.RESERVOIR) == false)
            {
                return Collections.emptyList();
            }
        }

        List<BasinElement> elements = new ArrayList<>();

        if (isIconsLayer())
        {
            // Each link of the requested type becomes one element whose shape, anchor points and
            // label all come from routing settings rather than from a file.
            List<Basin> linkedElements = getOwner().getBasin().getLinksOfType(theType);
            for (Basin linkedElement : linkedElements)
            {
                String elementName = linkedElement.getName();
                ElementType linkedElementType = linkedElement.getProjectSettings();
                boolean elementShown = linkedElement.isEnabled();

                Geometry geometry;
                // A reach is drawn as a two-point line from its start (StartX, StartY) to its end
                // (X, Y), and every other type is a single point at (X, Y). For example, a reach
                // starting at (0, 0) and ending at (10, 5) gives the line (0, 0)–(10, 5).
                if (linkedElement.getProjectSettings().equals(ElementType.REACH))
                {
                    Coordinate[] coordinates = new Coordinate[2];
                    coordinates[0] = new Coordinate(linkedElement.getRoutingSettings().getStartX(),
                                                    linkedElement.getRoutingSettings().getStartY());
                    coordinates[1] = new Coordinate(linkedElement.getRoutingSettings().getX(),
                                                    linkedElement.getRoutingSettings().getY());
                    GeometryFactory factory = new GeometryFactory();
                    geometry = factory.createLineString(coordinates);
                }
                else
                {
                    Coordinate coordinate = new Coordinate(linkedElement.getRoutingSettings().getX(),
                                                           linkedElement.getRoutingSettings().getY());
                    GeometryFactory factory = new GeometryFactory();
                    geometry = factory.createPoint(coordinate);
                }

                double primaryX;
                double primaryY;
                // The primary point is the owner element's attach point: its start when the owner
                // is a reach, otherwise its (X, Y). With no owner, a reach falls back to its own
                // end, so the reach above would get (10, 5), while other types get NaN and
                // hasPrimary reports false.
                Basin primary = linkedElement.getOwner();
                if (primary != null)
                {
                    if (primary.getProjectSettings().equals(ElementType.REACH))
                    {
                        primaryX = primary.getRoutingSettings().getStartX();
                        primaryY = primary.getRoutingSettings().getStartY();
                    }
                    else
                    {
                        primaryX = primary.getRoutingSettings().getX();
                        primaryY = primary.getRoutingSettings().getY();
                    }
                }
                else
                {
                    if (linkedElement.getProjectSettings().equals(ElementType.REACH))
                    {
                        primaryX = linkedElement.getRoutingSettings().getX();
                        primaryY = linkedElement.getRoutingSettings().getY();
                    }
                    else
                    {
                        primaryX = Double.NaN;
                        primaryY = Double.NaN;
                    }
                }

                double secondaryX;
                double secondaryY;
                // Only reservoirs and diversions get a secondary point, from the auxiliary element
                // or the divert-to element, using the same rule of a reach's start or otherwise
                // (X, Y). The casts rely on the reported type matching the object's class.
                if (linkedElement.getProjectSettings().equals(ElementType.RESERVOIR))
                {
                    Reservoir reservoir = (Reservoir)linkedElement;
                    BasinElement2 secondary = reservoir.getAuxiliaryBasin();
                    if (secondary != null)
                    {
                        if (secondary.getProjectSettings().equals(ElementType.REACH))
                        {
                            secondaryX = secondary.getRoutingSettings().getStartX();
                            secondaryY = secondary.getRoutingSettings().getStartY();
                        }
                        else
                        {
                            secondaryX = secondary.getRoutingSettings().getX();
                            secondaryY = secondary.getRoutingSettings().getY();
                        }
                    }
                    else
                    {
                        secondaryX = Double.NaN;
                        secondaryY = Double.NaN;
                    }
                }
                else if (linkedElement.getProjectSettings().equals(ElementType.DIVERSION))
                {
                    Diversion diversion = (Diversion)linkedElement;
                    BasinElement2 secondary = diversion.getDivertToPlan();
                    if (secondary != null)
                    {
                        if (secondary.getProjectSettings().equals(ElementType.REACH))
                        {
                            secondaryX = secondary.getRoutingSettings().getStartX();
                            secondaryY = secondary.getRoutingSettings().getStartY();
                        }
                        else
                        {
                            secondaryX = secondary.getRoutingSettings().getX();
                            secondaryY = secondary.getRoutingSettings().getY();
                        }
                    }
                    else
                    {
                        secondaryX = Double.NaN;
                        secondaryY = Double.NaN;
                    }
                }
                else
                {
                    secondaryX = Double.NaN;
                    secondaryY = Double.NaN;
                }

                // The label position is always taken from the link's routing settings, with no NaN
                // fallback.
                double tertiaryX = linkedElement.getRoutingSettings().getLabelX();
                double tertiaryY = linkedElement.getRoutingSettings().getLabelY();

                // Only this branch sets the checked flag from isComputationPoint; subbasin and
                // reach elements keep the builder default of false.
                BasinElement basinElement =
                        BasinElement.builder()
                                .withName(elementName)
                                .withType(linkedElementType)
                                .withChecked(linkedElement.isComputationPoint())
                                .withShown(elementShown)
                                .withGeometry(geometry)
                                .withPrimaryX(primaryX)
                                .withPrimaryY(primaryY)
                                .withSecondaryX(secondaryX)
                                .withSecondaryY(secondaryY)
                                .withTertiaryX(tertiaryX)
                                .withTertiaryY(tertiaryY)
                                .build();
                elements.add(basinElement);
            }
        }
        else if (isSubbasinsLayer())
        {
            // Names for all subbasins are gathered first so that their geometries load in one call
            // keyed by name; the loop then looks each one up.
            List<BasinElement2> candidates = getOwner().getBasin().getElementsOfType(ElementType.SUBBASIN);
            List<String> names = candidates.stream().map(Identifiable::getName).collect(Collectors.toList());
            Map<String, Geometry> geometries =
                BasinFileLocator.loadGeometriesByName(getOwner().getBasin(),
                                                      "name",
                                                      names,
                                                      ElementType.SUBBASIN);
            for (BasinElement2 candidate : candidates)
            {
                String elementName = candidate.getName();
                ElementType elementType = candidate.getProjectSettings();
                boolean elementShown = candidate.isEnabled();
                Geometry geometry = geometries.get(elementName);

                double primaryX;
                double primaryY;
                // A subbasin anchors on its downstream element, using that element's start if it
                // is a reach and its (X, Y) otherwise. With no downstream element the point is
                // NaN, and the secondary point is always absent.
                Basin primary = candidate.getDownstream();
                if (primary != null)
                {
                    if (primary.getProjectSettings().equals(ElementType.REACH))
                    {
                        primaryX = primary.getRoutingSettings().getStartX();
                        primaryY = primary.getRoutingSettings().getStartY();
                    }
                    else
                    {
                        primaryX = primary.getRoutingSettings().getX();
                        primaryY = primary.getRoutingSettings().getY();
                    }
                }
                else
                {
                    primaryX = Double.NaN;
                    primaryY = Double.NaN;
                }

                double secondaryX = Double.NaN;
                double secondaryY = Double.NaN;

                double tertiaryX = candidate.getRoutingSettings().getLabelX();
                double tertiaryY = candidate.getRoutingSettings().getLabelY();

                // A subbasin with no loaded geometry is dropped silently, since building it would
                // throw: build requires a geometry.
                if (geometry != null)
                {
                    BasinElement basinElement =
                            BasinElement.builder()
                                    .withName(elementName)
                                    .withType(elementType)
                                    .withShown(elementShown)
                                    .withGeometry(geometry)
                                    .withPrimaryX(primaryX)
                                    .withPrimaryY(primaryY)
                                    .withSecondaryX(secondaryX)
                                    .withSecondaryY(secondaryY)
                                    .withTertiaryX(tertiaryX)
                                    .withTertiaryY(tertiaryY)
                                    .build();
                    elements.add(basinElement);
                }
            }
        }
        else if (isReachesLayer())
        {
            List<BasinElement2> candidates = getOwner().getBasin().getElementsOfType(ElementType.REACH);
            // Only candidates whose getType is REACH are requested, but the loop below visits
            // every candidate and keeps any whose name appears in the geometry map.
            List<String> names = new ArrayList<>();
            for (BasinElement2 candidate : candidates)
            {
                if (candidate.getType().equals(ElementType.REACH))
                {
                    names.add(candidate.getName());
                }
            }
            Map<String, Geometry> geometries =
                    BasinFileLocator.loadGeometriesByName(getOwner().getBasin(),
                                                          "name",
                                                          names,
                                                          ElementType.REACH);
            for (BasinElement2 candidate : candidates)
            {
                String elementName = candidate.getName();
                ElementType elementType = candidate.getProjectSettings();
                boolean elementShown = candidate.isEnabled();
                Geometry geometry = geometries.get(elementName);

                // Unlike a subbasin, a reach missing from the geometry map is logged at FINE
                // before being skipped, so build never sees a null geometry.
                if (geometry == null)
                {
                    logger.fine(() -> String.format("Reach geometry for element \"%s\" is null", elementName));
                    continue;
                }

                double primaryX;
                double primaryY;
                // Uses the same downstream rule as subbasins: a downstream reach contributes its
                // start, any other element its (X, Y), and none gives NaN.
                Basin primary = candidate.getDownstream();
                if (primary != null)
                {
                    if (primary.getProjectSettings().equals(ElementType.REACH))
                    {
                        primaryX = primary.getRoutingSettings().getStartX();
                        primaryY = primary.getRoutingSettings().getStartY();
                    }
                    else
                    {
                        primaryX = primary.getRoutingSettings().getX();
                        primaryY = primary.getRoutingSettings().getY();
                    }
                }
                else
                {
                    primaryX = Double.NaN;
                    primaryY = Double.NaN;
                }

                double secondaryX = Double.NaN;
                double secondaryY = Double.NaN;

                double tertiaryX = candidate.getRoutingSettings().getLabelX();
                double tertiaryY = candidate.getRoutingSettings().getLabelY();

                BasinElement basinElement =
                        BasinElement.builder()
                                .withName(elementName)
                                .withType(elementType)
                                .withShown(elementShown)
                                .withGeometry(geometry)
                                .withPrimaryX(primaryX)
                                .withPrimaryY(primaryY)
                                .withSecondaryX(secondaryX)
                                .withSecondaryY(secondaryY)
                                .withTertiaryX(tertiaryX)
                                .withTertiaryY(tertiaryY)
                                .build();
                elements.add(basinElement);
            }
        }
        else if (isReservoirsLayer())
        {
        }

        return elements;
    }

    /**
     * Copies the name and shown state from the originating layer.
     *
     * @param layerFrom The originating element layer
     */
    public void copyFrom(ElementGroup layerFrom)
    {
        // A null source is ignored, and a source that is not an ElementCollection is logged at
        // SEVERE and leaves this layer unchanged. The name is set before setShown, which may
        // notify the owner, so the owner already sees the new name.
        if (layerFrom == null)
        {
            return;
        }

        try
        {
            ElementCollection groupFrom = (ElementCollection)layerFrom;
            setName(groupFrom.getName());
            setShown(groupFrom.isShown());
        }
        catch (ClassCastException ex)
        {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Reads the layer entries from the given list of parsed lines.
     *
     * @param lines The list of parsed lines
     */
    @Override
    public void readEntries(List<ParsedLine> lines, String wdd, String tagName)
    {
        // wdd and tagName are not used. Every unused line in the list is examined, and keys other
        // than the four handled here stay unused for other readers.
        int size = lines.size();
        for (int n = 0; n < size; ++n)
        {
            ParsedLine line = lines.get(n);
            if (line.used)
            {
                continue;
            }

            if (line.key.compareToIgnoreCase("ElementLayer") == 0)
            {
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("Name") == 0)
            {
                // An empty value keeps the current name but still consumes the line.
                if (line.value != null && line.value.length() > 0)
                {
                    name = line.value;
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("LayerShown") == 0)
            {
                if (line.value != null && line.value.length() > 0)
                {
                    // Only a case-insensitive "no" hides the layer; any other non-empty value
                    // shows it, and an empty one leaves the flag unchanged.
                    if (line.value.compareToIgnoreCase("no") == 0)
                    {
                        layerShown = false;
                    }
                    else
                    {
                        layerShown = true;
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("EndLayer") == 0)
            {
                line.used = true;
            }
        }
    }

    /**
     * Writes a summary of the element layer to the destination file.
     *
     * @param writer The file destination
     */
    @Override
    public void writeSummary(PrintWriter writer)
    {
        writer.println("     Element Layer:");
        // An unnamed layer writes only the opening and closing lines, so its shown state is not
        // recorded.
        if (name != null && name.length() > 0)
        {
            writer.println("          Name: " + name);
            if (layerShown)
            {
                writer.println("          Layer shown: Yes");
            }
            else
            {
                writer.println("          Layer shown: No");
            }
        }
        writer.println("     End Layer:");
    }

    /**
     * Returns null for a null or empty list. Otherwise it merges the envelopes of all element
     * geometries and returns a closed LinearRing of five coordinates; this is a ring, not a filled
     * polygon. For envelopes [0, 2] × [0, 1] and [1, 5] × [-1, 3], the ring runs (0, -1), (0, 3),
     * (5, 3), (5, -1), (0, -1).
     */
    public static Geometry boundingPolygon(List<BasinElement> elements)
    {
        Geometry boundingBox = null;
        if (elements == null || elements.size() < 1)
        {
            return boundingBox;
        }

        Geometry ghosts = null;
        // The first element seeds the extent and the loop starts at index 1. Element geometry
        // cannot be null, because BasinElement is built only by LayerElementBuilder, which rejects
        // a null geometry.
        Envelope envelope = elements.get(0).getGeometry().getEnvelopeInternal();
        double minX = envelope.getMinX();
        double maxX = envelope.getMaxX();
        double minY = envelope.getMinY();
        double maxY = envelope.getMaxY();
        for (int index = 1; index < elements.size(); index++)
        {
            ghosts = elements.get(index).getGeometry();
            envelope = ghosts.getEnvelopeInternal();

            minX = Math.min(minX, envelope.getMinX());
            maxX = Math.max(maxX, envelope.getMaxX());
            minY = Math.min(minY, envelope.getMinY());
            maxY = Math.max(maxY, envelope.getMaxY());
        }

        List<Coordinate> vertices = new ArrayList<>();
        vertices.add(new Coordinate(minX, minY));
        vertices.add(new Coordinate(minX, maxY));
        vertices.add(new Coordinate(maxX, maxY));
        vertices.add(new Coordinate(maxX, minY));
        // Repeating the first vertex closes the ring, which createLinearRing requires.
        vertices.add(new Coordinate(vertices.get(0)));

        GeometryFactory factory = new GeometryFactory();
        boundingBox = factory.createLinearRing(vertices.toArray(new Coordinate[0]));

        return boundingBox;
    }
}
