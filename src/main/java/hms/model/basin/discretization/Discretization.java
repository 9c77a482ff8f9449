/*
 * Defines the common view of a subbasin discretization and the static factories that pick an
 * implementation. fromEntries reads the type from the parsed lines and hands the same lines to the
 * matching class, copyOf dispatches on the runtime class, and createDefault builds a starting
 * instance for a type. Any type other than structured, unstructured or file-specified ends up as a
 * NoneDiscretization.
 */
package hms.model.basin.discretization;

import hms.geo.BasinFileLocator;
import hms.geo.GeometryUtil;
import hms.geometry.hdf.GeometryReader;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The discretization interface holds the public methods for all discretization types
 */
public interface Discretization {
    /**
     * @return the type of discretization
     */
    DiscretizationType getType();

    /**
     * @return the file path where the grid is stored
     */
    String getPath();

    /**
     * Write a summary of this discretization.
     */
    void printSummary(PrintWriter writer);

    /**
     * @return true if the discretization is valid
     */
    boolean isValid();

    default boolean needsConversion() {
        return false;
    }

    List<TwoDConnection> getElements();

    void replaceElement(TwoDConnection updated);

    /**
     * Counts the list from getElements, so an implementation that returns a fresh copy builds one
     * on every call.
     */
    default int getElementCount() {
        return Discretization.this.getElements().size();
    }

    /**
     * Takes one line keyed Discretization, ignoring case, and marks it used. With no such line the
     * type stays null, and fromName returns NONE because no display name equals null.
     */
    static DiscretizationType typeFromEntries(List<ParsedLine> entries) {
        Optional<ParsedLine> parsedLineOptional = entries.stream().filter((e) -> e.getKey().equalsIgnoreCase("Discretization")).findAny();
        AtomicReference<String> type = new AtomicReference<>();
        parsedLineOptional.ifPresent((t) -> {
            type.set(t.getValue());
            t.setUsed(true);
        });
        return DiscretizationType.fromName(type.get());
    }

    /**
     * UNSTRUCTURED maps to FileDiscretization2 and FILE_SPECIFIED to FileDiscretization; the whole
     * entry list goes to the chosen class.
     */
    static Discretization fromEntries(List<ParsedLine> entries) {
        DiscretizationType type = typeFromEntries(entries);

        if (type.equals(DiscretizationType.STRUCTURED)) {
            return StructuredDiscretization.fromEntries(entries);
        } else if (type.equals(DiscretizationType.UNSTRUCTURED)) {
            return FileDiscretization2.fromEntries(entries);
        } else if (type.equals(DiscretizationType.FILE_SPECIFIED)) {
            return FileDiscretization.fromEntries(entries);
        } else {
            return NoneDiscretization.fromEntries(entries);
        }
    }



    /**
     * Any implementation not matched here is copied as a NoneDiscretization that keeps only its
     * path.
     */
    static Discretization copyOf(Discretization discretization) {
        if (discretization instanceof StructuredDiscretization) {
            return StructuredDiscretization.copyOf((StructuredDiscretization) discretization);
        } else if (discretization instanceof FileDiscretization2) {
            return FileDiscretization2.copyOf((FileDiscretization2) discretization);
        } else if (discretization instanceof FileDiscretization) {
            return FileDiscretization.copyOf((FileDiscretization) discretization);
        } else {
            return NoneDiscretization.fromDiscretization(discretization);
        }
    }

    static Discretization createDefault(Subbasin subbasin, DiscretizationType type) {
        String subbasinName = subbasin.getName();
        if (type.equals(DiscretizationType.STRUCTURED)) {
            // The structured default uses the basin model's file with projection 5070 and a 2000.0
            // cell size; both values pass the builder's nonzero and positive checks.
            String filePath = BasinFileLocator.getDataSourceFile(subbasin.getBasinModel()).toString();
            return StructuredDiscretization.builder()
                    .setFilePath(filePath)
                    .setProjection(GeometryUtil.ALBERS_CODE)
                    .setCellSize(2000.0)
                    .build();
        } else if (type.equals(DiscretizationType.UNSTRUCTURED)) {
            // The unstructured default reads the subbasin-named .hdf file in the project
            // directory, opening the group and layer both named after the subbasin, read-only, and
            // takes its boundary list as the element names.
            String unstructuredFile = FileUtil.addExtension(subbasinName, ".hdf");
            String unstructuredFilePath = FileUtil.resolve(ProjectDataRegistry.getProject().projectDirectory(), unstructuredFile);
            String basinName = subbasin.getName();
            GeometryReader hdf =
                    GeometryReader.newBuilder()
                    .setFile(unstructuredFilePath)
                    .setGroupName(basinName)
                    .setLayerName(basinName)
                    .setSubbasin(subbasin)
                    .setWritable(false)
                    .build();
            List elementNames = new ArrayList<>(hdf.getBoundaryList());
            return FileDiscretization2.builder()
                    .file(unstructuredFilePath)
                    .elements(elementNames)
                    .build();
        } else if (type.equals(DiscretizationType.FILE_SPECIFIED)) {
            // The file-specified default has an empty path, which passes the builder's null check,
            // and no elements.
            return FileDiscretization.builder()
                    .setPath("")
                    .setElements(Collections.emptyList())
                    .build();
        } else  {
            // Every other type, NONE included, points at the basin model's data source file.
            return NoneDiscretization.fromPath(BasinFileLocator.getDataSourceFile(subbasin.getBasinModel()).toString());
        }
    }
}
