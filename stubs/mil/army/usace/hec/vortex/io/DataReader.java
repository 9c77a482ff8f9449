// Stand-in for mil.army.usace.hec.vortex.io.DataReader (outside library, not served): names a gridded data file and variable; lists the variables of netCDF-4/HDF5 files through libhdf5-java.
package mil.army.usace.hec.vortex.io;

import hdf.object.Dataset;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;

import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataReader {
    private static final Logger LOGGER = Logger.getLogger(DataReader.class.getName());
    private static final String[] MULTI_VARIABLE = {".dss", ".nc", ".nc4", ".cdf", ".h5", ".hdf", ".hdf5", ".he5", ".grb",
        ".grib", ".grb2", ".grib2"};
    final String path;
    final String variable;

    private DataReader(String path, String variable) {
        this.path = path;
        this.variable = variable;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPath() {
        return path;
    }

    public String getVariable() {
        return variable;
    }

    /** True for file types that hold several variables, so a variable (pathname) must be named. */
    public static boolean isVariableRequired(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        for (String ext : MULTI_VARIABLE) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The data variables (datasets that are not dimension scales) at the root of a netCDF-4/HDF5 file; empty when it cannot be read so. */
    public static Set<String> getVariables(String path) {
        Set<String> names = new TreeSet<>();
        FileFormat file = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5).createInstance(path, FileFormat.READ);
        try {
            file.open();
            for (HObject o : ((Group) file.get("/")).getMemberList()) {
                if (o instanceof Dataset && o.getMetadata().stream().noneMatch(a -> a.getName().equals("CLASS"))) {
                    names.add(o.getName());
                }
            }
        } catch (RuntimeException | LinkageError e) {
            LOGGER.log(Level.WARNING, "Unable to list variables of {0}: {1}", new Object[] {path, e.toString()});
        } finally {
            try {
                file.close();
            } catch (RuntimeException e) {
                LOGGER.log(Level.FINE, e.toString());
            }
        }
        return names;
    }

    /** Collects the file and variable. */
    public static class Builder {
        private String path;
        private String variable;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder variable(String variable) {
            this.variable = variable;
            return this;
        }

        public DataReader build() {
            return new DataReader(path, variable);
        }
    }
}
