// Stand-in for hdf.object.DataFormat (outside library, not served): objects that carry attributes.
package hdf.object;

import java.util.List;

public interface DataFormat {
    List<Attribute> getMetadata();

    void writeMetadata(Object info);

    void removeMetadata(Object info);

    boolean hasAttribute();
}
