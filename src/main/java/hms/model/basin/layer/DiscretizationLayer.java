/*
 * Represents the discretization layer as an ElementGroup whose only state of its own is a shown
 * flag, read from and written to the basin's layer text. setShown reports a change of that flag to
 * the owning BasinLayers, and copyFor builds a copy bound to a new owner. getSubbasinGeometries
 * walks the owner's basin model for subbasins, reads each one's discretization polygons from its
 * data file and converts them to JTS geometries.
 */
package hms.model.basin.layer;

import hms.geo.GeometryConverter;
import hms.data.io.DatasetReader;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Geometry;

public class DiscretizationLayer implements ElementGroup
{
    private BasinLayers owner;

    private boolean layerShown;

    public DiscretizationLayer(BasinLayers theOwner)
    {
        this.owner = theOwner;
        layerShown = false;
    }

    // Copy constructor used by withOwner.
    private DiscretizationLayer(BasinLayers newOwner, DiscretizationLayer original)
    {
        // Only the shown flag carries over; the owner is the new one passed in.
        this.owner = newOwner;
        layerShown = original.isShown();
    }

    @Override
    public ElementGroup copyFor(BasinLayers newOwner)
    {
        return new DiscretizationLayer(newOwner, this);
    }

    @Override
    public void detach()
    {
        owner = null;
    }

    /**
     * No state is compared, so any two DiscretizationLayer instances are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof DiscretizationLayer))
        {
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
        return "Discretization";
    }

    /**
     * Notifies the owner only when the flag really changes, so repeated calls with the same value
     * do nothing. It needs an attached owner, because detach sets the owner to null.
     */
    @Override
    public void setShown(boolean isShown)
    {
        if (layerShown == isShown)
        {
            return;
        }
        layerShown = isShown;
        owner.notifyLayerLoaded(this);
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
     * Reads the layer entries from the given list of parsed lines.
     *
     * @param lines The list of parsed lines
     */
    @Override
    public void readEntries(List<ParsedLine> lines, String tag, String version)
    {
        // Scans every unused line instead of stopping at EndLayer, so a LayerShown later in the
        // list overrides an earlier one; tag and version are not consulted.
        for (ParsedLine line : lines)
        {
            if (line.used)
            {
                continue;
            }

            if (line.key.compareToIgnoreCase("DiscretizationLayer") == 0)
            {
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("LayerShown") == 0)
            {
                if (line.value != null && line.value.length() > 0)
                {
                    // Only a case-insensitive "no" hides the layer; any other non-empty value,
                    // such as "Yes", shows it, and an empty value leaves the flag unchanged.
                    layerShown = line.value.compareToIgnoreCase("no") != 0;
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
     * Writes a summary of the Discretization layer to the destination file.
     *
     * @param writer The file destination
     */
    @Override
    public void writeSummary(PrintWriter writer)
    {
        // The "Yes"/"No" wording matches what readEntries parses back.
        writer.println("     Discretization Layer:");
        if (layerShown)
        {
            writer.println("          Layer shown: Yes");
        }
        else
        {
            writer.println("          Layer shown: No");
        }
        writer.println("     End Layer:");
    }

    public List<Geometry> getSubbasinGeometries()
    {
        // Subbasins come from the owner's basin model, and elements that are not Subbasin
        // instances are filtered out before their data source is used.
        List<BasinElement2> linked = owner.getBasin().getModel().getElements(ElementType.SUBBASIN);
        List<Subbasin> subbasins =
            linked.stream()
                .filter(element -> element instanceof Subbasin)
                .map(element -> (Subbasin)element)
                .collect(Collectors.toList());

        List<Geometry> subbasinGeometries = new ArrayList<>();
        subbasins.forEach(subbasin ->
        {
            String filepath = subbasin.getDataSource().getPath();
            String name = subbasin.getName();
            // A subbasin whose file DatasetReader does not support is skipped silently. A
            // supported one may add zero, one or several geometries, read as WKB from the file's
            // discretization group and subbasin layer filtered to its name.
            if (DatasetReader.isSupportedFile(filepath))
            {
                DatasetReader.builder()
                        .withFile(filepath)
                        .withGroup("discretization")
                        .withLayer("subbasin")
                        .withNames(Collections.singleton(name))
                        .build()
                        .read()
                        .values()
                        .forEach(gdalGeometry -> subbasinGeometries.add(GeometryConverter.fromWkb(gdalGeometry)));
            }
        });
        return subbasinGeometries;
    }
}
