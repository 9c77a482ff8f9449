// Stand-in for hec.gfx2d.AxisTicsDrawProp (outside library, not served): names a kind of plot component whose defaults are loaded; the tree reads no members.
package hec.gfx2d;

public class AxisTicsDrawProp {
}
