/*
 * Turns a basin of the current project into a ZoneSet of named geometries: either one zone for the
 * whole basin or one per subbasin, grouped under the model's name. The basin model is acquired
 * from its proxy and released in finally on every return path. When the basin has no subbasin
 * elements or its geometry is not polygonal, an error message goes to listeners as an "error"
 * property change and an empty set is returned instead of throwing.
 */
package hms.basin.zones;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygonal;

public class ZoneExtractor
{
    private final String basinId;
    private final PropertyChangeSupport changeSupport;

    public ZoneExtractor(String basinId)
    {
        this.basinId = basinId;
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * A node type other than BASIN or SUBBASIN gives an empty set and reports no error.
     */
    public ZoneSet extractZones(NodeType nodeType)
    {
        BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
        BasinModel2 basinModel = basinProxy.acquireModel();
        NamedZone[] array;
        try
        {
            String zoneGroupId = basinModel.getName();
            List<NamedZone> zones = new ArrayList<>();

            if (!basinModel.hasType(ElementType.SUBBASIN))
            {
                // Both checks report the same message number, filled with the basin name.
                String[] ss = { basinModel.getBasinName() };
                String s = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 23417, ss);
                changeSupport.firePropertyChange("error", null, s);
                array = zones.toArray(NamedZone[]::new);
                return new ZoneSet(array, zoneGroupId);
            }

            Geometry geometry = basinModel.getGeometry();
            if (!(geometry instanceof Polygonal))
            {
                String[] ss = { basinModel.getBasinName() };
                String s = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 23417, ss);
                changeSupport.firePropertyChange("error", null, s);
                array = zones.toArray(NamedZone[]::new);
                return new ZoneSet(array, zoneGroupId);
            }

            if (nodeType.equals(NodeType.BASIN))
            {
                // The whole basin becomes one zone, named by the model's name() and using the
                // geometry already checked as polygonal.
                zones.add(NamedZone.builder()
                                   .zoneId(basinModel.name())
                                   .geometry(geometry)
                                   .build());
            }

            if (nodeType.equals(NodeType.SUBBASIN))
            {

                // Subbasin geometries are used as stored and are not checked for being polygonal.
                for (Subbasin subbasin : basinModel.getSubbasins().stream().map(Subbasin.class::cast).toList())
                {
                    Geometry subbasinGeometry = subbasin.getGeometry();
                    zones.add(NamedZone.builder()
                                       .zoneId(subbasin.getName())
                                       .geometry(subbasinGeometry)
                                       .build());
                }
            }

            array = zones.toArray(NamedZone[]::new);
            return new ZoneSet(array, zoneGroupId);
        } finally
        {
            basinProxy.release();
        }
    }

    /**
     * Listeners must be added before extractZones is called to receive its error events.
     */
    public void addChangeListener(PropertyChangeListener l)
    {
        changeSupport.addPropertyChangeListener(l);
    }
}
