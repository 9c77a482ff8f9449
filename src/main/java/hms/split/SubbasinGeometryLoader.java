/*
 * Loads the outline for a basin element and the elements getOrderedElements(false) returns, from
 * the "subbasin2D" layer of the basin's file, merged into one geometry by GeometryMerger. It also
 * reads that layer's spatial reference as WKT. Both methods find the file through BasinFileLocator
 * from the basin id.
 */
package hms.split;

import hms.geo.BasinFileLocator;
import hms.data.io.DatasetReader;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Geometry;

public class SubbasinGeometryLoader {
    private final String basinId;
    private final String elementName;

    SubbasinGeometryLoader(SubbasinGeometryLoaderBuilder builder){
        this.basinId = builder.basinId;
        this.elementName = builder.elementName;
    }

    public static SubbasinGeometryLoaderBuilder builder(){
        return new SubbasinGeometryLoaderBuilder();
    }

    public Geometry loadGeometry(){
        // A set, so repeated element names are requested only once.
        Set<String> nameSet = new HashSet<>();
        BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(this.basinId);
        // Paired with release in the finally block, so the model is released even when the lookup
        // or the read throws.
        BasinModel2 basinModel = basinProxy.acquireModel();

        try{
            BasinElement2 element = basinModel.getElement(elementName);
            List<BasinElement2> elements = element.getOrderedElements(false);
            // The element itself is added only when it is a Subbasin.
            if( element instanceof Subbasin){
                elements.add(element);
            }
            elements.forEach(e -> nameSet.add(e.getName()));
            String filePath = BasinFileLocator.locate(ProjectDataRegistry.getProject().getBasinProxy(basinId)).toString();
            // Reads the features whose "name" field is in the set.
            List<Geometry> geometries = DatasetReader.builder().setPath(filePath).setLayer("subbasin2D").setNameField("name").setNames(nameSet).build().getGeometries();
            return GeometryMerger.create().merge(geometries);
        }
        finally {
            basinProxy.release();
        }
    }

    public String loadSpatialReferenceWkt(){
        // No model is acquired here; the proxy is used only to locate the file.
        String path = BasinFileLocator.locate(ProjectDataRegistry.getProject().getBasinProxy(basinId)).toString();
        DataSource dataSource = ogr.Open(path, gdalconstConstants.GA_ReadOnly);
        try {
            Layer gdalLayer = dataSource.GetLayer("subbasin2D");
            SpatialReference spatialReference = gdalLayer.GetSpatialRef();
            String spatialReferenceName = spatialReference.ExportToPrettyWkt();

            // GDAL Java objects wrap native handles that delete frees. These two are freed only
            // when export succeeds, while the data source is freed in every case.
            gdalLayer.delete();
            spatialReference.delete();

            return spatialReferenceName;
        }
        finally {
            dataSource.delete();
        }
    }
}
