// Stand-in for hec.gfx2d.G2dLabelDrawProp (outside library, not served): names a kind of plot component whose defaults are loaded; the tree reads no members.
package hec.gfx2d;

public class G2dLabelDrawProp {
}
