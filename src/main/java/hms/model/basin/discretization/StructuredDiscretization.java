/*
 * Holds a structured grid discretization defined by a data file path, an integer projection code
 * and a cell size, with no element list. fromEntries reads the File, Projection and CellSize lines
 * into the builder, whose checks decide whether an instance can exist. getPath resolves the stored
 * path, which is relative when the file lies in the project directory, and copyOf and printSummary
 * go through it.
 */
package hms.model.basin.discretization;

import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataUtil;
import hms.model.data.entry.DataSourceFactory;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

public class StructuredDiscretization implements Discretization {

    private final String filePath;
    private final int projection;
    private final double cellSize;

    /**
     * The stored path is relative when the file is in the project directory.
     */
    StructuredDiscretization(StructuredDiscretizationBuilder builder) {
        if (FileUtil.isInDirectory(builder.filePath, DataUtil.getProjectDirectory())) {
            filePath = FileUtil.relativize(DataUtil.getProjectDirectory(), builder.filePath);
        } else {
            filePath = builder.filePath;
        }
        this.projection = builder.projection;
        this.cellSize = builder.cellSize;
    }

    public static StructuredDiscretizationBuilder builder() {
        return new StructuredDiscretizationBuilder();
    }

    @Override
    public DiscretizationType getType() {
        return DiscretizationType.STRUCTURED;
    }

    /**
     * Takes one line of each key, ignoring case, and marks it used. A missing file only logs a
     * warning. A missing Projection line leaves 0, which build rejects; a non-integer projection
     * or a non-numeric cell size throws NumberFormatException, and a missing CellSize line leaves
     * a null that throws NullPointerException when unboxed for setCellSize.
     */
    static Discretization fromEntries(List<ParsedLine> entries) {
        AtomicReference<String> path = new AtomicReference<>();
        AtomicReference<Double> cellSize = new AtomicReference<>();
        AtomicInteger projection = new AtomicInteger();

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

        entries.stream().filter((n) -> n.getKey().equalsIgnoreCase("Projection")).findAny().ifPresent((c) -> {
            projection.set(Integer.parseInt(c.value));
            c.setUsed(true);
        });

        entries.stream().filter((n) -> n.getKey().equalsIgnoreCase("CellSize")).findAny().ifPresent((c) -> {
            cellSize.set(Double.parseDouble(c.value));
            c.setUsed(true);
        });

        return StructuredDiscretization.builder()
                .setFilePath(path.get())
                .setCellSize(cellSize.get())
                .setProjection(projection.get())
                .build();
    }
    
    
    @Override
    public void printSummary(PrintWriter writer) {
        writer.println();
        writer.println("     Discretization: " + this.getType().toString());
        String prefix = DataUtil.getProjectDirectory();
        if (this.getPath().startsWith(prefix)) {
            writer.println("     File: " + Paths.get(prefix).relativize(Paths.get(this.getPath())));
        } else {
            writer.println("     File: " + getPath());
        }
        // Prints the raw code and the double's text, for example 5070 and 2000.0.
        writer.println("     Projection: " + projection);
        writer.println("     Cell Size: " + cellSize);
    }

    @Override
    public boolean isValid() {
        // The file is not checked here; the builder has already required a path, a nonzero
        // projection and a positive cell size.
        return true;
    }

    @Override
    public String getPath() {
        if (!Paths.get(filePath).isAbsolute()) {
            return Paths.get(DataUtil.getProjectDirectory(), filePath).toString();
        } else {
            return filePath;
        }
    }

    public int getProjection() {
        return projection;
    }

    public double getCellSize() {
        return cellSize;
    }

    static StructuredDiscretization copyOf(StructuredDiscretization source) {
        // The absolute path from getPath is made relative again by the constructor when it lies in
        // the project directory, so the copy equals the source.
        return StructuredDiscretization.builder()
                .setFilePath(source.getPath())
                .setProjection(source.getProjection())
                .setCellSize(source.getCellSize())
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StructuredDiscretization that = (StructuredDiscretization) o;
        // Cell sizes must match exactly through Double.compare; no tolerance applies, so 2000.0
        // and 2000.0000001 differ.
        return projection == that.projection && Double.compare(that.cellSize, cellSize) == 0 && Objects.equals(filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, projection, cellSize);
    }

    @Override
    public List<TwoDConnection> getElements() {
        // A grid has no element list, and replaceElement below does nothing.
        return Collections.emptyList();
    }

    @Override
    public void replaceElement(TwoDConnection updated) {

    }
}
