package hms.model.basin.layer;

import hms.geo.BasinFileLocator;
import hms.basin.delineation.GeometryUtils;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogrConstants;

/**
 * In-memory snapshot of the subbasin, outlet and reach features of a basin. The data source is
 * closed before the constructor returns.
 */
public class BasinFeatureStore
{
    private List<Feature> subbasinFeatures;
    private List<Feature> outletFeatures;
    private List<Feature> reachFeatures;

    public BasinFeatureStore(BasinModel2 basin)
    {
        // Open the basin's data source.
        DataSource dataSource = BasinFileLocator.openDataSource(basin, false);
        try
        {
            // Get the Layer instance for subbasins.
            subbasinFeatures = new ArrayList<>();
            // The "subbasin2d" and "reach2d" layers must exist, since a null layer throws here.
            // "outlet" is optional and just leaves the list empty.
            Layer layer = dataSource.GetLayer("subbasin2d");
            while (true)
            {
                // Get each Feature instance in the Layer and save a reference
                // for performing topological inquiries.
                Feature feature = layer.GetNextFeature();
                if (feature == null)
                {
                    break;
                }
                // Clone each feature so it stays usable after the data source is deleted in the
                // finally block.
                subbasinFeatures.add(feature.Clone());
            }

            // Get the Layer instance for outlets.
            outletFeatures = new ArrayList<>();
            layer = dataSource.GetLayer("outlet");
            if (layer != null)
            {
                while (true)
                {
                    // Extract the Feature instance and save a reference for performing topological inquiries.
                    Feature feature = layer.GetNextFeature();
                    if (feature == null)
                    {
                        break;
                    }
                    outletFeatures.add(feature.Clone());
                }
            }

            // Get the Layer instance for reaches.
            reachFeatures = new ArrayList<>();
            layer = dataSource.GetLayer("reach2d");
            while (true)
            {
                // Extract the Feature instance and save a reference for performing topological inquiries.
                Feature feature = layer.GetNextFeature();
                if (feature == null)
                {
                    break;
                }
                reachFeatures.add(feature.Clone());
            }
        }
        finally
        {
            // Close data source so that native GDAL C data structures are released.
            dataSource.delete();
        }
    }

    /**
     * Nothing to release: the data source is already closed.
     */
    public void close()
    {
    }

    public Feature findSubbasin(String name)
    {
        for (Feature feature : subbasinFeatures)
        {
            String candidate = feature.GetFieldAsString("name");
            // Returns the first feature whose name the DataUtil collator treats as equal, or null
            // when none does.
            if (DataUtil.getCollator().equals(candidate, name))
            {
                return feature;
            }
        }
        return null;
    }

    public Feature findReach(String name)
    {
        for (Feature feature : reachFeatures)
        {
            String candidate = feature.GetFieldAsString("name");
            if (DataUtil.getCollator().equals(candidate, name))
            {
                return feature;
            }
        }
        return null;
    }

    public Feature findContaining(Geometry intersectsWith)
    {
        // Only point geometries are tested. Anything else returns null without checking any
        // subbasin.
        if (!GeometryUtils.isPointType(intersectsWith.GetGeometryType()))
        {
            return null;
        }
        for (Feature feature : subbasinFeatures)
        {
            // Contains() indicates that all of the interior points intersect,
            // but does not require an intersection of the exterior.
            // This is more definitive that Intersects() for terminal points
            // that coincide with the outer boundary.
            if (feature.GetGeometryRef().Contains(intersectsWith))
            {
                return feature;
            }
        }
        return null;
    }

    public Feature findDownstreamSubbasin(String reachName)
    {
        Feature reach = findReach(reachName);
        if (reach != null)
        {
            // The last vertex of the reach is taken as its downstream point.
            double[][] vertices = reach.GetGeometryRef().GetPoints();
            Geometry downstream = new Geometry(ogrConstants.wkbPoint);
            downstream.AddPoint(vertices[vertices.length - 1][0], vertices[vertices.length - 1][1]);
            return findContaining(downstream);
        }
        return null;
    }

    public List<Feature> findReachesEndingIn(String subbasinName)
    {
        List<Feature> features = new ArrayList<>();

        Feature subbasin = findSubbasin(subbasinName);
        if (subbasin == null)
        {
            // An unknown subbasin gives an empty list, not null.
            return features;
        }

        for (Feature reach : reachFeatures)
        {
            String candidate = reach.GetFieldAsString("name");
            // A reach carrying the subbasin's own name is never counted as ending in it.
            if (DataUtil.getCollator().equals(candidate, subbasinName))
            {
                continue;
            }

            double[][] vertices = reach.GetGeometryRef().GetPoints();
            // Reaches without a point array are skipped.
            if (vertices != null)
            {
                Geometry downstream = new Geometry(ogrConstants.wkbPoint);
                downstream.AddPoint(vertices[vertices.length - 1][0], vertices[vertices.length - 1][1]);
                if (subbasin.GetGeometryRef().Contains(downstream))
                {
                    features.add(reach);
                }
            }
        }
        return features;
    }

    public static String featureName(Feature feature)
    {
        if (feature == null)
        {
            // A null feature gives an empty name rather than throwing.
            return "";
        }
        return feature.GetFieldAsString("name");
    }

    public static List<String> featureNames(List<Feature> candidates)
    {
        List<String> names = new ArrayList<>();
        for (Feature candidate : candidates)
        {
            String name = candidate.GetFieldAsString("name");
            names.add(name);
        }
        return names;
    }
}
