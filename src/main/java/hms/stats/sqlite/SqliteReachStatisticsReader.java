/*
 * Loads reach statistics from the "reach_statistics" table of a SQLite file through GDAL's OGR
 * bindings and turns each row into a Reach. read() first collects the table's column names, then
 * walks the rows. For each row it takes the metrics named in ReachFieldNames and the length unit
 * from the row's "length_units" text. A missing file or table gives an empty list, and so does any
 * exception during the row walk. Native OGR objects are released by hand with delete().
 */
package hms.stats.sqlite;

import hms.basin.morphometry.Reach;
import hms.basin.morphometry.ReachLengthAttribute;
import hms.basin.morphometry.ReachReliefAttribute;
import hms.basin.morphometry.ReachSinuosity;
import hms.basin.morphometry.ReachSlope;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;
import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import si.uom.SI;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;

public class SqliteReachStatisticsReader extends ReachStatisticsReader {
    static {
        // Force loading systems.uom.common.USCustomary class
        USCustomary.getInstance();
    }

    private static final Logger logger = Logger.getLogger(SqliteReachStatisticsReader.class.getName());

    SqliteReachStatisticsReader(ReachStatisticsReaderBuilder builder) {
        super(builder);
    }

    @Override
    public List<Reach> read() {
        // A path that does not exist yields an empty list rather than an attempt to open it.
        if (!Files.exists(Paths.get(path))) {
            return new ArrayList<>();
        }

        Driver drv = ogr.GetDriverByName("SQLITE");
        DataSource ds = drv.Open(path);
        // A database without the table counts as having no reaches, so the handles opened so far
        // are released before returning.
        if (ds.GetLayer("reach_statistics") == null) {
            drv.delete();
            ds.delete();
            return new ArrayList<>();
        }
        List<Reach> data = new ArrayList<>();
        Layer statistics = ds.GetLayer("reach_statistics");
        FeatureDefn fdl = statistics.GetLayerDefn();

        int fieldCount = fdl.GetFieldCount();

        // Keeping the known column names lets a table that lacks some metric column still load,
        // with NaN for that metric.
        Set<String> columns = new HashSet<>();

        for (int column = 0; column < fieldCount; column++) {
            FieldDefn field = fdl.GetFieldDefn(column);
            columns.add(field.GetName());
            field.delete();
        }
        fdl.delete();

        try {
            Feature reach;
            while ((reach = statistics.GetNextFeature()) != null) {
                long fid = reach.GetFID();
                String name = reach.GetFieldAsString("reach_name");

                Map<String, Double> fields = new HashMap<>();
                // Every name in ReachFieldNames is put into the map, so the lookups below never
                // see null. A key used below but dropped from that list would throw on unboxing
                // and end the whole read as empty.
                for (String name2 : ReachFieldNames.metricNames()) {
                    fields.put(name2, columns.contains(name2) ? 
                            reach.GetFieldAsDouble(name2) : Double.NaN);
                }

                double length             = fields.get("reach_length");
                double relief             = fields.get("reach_relief");
                double sinuosity          = fields.get("reach_sinuosity");
                double slope              = fields.get("reach_slope");

                String lengthUnits =
                    reach.GetFieldAsString("length_units");

                // The stored text is parsed back into a length unit. Foot selects the US customary
                // system below, and any other length unit, such as metre, selects SI.
                Unit<Length> unit = SimpleUnitFormat.getInstance()
                    .parse(lengthUnits).asType(Length.class);

                SystemOfUnits system = unit.equals(USCustomary.FOOT)
                    ? USCustomary.getInstance()
                    : SI.getInstance();

                Reach stats = Reach.builder()
                    .setFid(fid)
                    .setName(name)
                    .setLength(ReachLengthAttribute.of(length, unit))
                    .setRelief(ReachReliefAttribute.of(relief, unit))
                    .setSinuosity(ReachSinuosity.of(sinuosity, unit.divide(unit).asType(Dimensionless.class)))
                    .setSlope(ReachSlope.of(slope, unit.divide(unit).asType(Dimensionless.class)))
                    .setUnits(system)
                    .build();

                data.add(stats);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
            return new ArrayList<>();
        } finally {
            statistics.delete();
            ds.delete();
            drv.delete();
        }
        return data;
    }
}
