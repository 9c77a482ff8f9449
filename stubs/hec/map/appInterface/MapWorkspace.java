// Stand-in for hec.map.appInterface.MapWorkspace (outside library, not served): marks the host's map workspace; the tree calls nothing through it.
package hec.map.appInterface;

public interface MapWorkspace {
}
