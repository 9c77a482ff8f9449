/*
 * Loads subbasin statistics from the "subbasin_statistics" table of a SQLite file through GDAL's
 * OGR bindings, one Subbasin per row. read() gathers the table's column names, then reads each
 * row's name, the eleven metrics named in SubbasinFieldNames and its "length_units" text. It
 * builds each Subbasin with units derived from that text. A missing file or table returns an empty
 * list, and so does any exception while walking the rows. OGR's native objects are freed
 * explicitly with delete().
 */
package hms.stats.sqlite;

import hms.basin.morphometry.BasinRelief;
import hms.basin.morphometry.BasinSlope;
import hms.basin.morphometry.CentroidalFlowpathLength;
import hms.basin.morphometry.CentroidalFlowpathSlope;
import hms.basin.morphometry.DrainageDensity;
import hms.basin.morphometry.ElongationRatio;
import hms.basin.morphometry.LongestFlowpathLengthAttribute;
import hms.basin.morphometry.LongestFlowpathSlopeAttribute;
import hms.basin.morphometry.ReliefRatio;
import hms.basin.morphometry.Subbasin;
import hms.basin.morphometry.TenEightyFiveFlowpathLength;
import hms.basin.morphometry.TenEightyFiveFlowpathSlope;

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

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.format.SimpleUnitFormat;

public class SqliteSubbasinStatisticsReader extends SubbasinStatisticsReader {
    static {
        // Force loading systems.uom.common.USCustomary class
        USCustomary.getInstance();
    }

    private static final Logger logger = Logger.getLogger(SqliteSubbasinStatisticsReader.class.getName());

    SqliteSubbasinStatisticsReader(SubbasinStatisticsReaderBuilder builder) {
        super(builder);
    }

    @Override
    public List<Subbasin> read() {
        // Nothing is created for a path that does not exist; the caller simply gets no subbasins.
        if (!Files.exists(Paths.get(path))) {
            return new ArrayList<>();
        }

        Driver drv = ogr.GetDriverByName("SQLITE");
        DataSource ds = drv.Open(path);
        // The file exists but holds no subbasin table, so the driver and data source are freed and
        // an empty list is returned.
        if (ds.GetLayer("subbasin_statistics") == null) {
            drv.delete();
            ds.delete();
            return new ArrayList<>();
        }
        List<Subbasin> data = new ArrayList<>();
        Layer statistics = ds.GetLayer("subbasin_statistics");
        FeatureDefn fdl = statistics.GetLayerDefn();

        int fieldCount = fdl.GetFieldCount();

        Set<String> columns = new HashSet<>();

        // Recording the column names lets a table that is missing some metric columns still load.
        for (int column = 0; column < fieldCount; column++) {
            FieldDefn field = fdl.GetFieldDefn(column);
            columns.add(field.GetName());
            field.delete();
        }
        fdl.delete();

        try {
            Feature subbasin;
            while ((subbasin = statistics.GetNextFeature()) != null) {
                long fid = subbasin.GetFID();
                String name = subbasin.GetFieldAsString("subbasin_name");

                Map<String, Double> fields = new HashMap<>();
                for (String name2 : SubbasinFieldNames.metricNames()) {
                    // A metric becomes NaN when its column is absent or its cell is unset or null.
                    // The writer leaves a cell unset when the Subbasin attribute is null, so a
                    // stored row with no basin relief reads back with basin_relief as NaN.
                    fields.put(name2, columns.contains(name2) && subbasin.IsFieldSetAndNotNull(name2) ? 
                            subbasin.GetFieldAsDouble(name2) : Double.NaN);
                }

                // Each key here must appear in SubbasinFieldNames. A missing key returns null, the
                // unboxing throws, and the catch turns that into an empty result.
                double longest_length         = fields.get("longest_length");
                double longest_slope          = fields.get("longest_slope");
                double centroidal_length      = fields.get("centroidal_length");
                double centroidal_slope       = fields.get("centroidal_slope");
                double ten_eighty_five_length = fields.get("10_85_length");
                double ten_eighty_five_slope  = fields.get("10_85_slope");
                double basin_slope             = fields.get("basin_slope");
                double basin_relief            = fields.get("basin_relief");
                double elongation_ratio       = fields.get("elongation_ratio");
                double relief_ratio           = fields.get("relief_ratio");
                double drainage_density       = fields.get("drainage_density");

                String lengthUnits =
                    subbasin.GetFieldAsString("length_units");

                // The row's unit text is parsed into a length unit. Foot selects US customary
                // below, and any other length, such as metre, selects SI.
                Unit<Length> unit = SimpleUnitFormat.getInstance()
                    .parse(lengthUnits).asType(Length.class);

                SystemOfUnits system = unit.equals(USCustomary.FOOT)
                    ? USCustomary.getInstance()
                    : SI.getInstance();

                Subbasin stats = Subbasin.builder()
                    .setFid(fid)
                    .setName(name)
                    .setLongestFlowpathLength(LongestFlowpathLengthAttribute.of(longest_length, unit))
                    .setLongestFlowpathSlope(LongestFlowpathSlopeAttribute.of(longest_slope, AbstractUnit.ONE))
                    .setCentroidalFlowpathLength(CentroidalFlowpathLength.of(centroidal_length, unit))
                    .setCentroidalFlowpathSlope(CentroidalFlowpathSlope.of(centroidal_slope, AbstractUnit.ONE))
                    .setTenEightyFiveLength(TenEightyFiveFlowpathLength.create(ten_eighty_five_length, unit))
                    .setTenEightyFiveSlope(TenEightyFiveFlowpathSlope.create(ten_eighty_five_slope, AbstractUnit.ONE))
                    .setBasinSlope(BasinSlope.of(basin_slope, AbstractUnit.ONE))
                    .setBasinRelief(BasinRelief.create(basin_relief, unit))
                    .setElongationRatio(ElongationRatio.of(elongation_ratio, AbstractUnit.ONE))
                    .setReliefRatio(ReliefRatio.of(relief_ratio, AbstractUnit.ONE))
                    .setDrainageDensity(DrainageDensity.of(drainage_density, unit.divide(unit.pow(2))))
                    .setUnitSystem(system)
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
