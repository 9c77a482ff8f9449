package hms;

import hms.model.project.ProjectEntry;

public class NodeData {

  private final NodeType type;
  private final ProjectEntry element;
  private boolean checked;

  public NodeData(NodeType type, ProjectEntry element) {
    this.type = type;
    this.element = element;
    this.checked = false;
  }

  /**
   * Builds a new ProjectEntry from name, type, id and value, so the copy does not share the entry
   * object; type and checked are copied.
   */
  public NodeData(final NodeData nodeData) {
    this.type = nodeData.getType();
    this.checked = nodeData.checked;
    final var projectEntry = nodeData.getElement();
    this.element = new ProjectEntry(
            projectEntry.getName(), projectEntry.getType(), projectEntry.getId(),
            projectEntry.getValue()
    );
  }

  @Override
  public String toString() {
    // A null element makes this throw.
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
}
