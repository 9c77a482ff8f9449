/*
 * Holds a file-specified discretization: a data file path plus the 2D connections read from it.
 * fromEntries resolves the File line against the project directory, then for each 2DConnectionName
 * line reads that connection's line geometry from the file and builds a TwoDConnection at its
 * middle vertex. The path is stored relative when the file lies in the project directory and made
 * absolute again by getPath, which copyOf and printSummary use.
 */
package hms.model.basin.discretization;

import hms.geo.GeometryConverter;
import hms.data.io.DatasetReader;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataUtil;
import hms.model.data.entry.DataSourceFactory;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

/**
 * Discretization implementation for 2D subbasin elements specified by a file.
 */
public class FileDiscretization implements Discretization {

    private final String filePath;
    /**
     * This is the builder's own list instance; replaceElement changes it in place, while
     * getElements hands out copies.
     */
    private final List<TwoDConnection> elements;

    FileDiscretization(FileDiscretizationBuilder builder) {
        if (FileUtil.isInDirectory(builder.path, DataUtil.getProjectDirectory())) {
            filePath = hms.util.FileUtil.relativize(DataUtil.getProjectDirectory(), builder.path);
        } else {
            filePath = builder.path;
        }
        this.elements = builder.elements;
    }

    public static FileDiscretizationBuilder builder() {
        return new FileDiscretizationBuilder();
    }

    @Override
    public DiscretizationType getType() {
        return DiscretizationType.FILE_SPECIFIED;
    }

    @Override
    public String getPath() {
        // A relative stored path such as data/a.hdf is resolved against the project directory; an
        // absolute one is returned as is.
        if (!Paths.get(filePath).isAbsolute()) {
            return Paths.get(DataUtil.getProjectDirectory(), filePath).toString();
        } else {
            return filePath;
        }
    }

    @Override
    public List<TwoDConnection> getElements() {
        return List.copyOf(elements);
    }

    @Override
    public void replaceElement(TwoDConnection updated) {
        // Loops over a copy, so removing from the backing list cannot disturb the iteration. Only
        // the first name match, ignoring case, is replaced, and the replacement goes to the end of
        // the list; with no match nothing is added.
        for(TwoDConnection element : this.getElements()) {
            if(element.getName().equalsIgnoreCase(updated.getName())) {
                this.elements.remove(element);
                this.elements.add(updated);
                break;
            }
        }
    }

    static FileDiscretization copyOf(FileDiscretization source) {
        // The absolute path from getPath goes back through the constructor, which makes it
        // relative again when it lies in the project directory.
        return FileDiscretization.builder()
                .setPath(source.getPath())
                .setElements(source.getElements())
                .build();
    }

    static Discretization fromEntries(List<ParsedLine> entries) {
        AtomicReference<String> path = new AtomicReference<>();
        List<TwoDConnection> subbasinList = new ArrayList<>();

        // A missing file only logs a warning; with no File line the path stays null and build
        // throws IllegalStateException.
        entries.stream().filter((e) -> e.getKey().equalsIgnoreCase("File")).findAny().ifPresent((f) -> {
            String key = f.getKey();
            String value = f.getValue();
            if (key.equalsIgnoreCase("file")) {
                Path toBeChecked = Paths.get(value);
                if (!toBeChecked.isAbsolute()) {
                    toBeChecked = Paths.get(DataUtil.getProjectDirectory()).resolve(toBeChecked);
                }
                final Path checked = toBeChecked;
                if (!Files.exists(checked)) {
                    Logger.getLogger(DataSourceFactory.class.getName()).warning(() -> "File " + checked + " does not exist.");
                }
                path.set(checked.toString());
            }

            f.setUsed(true);
        });

        // The connection count line is marked used but never read; connections come from the
        // 2DConnectionName lines.
        entries.stream().filter((n) -> n.getKey().equalsIgnoreCase("NumberOfConnections")).findAny().ifPresent((c) -> c.setUsed(true));
        entries.forEach((prop) -> {
            if (!prop.used && prop.getKey().equalsIgnoreCase("2DConnectionName")) {
                String name = prop.getValue();
                // Each name is read on its own from the twoDconnection group; a line whose
                // geometry is not found stays unused and adds no connection.
                Map<String, Object> geometryMap = new HashMap<>();
                DatasetReader.builder()
                        .setFile(String.valueOf(path))
                        .setGroupName("twoDconnection")
                        .setLayerName("twoDConnection")
                        .setNames(Collections.singleton(name))
                        .build()
                        .read()
                        .values()
                        .forEach((hdf5) -> geometryMap.put(name, GeometryConverter.toGeometry(hdf5)));

                // A geometry that is not a LineString makes this cast throw ClassCastException.
                LineString line = (LineString) geometryMap.get(name);

                if (line != null) {
                    // Both point pairs use the vertex at index length / 2: five vertices give
                    // index 2, the middle one, and four vertices give index 2, the third.
                    Coordinate center = line.getCoordinateN(line.getCoordinates().length / 2);
                    double centX = center.getX();
                    double centY = center.getY();

                    TwoDConnection elementWriter = new TwoDConnection(name, centX, centY, centX, centY);

                    elementWriter.setGeometry(line);
                    // The whole entry list is passed, so the connection picks its own keys from
                    // it.
                    elementWriter.loadParameters(entries);
                    subbasinList.add(elementWriter);
                    prop.setUsed(true);
                }
            }
        });

        return FileDiscretization.builder().setPath(path.get()).setElements(subbasinList).build();
    }

    @Override
    public void printSummary(PrintWriter writer) {
        writer.println();
        writer.println("     Discretization: " + this.getType().toString());
        String prefix = DataUtil.getProjectDirectory();
        // Paths under the project directory print relative to it; each connection then writes its
        // own lines.
        if (this.getPath().startsWith(prefix)) {
            writer.println("     File: " + Paths.get(prefix).relativize(Paths.get(this.getPath())));
        } else {
            writer.println("     File: " + getPath());
        }
        for (TwoDConnection e : this.elements) {
            e.write(writer);
        }
    }

    @Override
    public boolean isValid() {
        // Validity checks only the extension: for example, "a.mod" or "a.h5" passes and "a.shp" fails.
        return filePath.matches(".*\\.(mod|sqlite|hdf|hdf5|h5)$");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileDiscretization that = (FileDiscretization) o;
        // List equality makes the order of the elements count.
        return elements.equals(that.elements) && Objects.equals(filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, elements);
    }
}
