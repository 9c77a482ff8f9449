package hms.model.basin.discretization;

import hms.data.io.DatasetReader;
import hms.geo.GeometryConverter;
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
 * Represents the discretization of a basin's 2D connections in a file.
 *
 * <p>This class uses a builder pattern to create instances of the FileDiscretization2 class. The
 * builder allows the file location and connections to be set before creating the instance. The
 * builder also allows a list of TwoDConnection objects to be set, which represent the connections
 * to be used in the discretization.</p>
 *
 * <p>The FileDiscretization2 class also implements the Discretization interface,which provides
 * common functionality for all types of discretization.</p>
 */

public class FileDiscretization2 implements Discretization {

    /** The path of the file where the 2D connections are stored. */
    private final String path;

    /** The list of 2D connections in the file. */
    private final List<TwoDConnection> elements;

    /**
     * Initializes the instance of the FileDiscretization2 class with the builder.
     * @param builder Builder which sets the parameters of the class.
     */
    FileDiscretization2(FileDiscretizationBuilder2 builder) {
        // Paths under the working directory are stored relative to it, so getPath rebuilds them
        // against the working directory current at call time. Other paths are stored as given.
        if (FileUtil.pathStringStartsWith(builder.filePath, DataUtil.getWorkingDir())) {
            path = FileUtil.stripParentPath(DataUtil.getWorkingDir(), builder.filePath);
        } else {
            path = builder.filePath;
        }
        // The builder's own list is kept, not copied. Calling elements() on the same builder again
        // after build() clears and refills this list too.
        elements = builder.elementList;
    }

    /** Returns a new instance of the FileDiscretizationBuilder2 class. */
    public static FileDiscretizationBuilder2 builder(){
        return new FileDiscretizationBuilder2();
    }

    /**
     * Gets the type of the discretization.
     *
     * @return {@code DiscretizationType.UNSTRUCTURED} as the discretization type.
     */
    @Override
    public DiscretizationType getType() {
        return DiscretizationType.UNSTRUCTURED;
    }

    /**
     * Converts a list of parsed lines into a Discretization object.
     * @param list The list of parsed lines to convert.
     * @return A Discretization object representing the parsed lines.
     */
    static Discretization fromEntries(List<ParsedLine> list) {
        // The AtomicReference exists only so the lambda below can set the path. It stays null when
        // the section has no File entry.
        AtomicReference<String> filePath = new AtomicReference<>();
        ArrayList<TwoDConnection> connections = new ArrayList<>();

        // Only one File entry is used even if several are present, and only that one is marked
        // used.
        list.stream()
                .filter(l->l.getKey().equalsIgnoreCase("File"))
                .findAny()
                .ifPresent(l -> {
                    String key = l.getKey();
                    String value = l.getValue();
                    if (key.equalsIgnoreCase("file")) {
                        Path filepath = Paths.get(value);
                        Path resolvedPath;
                        if (!filepath.isAbsolute()) {
                            // A relative file path is resolved against the working directory at
                            // parse time.
                            resolvedPath = Paths.get(DataUtil.getWorkingDir()).resolve(filepath);
                        } else {
                            resolvedPath = filepath;
                        }
                        // A missing file only logs a warning; the path is still kept, and reading
                        // connections proceeds against it.
                        if (!Files.exists(resolvedPath)) {
                            Logger.getLogger(DataSourceFactory.class.getName()).warning(() -> "File " + resolvedPath + " does not exist.");
                        }
                        filePath.set(resolvedPath.toString());
                    }
                    l.setUsed(true);
                });

        // NumberOfConnections is marked used but its value is never read. The connection count
        // comes from the geometries actually found.
        list.stream()
                .filter(l->l.getKey().equalsIgnoreCase("NumberOfConnections"))
                .findAny()
                .ifPresent(l->l.setUsed(true));

        list.forEach(l -> {
            // Each unused 2DConnectionName line opens its own reader on the file, filtered to that
            // single name.
            if (!l.used && l.getKey().equalsIgnoreCase("2DConnectionName")) {
                String name = l.getValue();
                Map<String, Object> lines = new HashMap<>();
                // String.valueOf on the AtomicReference yields the held path, or "null" when no
                // File entry was found.
                DatasetReader reader = DatasetReader.builder().path(String.valueOf(filePath))
                        .setGroupName("twoDconnection")
                        .layerName("twoDconnection")
                        .filterField("twoDConnection")
                        .filterValues(Collections.singleton(name))
                        .build();
                // If several geometries match the name, each overwrites the previous one, so only
                // the last one returned stays.
                reader.getGeometryWkbs().values()
                        .forEach(wkb -> {
                            lines.put(name, GeometryConverter.fromWkb(wkb));
                        });
                // The cast throws ClassCastException if the stored geometry is not a LineString.
                LineString ls = (LineString) lines.get(name);
                // A name with no matching geometry is skipped, and its line stays unused.
                if(ls!=null) {
                    // The middle vertex is used as both endpoints. With 5 coordinates this is
                    // index 2; with 4 it is also index 2, the upper of the two middle vertices.
                    Coordinate c = ls.getCoordinateN(ls.getCoordinates().length / 2);
                    double x = c.getX();
                    double y = c.getY();
                    TwoDConnection conn = new TwoDConnection(name, x, y, x, y);
                    conn.setGeometry(ls);
                    // The whole section is passed, not just this connection's lines;
                    // readProperties decides which lines it takes.
                    conn.readProperties(list);
                    connections.add(conn);
                    l.setUsed(true);
                }
            }
        });
        return FileDiscretization2.builder()
                .file(filePath.get())
                .elements(connections)
                .build();
    }

