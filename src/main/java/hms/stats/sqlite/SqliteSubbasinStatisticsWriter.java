/*
 * Replaces the "subbasin_statistics" table of a SQLite file with rows built from the given
 * subbasins, creating the file when it is absent. Within one transaction it drops any old table of
 * that name and defines thirteen columns that match what the subbasin reader looks up. It converts
 * every metric into one length unit chosen from the first subbasin and inserts one row per
 * distinct fid. After committing, it vacuums the database.
 */
package hms.stats.sqlite;

import hms.basin.morphometry.Subbasin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;

public class SqliteSubbasinStatisticsWriter extends SubbasinStatisticsWriter {
    private static final Logger logger = Logger.getLogger(SqliteSubbasinStatisticsWriter.class.getName());

    SqliteSubbasinStatisticsWriter(SubbasinStatisticsWriterBuilder builder) {
        super(builder);
    }

    @Override
    public void write() {
        // With no subbasins the method returns before opening anything, so an existing table keeps
        // its old rows.
        if (subbasins.isEmpty()) {
            return;
        }

        Driver drv = ogr.GetDriverByName("SQLITE");
        DataSource ds;

        if (!Files.exists(Paths.get(path))) {
            ds = drv.CreateDataSource(path);
        } else {
            // An existing file is opened in update mode, because its table is dropped and
            // rewritten.
            ds = drv.Open(path, gdalconstConstants.GA_Update);
        }

        ds.StartTransaction();

        int layerCount = ds.GetLayerCount();

        for (int i = 0; i < layerCount; i++) {
            Layer layer = ds.GetLayer(i);

            // The loop stops at the first layer named subbasin_statistics, so only that one is
            // dropped.
            if (layer.GetName().equals("subbasin_statistics")) {
                ds.DeleteLayer(i);
                break;
            }
        }

        Layer statistics = ds.CreateLayer("subbasin_statistics", null, ogr.wkbNone);
        statistics.CreateField(new FieldDefn("subbasin_name", 4));
        statistics.CreateField(new FieldDefn("longest_length", 2));
        statistics.CreateField(new FieldDefn("longest_slope", 2));
        statistics.CreateField(new FieldDefn("centroidal_length", 2));
        statistics.CreateField(new FieldDefn("centroidal_slope", 2));
        statistics.CreateField(new FieldDefn("10_85_length", 2));
        statistics.CreateField(new FieldDefn("10_85_slope", 2));
        statistics.CreateField(new FieldDefn("basin_slope", 2));
        statistics.CreateField(new FieldDefn("basin_relief", 2));
        statistics.CreateField(new FieldDefn("elongation_ratio", 2));
        statistics.CreateField(new FieldDefn("relief_ratio", 2));
        statistics.CreateField(new FieldDefn("drainage_density", 2));
        statistics.CreateField(new FieldDefn("length_units", 4));

        FeatureDefn fd = statistics.GetLayerDefn();

        // Only the first subbasin's unit system is checked. US customary gives feet for every row;
        // anything else gives metres.
        Unit<Length> unit = subbasins.get(0).getUnitSystem()
            .equals(USCustomary.getInstance())
            ? USCustomary.FOOT
            : USCustomary.METER;

        Set<Long> fids = new HashSet<>();
        for (Subbasin basin : subbasins) {
            long id = basin.getFid();
            // Each fid is written once, from the first subbasin that carries it.
            if (fids.contains(id)) continue;

            Feature feature = new Feature(fd);
            feature.SetFID(id);

            feature.SetField("subbasin_name", basin.getName());

            // A null attribute leaves its cell unset, which the reader turns into NaN.
            if (basin.getLongestFlowpathLength() != null)
                feature.SetField("longest_length", basin.getLongestFlowpathLength().convert2(unit));
            if (basin.getLongestFlowpathSlope() != null)
                feature.SetField("longest_slope", basin.getLongestFlowpathSlope().convert2(unit.divide(unit)));
            if (basin.getCentroidalFlowpathLength() != null)
                feature.SetField("centroidal_length", basin.getCentroidalFlowpathLength().convert2(unit));
            if (basin.getCentroidalFlowpathSlope() != null)
                feature.SetField("centroidal_slope", basin.getCentroidalFlowpathSlope().convert2(unit.divide(unit)));

            if (basin.getTenEightyFiveLength() != null)
                feature.SetField("10_85_length", basin.getTenEightyFiveLength().convert2(unit));
            if (basin.getTenEightyFiveSlope() != null)
                feature.SetField("10_85_slope", basin.getTenEightyFiveSlope().convert2(unit.divide(unit)));
            if (basin.getBasinSlope() != null)
                feature.SetField("basin_slope", basin.getBasinSlope().convert2(unit.divide(unit)));

            if (basin.getBasinRelief() != null)
                feature.SetField("basin_relief", basin.getBasinRelief().convert2(unit));

            if (basin.getElongationRatio() != null)
                feature.SetField("elongation_ratio", basin.getElongationRatio().convert2(AbstractUnit.ONE));
            if (basin.getReliefRatio() != null)
                feature.SetField("relief_ratio", basin.getReliefRatio().convert2(AbstractUnit.ONE));

            if (basin.getDrainageDensity() != null)
                feature.SetField("drainage_density", basin.getDrainageDensity().convert2(unit.divide(unit.pow(2))));

            // The reader parses this stored unit text to rebuild the unit of each value.
            feature.SetField("length_units", unit.toString());

            statistics.CreateFeature(feature);

            fids.add(id);
        }

        ds.CommitTransaction();
        // VACUUM runs after the commit because SQLite refuses it inside a transaction. It rewrites
        // the file and reclaims the space left by the dropped table.
        ds.ExecuteSQL("VACUUM");

        drv.delete();
        ds.delete();
        statistics.delete();
        fd.delete();
    }
}
