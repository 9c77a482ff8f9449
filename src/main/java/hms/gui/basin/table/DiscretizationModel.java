/*
 * Holds one subbasin's discretization file path as an editable table row and writes it back to the
 * subbasin on dispose. The constructor seeds the path from the subbasin's current data source and
 * attaches a DiscretizationListener. That listener pushes later basin changes into setPathToFile
 * and the change support, and refresh detaches it. Edits stay local until dispose builds a new
 * FileDiscretization from the path, loading boundaries first when the file is HDF.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.geometry.hdf.GeometryReader;
import hms.model.BasinEditorBase;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.FileDiscretization;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DiscretizationModel implements Disposable2, ElementView
{
    private static final Logger logger = Logger.getLogger(DiscretizationModel.class.getName());

    private final Subbasin basin;
    private String pathToFile;
    /**
     * Package-visible so DiscretizationListener can fire name and discretization events to this
     * row's own listeners.
     */
    final PropertyChangeSupport changeSupport;

    private final BasinEditorBase basinListener;

    public DiscretizationModel(Subbasin subbasin)
    {
        basin = subbasin;
        // The subbasin's data source must be a FileDiscretization here; any other kind fails the
        // cast with ClassCastException.
        pathToFile = ((FileDiscretization) subbasin.getDataSource()).getPath();
        changeSupport = new PropertyChangeSupport(this);

        basinListener = new DiscretizationListener(this, subbasin);
    }

    @Override
    public String getName()
    {
        return basin.getName();
    }

    @Override
    public BasinInfo getId()
    {
        return BasinLookup.of(basin.getName());
    }

    public String getPathToFile()
    {
        return pathToFile;
    }

    public void setPathToFile(String pathToFile)
    {
        // A path known not to exist is dropped silently: the old value stays and no event fires,
        // so typing a missing file leaves the cell unchanged.
        if (Files.notExists(Paths.get(pathToFile)))
        {
            return;
        }
        final String old = this.pathToFile;
        this.pathToFile = pathToFile;
        changeSupport.firePropertyChange("pathToFile", old, pathToFile);
    }

    public boolean isPathToFileModified()
    {
        Discretization d = basin.getDataSource();
        // True when the local path differs from the subbasin's stored path;
        // DiscretizationTableModel reports this as the modified state of the file cell.
        return !pathToFile.equals(d.getPath());
    }

    @Override
    public void dispose()
    {
        List boundaries = new ArrayList<>();
        /*
         * Boundary loading happens here, too!
         */
        if(GeometryReader.isHdfFile(pathToFile))
        {
            String name = basin.getName();
            // Non-strict read of the boundaries for this subbasin's name; for a non-HDF path the
            // list stays empty and the new discretization carries no elements.
            boundaries.addAll(GeometryReader
                    .newBuilder()
                    .path(pathToFile)
                    .areaName(name)
                    .setBasin(name)
                    .subbasin(basin)
                    .setStrict(false)
                    .build()
                    .getBoundaryList());
        }

        FileDiscretization fd = FileDiscretization
                .builder()
                .path(pathToFile)
                .setElements(boundaries)
                .build();

        basin.setDataSource(fd);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh()
    {
        basinListener.detach();
    }
}
