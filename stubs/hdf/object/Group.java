// Stand-in for hdf.object.Group (outside library, not served): an HDF5 group, members listed through libhdf5-java.
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;

import java.util.ArrayList;
import java.util.List;

public class Group extends HObject {

    public Group(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    public boolean isRoot() {
        return path == null;
    }

    /** The direct members (groups and datasets), in name order. */
    public List<HObject> getMemberList() {
        List<HObject> members = new ArrayList<>();
        long fid = fileFormat.getFID();
        String full = getFullName();
        long n = H5.H5Gget_info_by_name(fid, full, HDF5Constants.H5P_DEFAULT).nlinks;
        for (int i = 0; i < n; i++) {
            String child = H5.H5Lget_name_by_idx(fid, full, HDF5Constants.H5_INDEX_NAME, HDF5Constants.H5_ITER_INC, i,
                    HDF5Constants.H5P_DEFAULT);
            HObject o = fileFormat.get(isRoot() ? SEPARATOR + child : full + SEPARATOR + child);
            if (o != null) {
                members.add(o);
            }
        }
        return members;
    }
}
