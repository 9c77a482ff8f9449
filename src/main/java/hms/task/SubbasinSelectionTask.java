/*
 * Specializes GeometryExportTask for subbasins: geometry comes from the basin's map properties as
 * SUBBASIN elements, the table from ReachStore2, and only Polygon and MultiPolygon geometry types
 * are allowed.
 */
package hms.task;

import java.util.Set;

import hms.basin.morphometry.ReachProviderFactory;
import hms.basin.morphometry.ReachStore2;
import hms.model.project.ElementType;

import org.locationtech.jts.geom.Geometry;

/**
 * Geometry export for subbasin elements, limited to polygon geometry.
 *
 */
class SubbasinSelectionTask extends GeometryExportTask {

    /**
     * Set.of gives an immutable set, so callers of allowedGeometryTypes cannot alter it.
     */
    private static final Set<String> POLYGON_TYPES = Set.of(
        "Polygon",
        "MultiPolygon"
    );

    /**
     * Configuration comes only through the builder, handed unchanged to GeometryExportTask.
     */
    SubbasinSelectionTask(final LayerTaskBuilder builder) {

        super(builder);

    }

    @Override
    Geometry geometryFor(String featureid) {

        // basin is inherited, not declared here; the lookup is restricted to subbasin elements.
        return basin.getMapProperties().getGeometry(featureid, ElementType.SUBBASIN);

    }

    @Override
    ReachProviderFactory getGeometryTable() {

        return ReachStore2.of(basin);

    }

    @Override
    ElementType getProjectSource() {

        return ElementType.SUBBASIN;

    }

    @Override
    Set<String> allowedGeometryTypes() {

        return SubbasinSelectionTask.POLYGON_TYPES;

    }

}
