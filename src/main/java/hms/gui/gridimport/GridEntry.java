/*
 * Holds one grid-import row (file path, dataset name, unit text and scale-factor text) and reports
 * each change to registered listeners as a property change event. Setting a path that names an
 * existing file can fill in the dataset name from the file name. isValid checks the path,
 * extension, name length and scale factor, sends "error" or "warning" events, repairs the name and
 * factor where it can, and builds the unit. save runs isValid itself, copies the file and its
 * same-named sibling files into the data directory when needed, then registers a
 * precipitation-frequency CropGrid.
 */
package hms.gui.gridimport;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.FileUtil;
import hms.model.data.DataFormats;
import hms.model.data.VariableUnits;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.entry.DataSourceFactory;
import hms.gui.datasource.DataSourceEntry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.measure.Unit;

import tech.units.indriya.format.SimpleUnitFormat;

/**
 * An entry for a {@link CropGrid}.
 */
public class GridEntry implements DataSourceEntry {

    private static final Logger LOG = Logger.getLogger(GridEntry.class.getName());

    /**
     * Data type assigned to every imported grid.
     */
    private static final DataType DEFAULT_FREQUENCY = DataType.PRECIPITATION_FREQUENCY;

    /**
     * Either typed by the user or derived from the file name; isValid may fill it in or shorten
     * it.
     */
    private String datasetName;

    /**
     * Starts as "" rather than null so the string checks in isValid and save can run on a fresh
     * row.
     */
    private String path = "";

    /**
     * Kept as text and parsed only in isValid, which replaces a non-positive or unparsable value
     * with 1000.0.
     */
    private String scaleFactor;

    private String units;

    /**
     * Built only by isValid and read by save, so it stays null until a validation succeeds.
     */
    private Unit<?> unit;

    private final PropertyChangeSupport changeSupport;

