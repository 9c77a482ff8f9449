/*
 * Gives a basin's subbasins consecutive cell indices and tile layers that use those indices.
 * Construction registers lumped subbasins that have a stored geometry first, one index each, in a
 * shared CellDataWriter. Gridded subbasins follow, with one index per discretization cell.
 * processTile hands a tile to every layer, and computeEnvelope bounds the same subbasins to size
 * the tile cache.
 */
package hms.map.layer.tile;

import hec.map.WorldRect;

import hms.geo.BasinFileLocator;
import app.grid.GridCell;
import hms.basin.sqlite.CellReader;
import hms.geo.transform.CoordinateTransform;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class BasinTileIndex {

    private static final Logger logger = Logger.getLogger(BasinTileIndex.class.getName());

    /**
     * Holds each subbasin's index range and is also passed to each layer; SubbasinGeometryTile
     * reads its start and count from it.
     */
    private final CellDataWriter identifierMapper;
    private final BasinModel2 basin;
    private final Map<String, Layer2> tileElements;

    public BasinTileIndex(BasinModel2 basin) {
        identifierMapper = new CellDataWriter();
        tileElements = new HashMap<>();
        this.basin = basin;
        populate(basin);
    }

    /**
     * What the tiles made from this index are saved with: its cell count, which ensureTiles
     * compares with that of a new index (ResultsTileCache.readCellCount) to reuse the tiles.
     */
    public long getCellCount() {
        return getSize();
    }

    public CellDataWriter getMapper() {
        return identifierMapper;
    }

    /**
     * The two passes run in this order, so lumped subbasins take the lowest indices. Example: two
     * lumped subbasins and one gridded subbasin of 50 cells get 0, 1 and 2 to 51, and getSize
     * returns 52.
     */
    void populate(BasinModel2 b) {
        List<BasinElement2> subbasinElements = b.getElementsOfType(ElementType.SUBBASIN);
        Map<String, Geometry> subbasinGeometryMap = loadSubbasinGeometries(b, subbasinElements);
        addGeometrySubbasins(subbasinElements, subbasinGeometryMap);
        addGeneratedBasins(subbasinElements);
    }

    public int getSize() {
        return identifierMapper.getSize();
    }

    private void addGeometrySubbasins(List<BasinElement2> subbasinElements, Map<String, Geometry> subbasinGeometryMap) {
        for (BasinElement2 element : subbasinElements) {
            Subbasin s = (Subbasin) element;
            // Only lumped subbasins are handled here; a lumped one missing from the loaded
            // geometry map is skipped and gets no index.
            if (!s.isLumped()) {
                continue;
            }
            String name = element.getName();
            Geometry g = subbasinGeometryMap.get(name);
            if(g == null) { 
                continue;
            }
            // A lumped subbasin takes a single index, so its whole polygon maps to one value.
            identifierMapper.register(name, 1);
            tileElements.put(name, new GeometryTileLayer(name, g, identifierMapper));
        }
        
    }

    private void addGeneratedBasins(List<BasinElement2> subbasinElements) {
        for (BasinElement2 element : subbasinElements) {
            Subbasin s = (Subbasin) element;
            if (s.isLumped()) {
                continue;
            }
            Discretization dss = s.getDataSource();
            DiscretizationType discType = dss.getType();
            // Because && binds tighter than ||, the case-insensitive .sqlite, .hdf5 or .hdf test
            // applies only to file-specified discretizations. Structured and unstructured ones
            // always pass, and other types are skipped without a log.
            if (discType.equals(DiscretizationType.STRUCTURED)
                    || discType.equals(DiscretizationType.UNSTRUCTURED)
                    || discType.equals(DiscretizationType.FILE_SPECIFIED) && dss.getPath().matches("(?i).*\\.(sqlite|hdf5|hdf)$")) {

                Geometry subbasinGeometry = buildGeometry(s);

                // An empty cell list makes buildGeometry return a geometry with no parts, so a
                // subbasin with no valid cells is logged and skipped here.
                if (null == subbasinGeometry || subbasinGeometry.getNumGeometries() < 1) {
                    final String message = "Unable to get geometry for rendering spatial variables for " + s.getName();
                    logger.log(Level.WARNING, () -> message);
                    continue;
                }
                // One index per cell geometry, in read order, which SubbasinGeometryTile relies on
                // when it numbers part i as start plus i.
                identifierMapper.register(element.getName(), subbasinGeometry.getNumGeometries());

                tileElements.put(element.getName(), new SubbasinGeometryTile(
                        element.getName(), subbasinGeometry, identifierMapper));
            }
        }
    }
    
    /**
     * Joins the subbasin's valid cell geometries into one JTS geometry whose parts are those
     * cells.
     */
    private static Geometry buildGeometry(Subbasin subbasin) {
        List<GridCell> cells = getDiscretizationElements(subbasin);
        GeometryFactory factory = new GeometryFactory();
        List<Geometry> geometries = new ArrayList<>();
        cells.forEach(c -> {
            geometries.add(c.getGeometry());
        });
        return factory.buildGeometry(geometries);
    }

    /**
     * Reads the "discretization" layer at the subbasin's data source path, limited to this
     * subbasin's name, and drops cells whose location is not a valid position.
     */
    public static List<GridCell> getDiscretizationElements(Subbasin s) {
        Discretization dss = s.getDataSource();
        Set<String> subbasinNames = new HashSet<>(Collections.singleton(s.getName()));
        return CellReader.newBuilder()
                .path(dss.getPath())
                .layer("discretization")
                .names(subbasinNames)
                .build()
                .read().stream()
                    .filter(cell -> cell.getLocation().isPositionValid())
                    .toList();
    }

    /**
     * Builds a map of geometries for the given subbasins.
     *
     * @param b The <code>BasinModel2</code> the subbasins belong to.
     * @param subbasinElements The list of basin elements for which geometry is required.
     * @return A map of subbasin names to geometry representations of those subbasins.
     */
    private Map<String, Geometry> loadSubbasinGeometries(BasinModel2 b, final List<BasinElement2> subbasinElements) {
        // Geometries are matched on the "name" attribute; a subbasin absent from the result counts
        // as having no geometry.
        return BasinFileLocator.loadGeometriesByName(b, "name", subbasinElements.stream().map(Identifiable::getName).toList(), ElementType.SUBBASIN);
    }

    public void processTile(final Tile tile) {
        // Every layer sees the tile, and HashMap iteration leaves the order in which layers run
        // unfixed.
        for (String key : tileElements.keySet()) {
            tileElements.get(key).visit(tile);
        }
    }

    /**
     * Computes an envelope over all subbasins in the basin model for which a geometry is available.
     * @param sourceCrs The coordinate reference system identifier for the return envelope.
     * @return The envelope which bounds those subbasins.
     */
    public Envelope computeEnvelope(String sourceCrs) {
        List<BasinElement2> subbasinElements = basin.getElementsOfType(ElementType.SUBBASIN);
        Map<String, Geometry> subbasinGeometryMap = loadSubbasinGeometries(basin, subbasinElements);
        String targetCrs = basin.getSpatialProperties().getCoordinateSystem();
        Envelope envelope = new Envelope();
        // Transforms from the basin's coordinate system to the given one; try-with-resources
        // closes the transform after the loop.
        try(CoordinateTransform xf = CoordinateTransform.builder()
                            .fromCrs(targetCrs)
                            .toCrs(sourceCrs)
                            .build()) {
            for (BasinElement2 element : subbasinElements) {
                Subbasin s = (Subbasin) element;
                // This uses the same type test and cell geometry as addGeneratedBasins, and the
                // same loaded geometry for lumped subbasins, so the extent covers the subbasins
                // that got layers.
                if (!s.isLumped()) {
                    Discretization dss = s.getDataSource();
                    DiscretizationType discType = dss.getType();
                    if (discType.equals(DiscretizationType.STRUCTURED)
                            || discType.equals(DiscretizationType.UNSTRUCTURED)
                            || discType.equals(DiscretizationType.FILE_SPECIFIED) && dss.getPath().matches("(?i).*\\.(sqlite|hdf5|hdf)$")) {

                        Geometry subbasinGeometry = buildGeometry(s);

                        if (null == subbasinGeometry || subbasinGeometry.getNumGeometries() < 1) {
                            final String message = "Unable to get geometry for rendering spatial variables for " + s.getName();
                            logger.log(Level.WARNING, () -> message);
                            continue;
                        }
                        envelope.expandToInclude(xf.transform(subbasinGeometry).getEnvelopeInternal());
                    }
                } else {
                    Geometry g = subbasinGeometryMap.get(element.getName());
                    if(g == null) { 
                        continue;
                    }
                    envelope.expandToInclude(xf.transform(g).getEnvelopeInternal());
                }
            }
        } 
        return envelope;
    }

    /**
     * Get the full extent for the tile cache in the basin coordinate system.
     */
    public WorldRect getWorldRect(String sourceCrs) {
        Envelope e = computeEnvelope(sourceCrs);
        // Passes minX, maxY, maxX and minY, the west, north, east and south edges, in the order
        // Tile writes its bounds.
        return new WorldRect(e.getMinX(), e.getMaxY(), e.getMaxX(), e.getMinY());
    }

    public boolean hasElements() {
        return !tileElements.isEmpty();
    }
}
