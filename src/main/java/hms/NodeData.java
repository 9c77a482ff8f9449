/*
 * Pairs a NodeType with a ProjectEntry for a tree node and carries two mutable flags, checked and
 * computePoint. The copy constructor takes the type and both flags as they are, but builds a new
 * ProjectEntry from the source's name, type, id and value, so the copy holds its own entry object.
 */
package hms;

import hms.model.project.ProjectEntry;

public class NodeData {

  private final NodeType type;
  private final ProjectEntry element;
  private boolean checked;
  /** Set through setObserved by the tree builders and read through isComputePoint by the renderer. */
  private boolean computePoint;

  public NodeData(NodeType type, ProjectEntry element) {
    this.type = type;
    this.element = element;
    // computePoint is not set here and stays false until setObserved is called.
    this.checked = false;
  }

  /**
   * The source and its element must be non-null, since their getters are called without checks.
   */
  public NodeData(final NodeData nodeData) {
    this.type = nodeData.getType();
    this.checked = nodeData.checked;
    this.computePoint = nodeData.computePoint;
    final var projectEntry = nodeData.getElement();
    this.element = new ProjectEntry(
            projectEntry.getName(), projectEntry.getType(), projectEntry.getId(),
            projectEntry.getValue()
    );
  }

  @Override
  public String toString() {
    return element.getName();
  }

  public NodeType getType() {
    return type;
  }

  public ProjectEntry getElement() {
    return element;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public boolean isChecked() {
    return this.checked;
  }

  /** Other names callers use for getElement and getType. */
  public ProjectEntry getEntry() {
    return element;
  }

  public ProjectEntry getRecord() {
    return element;
  }

  public ProjectEntry getItem() {
    return element;
  }

  public ProjectEntry getProjectEntry() {
    return element;
  }

  public NodeType getNodeType() {
    return type;
  }

  public void setObserved(boolean computePoint) {
    this.computePoint = computePoint;
  }

  public boolean isComputePoint() {
    return computePoint;
  }
}
