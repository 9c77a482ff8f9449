// Stand-in for rma.lang.Modifiable (outside library, not served): marks something that tracks whether it was changed (its implementers carry isModified/setModified; the tree calls nothing through this type).
package rma.lang;

public interface Modifiable {
}
