// Stand-in for hec.appInterface.Workspace (outside library, not served): marks the host's workspace; the tree calls nothing through it.
package hec.appInterface;

public interface Workspace {
}