    /**
     * A fresh entry is blank in the isBlank sense, since only the name and path count there; units
     * and scale factor start at their defaults.
     */
    public GridEntry() {
        datasetName = "";
        scaleFactor = "1000.0";
        units = VariableUnits.forType(DEFAULT_FREQUENCY).defaultUnit().toString();
        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getName() {
        return datasetName;
    }

    @Override
    public String getPath() {
        return path;
    }

    public String getUnits() {
        return units;
    }

    public String getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public void setPath(String newPath) {
        // The "pathToDataSource" event fires before any check, so listeners see even a path that
        // cannot be parsed.
        String oldPath = path;
        path = newPath;
        changeSupport.firePropertyChange("pathToDataSource", oldPath, newPath);
        // Don't do the rest unless the path is valid.
        if (isInvalidPath(path)) return;
        // If the dataset name hasn't been set (or if it was automatically generated previously),
        // and the path is valid, derive a dataset name from the filename.
        if ((deriveDatasetName(oldPath).equals(datasetName) || datasetName.isBlank())
                && !path.isBlank() && Files.isRegularFile(Paths.get(path))) {
            // The name is replaced only if it is blank or still equals the name derived from the
            // previous path. Example: old path /a/rain.tif with name "rain", new path /b/snow.asc
            // gives "snow"; a typed name "custom" is kept.
            setDatasetName(deriveDatasetName(path));
        }
    }

    public void setDatasetName(String name) {
        String oldName = this.datasetName;
        this.datasetName = name;
        changeSupport.firePropertyChange("name", oldName, name);
        // Don't do the rest unless the path is valid.
        if (isInvalidPath(path)) return;
        // Blanking the name while the path is an existing file puts the derived name back, and the
        // recursive call fires a second "name" event.
        if (this.datasetName.isBlank() && !path.isBlank() && Files.isRegularFile(Paths.get(path))) {
            setDatasetName(deriveDatasetName(path));
        }
    }

    public void setUnits(String newUnits) {
        String oldUnits = this.units;
        this.units = newUnits;
        changeSupport.firePropertyChange("units", oldUnits, newUnits);
    }

    public void setScaleFactor(String newScaleFactor) {
        String oldScaleFactor = this.scaleFactor;
        this.scaleFactor = newScaleFactor;
        changeSupport.firePropertyChange("scaleFactor", oldScaleFactor, newScaleFactor);
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    /**
     * Checks only that the text parses as a path; whether the file exists is checked in isValid.
     */
    private boolean isInvalidPath(String s) {
        try {
            Paths.get(s);
            return false;
        } catch (InvalidPathException e) {
            return true;
        }
    }

    @Override
    public boolean isValid() {
        // Checks run in order and stop at the first failure: path syntax, an empty row, a missing
        // or non-regular file, the extension. Only after these does the method change the name and
        // scale factor.
        if (isInvalidPath(path)) {
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 17950, new Object[]{datasetName, path});
            changeSupport.firePropertyChange("error", null, msg);
            return false;
        }
        // A row with neither path nor name is rejected without any message, so blank trailing rows
        // stay silent.
        if ((path.isBlank() && datasetName.isBlank())) {
            return false;
        }
        if (path.isBlank() || !Files.isRegularFile(Paths.get(path)) || !Files.exists(Paths.get(path))) {
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 17950, new Object[]{datasetName, path});
            changeSupport.firePropertyChange("error", null, msg);
            return false;
        }
        // matches needs the whole string to match and is case-sensitive, so "RAIN.TIF" is
        // rejected.
        if (!path.matches(".*\\.(asc|tif|tiff)")) {
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 17947, new Object[]{path});
            changeSupport.firePropertyChange("error", null, msg);
            return false;
        }
        if (datasetName.isBlank() && Files.isRegularFile(Paths.get(path))) {
            // Assigned directly, so unlike setDatasetName no "name" event is fired here.
            datasetName = deriveDatasetName(path);
        }
        int maxLen = DataFormats.smallBlock.getSize();
        // A name longer than the small block size is cut to its first maxLen characters, and the
        // warning carries the old name, the limit and the new name.
        if (datasetName.length() > maxLen) {
            String newName = datasetName.substring(0, maxLen);
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 17948,
                    new Object[]{datasetName, maxLen, newName});
            datasetName = newName;
            changeSupport.firePropertyChange("warning", null, msg);
        }
        final String defaultFactor = "1000.0";
        boolean parsed = true;
        double d = Double.parseDouble(defaultFactor);
        try {
            d = Double.parseDouble(scaleFactor);
        }
        catch (NumberFormatException nfe) {
            parsed = false;
        }
        // Example: "abc" fails to parse and "-5" is non-positive; both produce the warning and
        // reset the factor to "1000.0" through setScaleFactor, which fires its own event.
        if (d <= 0 || !parsed) {
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 17949,
                    new Object[]{scaleFactor, datasetName, defaultFactor});
            changeSupport.firePropertyChange("warning", null, msg);
            d = Double.parseDouble(defaultFactor);
            setScaleFactor(String.valueOf(d));
        }
        // Divides the parsed unit by the factor. Example: units "mm" with factor 1000.0 give a
        // unit of mm/1000.
        unit = SimpleUnitFormat.getInstance().parse(units).divide(d);
        return true;
    }

    @Override
    public void save() {
        // An invalid row saves nothing; blank rows end here quietly.
        if (!isValid()) {
            return;
        }
        // This is a prefix test on the path text; only files outside the working directory are
        // copied into the data directory.
        if (!path.startsWith(DataUtil.getWorkingDir())) {
            Path p = Paths.get(path);
            String name = p.getFileName().toString();
            String dir = DataUtil.getDataDir();
            Path dest = Paths.get(dir, name);
            // An existing file of the same name in the data directory is never overwritten: a
            // warning is sent as a "note" and the grid keeps pointing at the original path.
            if (Files.notExists(dest)) {
                String base = FileUtil.stripExtension(p.getFileName().toString());
                List<Path> auxiliaryFiles = new ArrayList<>();
                boolean listed = true;
                // Files.walk also descends into subdirectories, and the filter keeps any file
                // whose name contains the base name followed by a dot. Example: base "rain"
                // matches rain.tif, rain.tif.aux.xml and myrain.prj, and the main file itself.
                try (Stream<Path> pathStream = Files.walk(p.getParent())) {
                    List<Path> filteredFiles = pathStream.filter(Predicate.not(Files::isDirectory))
                            .filter(file -> file.getFileName().toString()
                                    .matches(".*" + Pattern.quote(base) + "\\..*"))
                            .collect(Collectors.toList());
                    auxiliaryFiles.addAll(filteredFiles);
                } catch (IOException e) {
                    LOG.log(Level.WARNING, e, e::getMessage);
                    listed = false;
                }
                try {
                    // A failed listing is turned into an IOException so the catch below logs it
                    // and the path stays unchanged.
                    if (!listed) {
                        throw new IOException("Could not list files to copy for " + path);
                    }
                    for (Path af : auxiliaryFiles) {
                        Path copied = Paths.get(dir, af.getFileName().toString());
                        // Files.copy without options fails when the target exists, so any old copy
                        // is deleted first.
                        Files.deleteIfExists(copied);
                        Files.copy(af, copied);
                    }
                    // The path switches to the copy only after every file is copied; if a copy
                    // fails, the original path is kept.
                    path = dest.toString();
                    String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 17946,
                            new Object[]{datasetName, dest});
                    changeSupport.firePropertyChange("note", null, msg);
                } catch (IOException e) {
                    LOG.log(Level.WARNING, e, e::getMessage);
                }
            } else {
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 17945,
                        new Object[]{dest, datasetName});
                changeSupport.firePropertyChange("note", null, msg);
            }
        }
        // Built from the final path, which is either the copy in the data directory or the
        // original file.
        final DataSourceFactory gds = DataSourceFactory.forPath(path);
        if (path.matches(".*\\.(asc|tif|tiff)")) {
            CropGrid g = CropGrid.create(datasetName, DEFAULT_FREQUENCY);
            g.setWindow(gds);
            g.setUnit(unit);
            ProjectDataRegistry.getGridData().addGrid(g);
        }
    }

    /**
     * Only the name and path count; this decides which rows validateRows skips and whether a
     * trailing row is needed.
     */
    boolean isBlank(){
        return (datasetName == null || datasetName.isBlank()) && (path == null || path.isBlank());
    }

    /**
     * Extracts (from a path string) and returns a filename by
     * removing the path and file extension.
     *
     * @param p  is the path to a file
     * @return a filename without the path or extension
     */
    String deriveDatasetName(String p) {
        return FileUtil.stripExtension(new File(p).getName());
    }

    @Override
    public void addChangeListener(PropertyChangeListener cl) {
        changeSupport.addPropertyChangeListener(cl);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener cl) {
        changeSupport.removePropertyChangeListener(cl);
    }

    @Override
    public void dispose() {
        // Nothing to dispose
    }

}
