// Stand-in for hec.gfx2d.G2dComponent (outside library, not served): a plot part whose mouse handling is an adapter class chosen by name.
package hec.gfx2d;

public interface G2dComponent {
    /** Installs a new instance of the named MouseAdapter class, replacing the previous one. */
    void setMouseAdapter(String adapterClassName);
}
