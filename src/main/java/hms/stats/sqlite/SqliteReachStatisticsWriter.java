/*
 * Replaces the "reach_statistics" table of a SQLite file with the given reaches, creating the file
 * if it is absent. Inside one transaction it drops any existing table of that name and recreates
 * its columns. It then converts each reach to one length unit and inserts one row per distinct
 * fid.
 */
package hms.stats.sqlite;

import hms.basin.morphometry.Reach;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import systems.uom.common.USCustomary;

public class SqliteReachStatisticsWriter extends ReachStatisticsWriter {
    SqliteReachStatisticsWriter(ReachStatisticsWriterBuilder builder) {
        super(builder);
    }

    @Override
    public void write() {
        // An empty list leaves the file and any existing table untouched.
        if (reaches.isEmpty()) {
            return;
        }

        Driver drv = ogr.GetDriverByName("SQLITE");
        DataSource ds;

        if (!Files.exists(Paths.get(path))) {
            ds = drv.CreateDataSource(path);
        } else {
            ds = drv.Open(path, 1);
        }

        // The drop, the create and every insert below are committed together at CommitTransaction.
        ds.StartTransaction();

        int layerCount = ds.GetLayerCount();

        for (int i = 0; i < layerCount; i++) {
            Layer layer = ds.GetLayer(i);

            // Only the first layer with this name is removed; the loop then stops.
            if (layer.GetName().equals("reach_statistics")) {
                ds.DeleteLayer(i);
                break;
            }
        }

        Layer statistics = ds.CreateLayer("reach_statistics", null, ogr.wkbNone);
        // Each field declares its OGR type: string for text columns and real for numeric ones.
        statistics.CreateField(new FieldDefn("reach_name", ogr.OFTString));
        statistics.CreateField(new FieldDefn("reach_length", ogr.OFTReal));
        statistics.CreateField(new FieldDefn("reach_slope", ogr.OFTReal));
        statistics.CreateField(new FieldDefn("reach_relief", ogr.OFTReal));
        statistics.CreateField(new FieldDefn("reach_sinuosity", ogr.OFTReal));
        statistics.CreateField(new FieldDefn("length_units", ogr.OFTString));

        FeatureDefn fd = statistics.GetLayerDefn();

        // The unit comes from the first reach alone. If its system is US customary, every row is
        // stored in feet; otherwise every row is stored in metres. All other reaches are converted
        // to that unit.
        Unit<Length> unit = reaches.get(0).getUnits().equals(USCustomary.getInstance()) ?
                USCustomary.FOOT : USCustomary.METER;

        Set<Long> fids = new HashSet<>();
        for (Reach reach : reaches) {
            long id = reach.getFid();
            // A repeated fid keeps only its first reach; for fids 3, 5, 3 the third reach is
            // skipped.
            if (fids.contains(id)) continue;

            Feature basin = new Feature(fd);
            basin.SetFID(reach.getFid());

            basin.SetField("reach_name", reach.getName());
            basin.SetField("reach_length", reach.getLength().convert2(unit));
            basin.SetField("reach_slope", reach.getSlope().convert2(unit.divide(unit)));
            basin.SetField("reach_relief", reach.getRelief().convert2(unit));
            basin.SetField("reach_sinuosity", reach.getSinuosity().convert2(unit.divide(unit)));

            // The reader parses this text back into a unit, so it must stay in a form
            // SimpleUnitFormat accepts.
            basin.SetField("length_units", unit.toString());

            statistics.CreateFeature(basin);

            fids.add(id);
        }

        ds.CommitTransaction();

        drv.delete();
        ds.delete();
        statistics.delete();
        fd.delete();
    }
}
