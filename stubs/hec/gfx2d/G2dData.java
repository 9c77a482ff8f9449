// Stand-in for hec.gfx2d.G2dData (outside library, not served): a plotted data set read from a record container.
package hec.gfx2d;

public abstract class G2dData extends G2dObject {
}
