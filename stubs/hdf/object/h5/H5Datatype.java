// Stand-in for hdf.object.h5.H5Datatype (outside library, not served): an HDF5 element type, turned into a libhdf5-java type id by H5Util.
package hdf.object.h5;

import hdf.object.Datatype;

public class H5Datatype extends Datatype {

    public H5Datatype(int tclass, int tsize, int torder, int tsign) {
        super(tclass, tsize, torder, tsign);
    }
}
