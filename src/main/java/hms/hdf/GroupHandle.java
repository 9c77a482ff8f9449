/*
 * Handle to one group in an HDF5 file that lists the group's direct child groups and scalar
 * datasets as new handles keyed by member name. Both listings run under the owning DataLoader's
 * lock, and each child handle shares this handle's file, loader and keepOpen flag.
 */
package hms.hdf;

import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.ScalarDS;
import hdf.object.h5.H5File;

import java.util.HashMap;
import java.util.Map;

public class GroupHandle extends ObjectHandle<Group> {

    GroupHandle(Group object, H5File file, DataLoader fileHandle, boolean keepOpen) {
        super(object, file, fileHandle, keepOpen);
    }

    public Map<String,GroupHandle> getGroups() {
        return withLock(() -> {
            Map<String, GroupHandle> results = new HashMap<>();
            // Only direct members are visited; deeper levels are listed through the child handles'
            // own getGroups.
            for (HObject model :  getObject().getMemberList()) {
                if (model instanceof Group g) {
                    results.put(g.getName(), new GroupHandle(g, getFile(), getFileHandle(), keepOpen));
                }
            }
            return results;
        });
    }

    public Map<String,ResultsReader> getDatasets() {
        return withLock(() -> {
            Map<String, ResultsReader> results = new HashMap<>();
            for (HObject model : getObject().getMemberList()) {
                // Only ScalarDS members become readers; other kinds of member are left out of the
                // map.
                if (model instanceof ScalarDS d) {
                    results.put(d.getName(), new ResultsReader(d, getFile(), getFileHandle(), keepOpen));
                }
            }
            return results;
        });
    }
}
