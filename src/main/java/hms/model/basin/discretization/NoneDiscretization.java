/*
 * Represents a subbasin with no discretization elements that records only a data source file path.
 * The path is stored relative when the file lies in the project directory, and validity means the
 * file opens through GDAL OGR and its subbasin2d layer has at least one feature.
 */
package hms.model.basin.discretization;

import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataUtil;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class NoneDiscretization implements Discretization {

    String filePath;

    private NoneDiscretization(String path) {
        // Paths inside the project directory are kept relative, so getPath can rebuild them
        // against the project directory.
        if (FileUtil.isInDirectory(path, DataUtil.getProjectDirectory())) {
            filePath = FileUtil.relativize(DataUtil.getProjectDirectory(), path);
        } else {
            filePath = path;
        }

    }

    public static NoneDiscretization fromPath(String filePath) {
        return new NoneDiscretization(filePath);
    }

    @Override
    public DiscretizationType getType() {
        return DiscretizationType.NONE;
    }

    @Override
    public String getPath() {
        if (!Paths.get(filePath).isAbsolute()) {
            return Paths.get(DataUtil.getProjectDirectory(), filePath).toString();
        } else {
            return filePath;
        }
    }

    static Discretization fromEntries(List<ParsedLine> entries) {
        // The path starts empty, so a missing File line gives an empty path rather than null, and
        // no warning is logged for a missing file.
        AtomicReference<String> path = new AtomicReference<>("");
        entries.stream().filter((e) -> e.getKey().equalsIgnoreCase("File")).findAny().ifPresent((f) -> {
            String key = f.getKey();
            String value = f.getValue();
            if (key.equalsIgnoreCase("file")) {
                Path toBeChecked = Paths.get(value);
                if (!toBeChecked.isAbsolute()) {
                    toBeChecked = Paths.get(DataUtil.getProjectDirectory()).resolve(toBeChecked);
                }
                path.set(toBeChecked.toString());
            }

            f.setUsed(true);
        });

        return fromPath(path.get());
    }


    @Override
    public void printSummary(PrintWriter writer) {
        writer.println();
        writer.println("     Discretization: " + this.getType().toString());
        if (filePath.isEmpty()) {
            return; // no file: an empty File line would read back as the project folder itself
        }
        String prefix = DataUtil.getProjectDirectory();
        if (this.getPath().startsWith(prefix)) {
            writer.println("     File: " + Paths.get(prefix).relativize(Paths.get(this.getPath())));
        } else {
            writer.println("     File: " + getPath());
        }

    }

    @Override
    public List<TwoDConnection> getElements() {
        // There are never elements, so replaceElement below has nothing to change.
        return Collections.emptyList();
    }

    @Override
    public void replaceElement(TwoDConnection updated) {}

    @Override
    public boolean isValid() {
        // The stored path may be relative, so this existence check and the open below resolve it
        // against the project directory, not the working directory.
        if(filePath.isEmpty() || Files.notExists(Paths.get(getPath()))) {
            return false;
        }else {
            // Opened read-only; a file OGR cannot open, or one without a subbasin2d layer, is
            // invalid. Only the first feature is fetched, just to see whether one exists.
            DataSource db = ogr.Open(getPath(), gdalconstConstants.GA_ReadOnly);
            if(db == null) {
                return false;
            }
            Layer layer = db.GetLayer("subbasin2d");
            if(layer == null) {
                db.delete();
                return false;
            }
            Feature feature = layer.GetNextFeature();
            boolean hasFeatures = feature != null;
            // The native feature and data source handles are released before returning.
            Optional.ofNullable(feature).ifPresent(Feature::delete);
            db.delete();
            layer.delete();
            return hasFeatures;
        }
    }

    public static NoneDiscretization fromDiscretization(Discretization discretization) {
        // Only the path carries over; it goes back through the constructor, so it is made relative
        // again when it lies in the project directory.
        return new NoneDiscretization(discretization.getPath());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoneDiscretization that = (NoneDiscretization) o;
        // Compares the stored form of the path, relative or absolute.
        return Objects.equals(filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath);
    }


}
