// Stand-in for hec.surface.MeshBoundaryType (outside library, not served): the kinds of boundary condition of a 2-D mesh.
package hec.surface;

public enum MeshBoundaryType {
    UNDEFINED, NONE, FLOW, STAGE, NORMAL_DEPTH, RATING_CURVE
}
