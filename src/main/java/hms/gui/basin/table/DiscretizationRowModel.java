/*
 * Table row that shows a subbasin's discretization file path and its number of connections, both
 * read once from the subbasin's data source when the row is built. The row's setters are private,
 * so the table cannot change it, and refresh detaches the name binding that the constructor
 * creates.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileDiscretization2;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class DiscretizationRowModel implements Disposable2, ElementView {

    private static final Logger logger = Logger.getLogger(DiscretizationRowModel.class.getName());
    private final Subbasin basin;
    private String pathToFile;
    private int numberOfConnections;
    final PropertyChangeSupport changeSupport;
    private final BasinEditorBase basinBinding;

    public DiscretizationRowModel(Subbasin basin) {
        this.basin = basin;
        // The cast requires the data source to be a FileDiscretization2; any other type throws
        // ClassCastException here.
        FileDiscretization2 ds = (FileDiscretization2) basin.getDataSource();
        this.pathToFile = ds.getPath();
        // Holds the element count as it is at construction.
        this.numberOfConnections = ds.getElements().size();
        changeSupport = new PropertyChangeSupport(this);
        basinBinding = new DiscretizationNameSync(this, basin);
    }

    @Override
    public String getName() {
        // The name and id come straight from the basin, so they follow a rename without a stored
        // copy.
        return basin.getName();
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.of(basin.getName());
    }

    public String getPathToFile() {
        return pathToFile;
    }

    /**
     * A path that does not exist on disk leaves the field unchanged and fires no event.
     */
    private void setPathToFile(final String newPath) {
        // if file doesn't exist, don't update
        if(Files.notExists(Paths.get(newPath))) return;

        final String oldPath = pathToFile;
        this.pathToFile = newPath;
        changeSupport.firePropertyChange("pathToFile", oldPath, newPath);
    }

    /**
     * Returned as text because the table model declares every column as String.
     */
    public String getNumberOfConnections() {
        return String.valueOf(numberOfConnections);
    }

    private void setNumberOfConnections(final int newDcs) {
        int oldDcs = numberOfConnections;
        this.numberOfConnections = newDcs;
        changeSupport.firePropertyChange("numberOfConnections", oldDcs, newDcs);
    }


    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        basinBinding.detach();
    }
}