    /**
     * Prints a summary of the Discretization to the provided PrintWriter.
     *
     * @param writer The PrintWriter to print the summary to.
     */
    @Override
    public void printSummary(PrintWriter writer) {
        writer.println();
        writer.println("     Discretization: " + getType().toString());
        String workingDir = DataUtil.getWorkingDir();
        // getPath is absolute here. Paths under the working directory are printed relative to it.
        if (getPath().startsWith(workingDir)) {
            writer.println("     File: " + (Paths.get(workingDir).relativize(Paths.get(getPath()))));
        } else {
            writer.println("     File: " + getPath());
        }

        for (TwoDConnection e : elements) {
            e.printSummary(writer);
        }
    }

    /**
     * Checks if the Discretization is valid.
     *
     * @return Always {@code true}, as any file-based discretization is considered valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Gets the path to the file containing the discretization elements.
     *
     * @return The path to the file.
     */
    @Override
    public String getPath() {
        // A stored relative path is rebuilt from the current working directory.
        if (!Paths.get(path).isAbsolute()) {
            return Paths.get(DataUtil.getWorkingDir(), path).toString();
        }
        return path;
    }

    /**
     * Checks if the Discretization needs conversion.
     *
     * @return Always {@code true}, as any file-based discretization requires conversion.
     */
    @Override
    public boolean needsConversion() {
        return true;
    }

    /**
     * Gets a copy of the elements associated with the Discretization.
     *
     * @return A copy of the elements of the Discretization.
     */
    @Override
    public List<TwoDConnection> getElements() {
        // The result is unmodifiable, and List.copyOf throws NullPointerException if the list
        // holds a null element.
        return List.copyOf(this.elements);
    }

    /**
     * Replaces an existing element in the Discretization with the specified element, identified by name.
     * If an element with the same name exists, it is removed and the specified element is added. The
     * operation assumes that there can be only one element with the same name.
     *
     * @param newElement The new {@code TwoDConnection} element to replace the existing one.
     */
    @Override
    public void replaceElement(TwoDConnection newElement) {
        // Iterates over a copy so that removing from elements inside the loop cannot throw
        // ConcurrentModificationException. Names match case-insensitively. The replacement is
        // appended at the end, so list order changes. With no match, nothing is added.
        for (TwoDConnection element : getElements()) {
            if (element.getName().equalsIgnoreCase(newElement.getName())) {
                elements.remove(element);
                elements.add(newElement);
                break;
            }
        }
    }

    /**
     * Creates a copy of the specified FileDiscretization2 object from its path and elements.
     *
     * @param toCopy The {@code FileDiscretization2} object to be copied.
     * @return A new {@code FileDiscretization2} instance that is a copy of the provided object.
     */
    static FileDiscretization2 copyOf(FileDiscretization2 toCopy) {
        // getPath gives the absolute form; the constructor strips it back to relative when it lies
        // under the working directory. The copy holds a new list of the same element objects.
        return FileDiscretization2.builder()
                .file(toCopy.getPath())
                .elements(toCopy.getElements())
                .build();
    }

    /**
     * Checks if this FileDiscretization2 is equal to another object.
     * The equality is based on the path and elements.
     *
     * @param o The object to compare with.
     * @return {@code true} if and only if the specified object is a FileDiscretization2 with the same path and elements,
     *         {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileDiscretization2 that = (FileDiscretization2) o;
        // Element order matters, and the path is compared in its stored, possibly relative, form.
        return this.elements.equals(that.elements) && Objects.equals(this.path, that.path);
    }

    /**
     * Generates a hash code for this FileDiscretization2.
     * The hash code is based on the path and elements.
     *
     * @return A hash code value for this FileDiscretization2.
     */
    @Override
    public int hashCode() {
        return Objects.hash(path, elements);
}
}
