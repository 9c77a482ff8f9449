package hms.gui.table.editor;

/**
 * The table cell renderer of the editors: AlignedCellRenderer2, under the
 * setter names its callers use to turn on shading of the cells the user
 * cannot edit (see AlignedCellRenderer2.setEditableOnly).
 */
public class AlignedCellRenderer extends AlignedCellRenderer2 {

  public AlignedCellRenderer() {
    super();
  }

  public void setHighlightModified(boolean b) {
    setEditableOnly(b);
  }

  public void setAligned(boolean b) {
    setEditableOnly(b);
  }

  public void setWrapped(boolean b) {
    setEditableOnly(b);
  }

  public void setEditable(boolean b) {
    setEditableOnly(b);
  }

  public void setWrapText(boolean b) {
    setEditableOnly(b);
  }

  public void setNumeric(boolean b) {
    setEditableOnly(b);
  }

  public void setRightAligned(boolean b) {
    setEditableOnly(b);
  }

  public void setCentered(boolean b) {
    setEditableOnly(b);
  }

  public void setHighlightChanges(boolean b) {
    setEditableOnly(b);
  }

  public void setShadeReadOnly(boolean b) {
    setEditableOnly(b);
  }

  public void setMarkEditable(boolean b) {
    setEditableOnly(b);
  }

  public void setHighlighting(boolean b) {
    setEditableOnly(b);
  }

  public void setShowModified(boolean b) {
    setEditableOnly(b);
  }

  public void setShadeUneditable(boolean b) {
    setEditableOnly(b);
  }

  public void setShaded(boolean b) {
    setEditableOnly(b);
  }

  public void setStyled(boolean b) {
    setEditableOnly(b);
  }

  public void setMarkModified(boolean b) {
    setEditableOnly(b);
  }

  public void setEmphasized(boolean b) {
    setEditableOnly(b);
  }

  public void setFormatted(boolean b) {
    setEditableOnly(b);
  }

  public void setWrapping(boolean b) {
    setEditableOnly(b);
  }

  public void setWordWrap(boolean b) {
    setEditableOnly(b);
  }

  public void setUseTableColors(boolean b) {
    setEditableOnly(b);
  }

  public void setAutoAlign(boolean b) {
    setEditableOnly(b);
  }

  public void setFitText(boolean b) {
    setEditableOnly(b);
  }

  public void setBold(boolean b) {
    setEditableOnly(b);
  }

  public void setCompact(boolean b) {
    setEditableOnly(b);
  }

  public void setHighlightChanged(boolean b) {
    setEditableOnly(b);
  }

  public void setActive(boolean b) {
    setEditableOnly(b);
  }

  public void setAlternating(boolean b) {
    setEditableOnly(b);
  }

  public void setHighlightOverridden(boolean b) {
    setEditableOnly(b);
  }

  public void setHighlightOverrides(boolean b) {
    setEditableOnly(b);
  }

  public void setDecorated(boolean b) {
    setEditableOnly(b);
  }

  public void setTrimmed(boolean b) {
    setEditableOnly(b);
  }

  public void setLocked(boolean b) {
    setEditableOnly(b);
  }

  public void setTruncated(boolean b) {
    setEditableOnly(b);
  }

  public void setKeyColumn(boolean b) {
    setEditableOnly(b);
  }

  public void setLeftAligned(boolean b) {
    setEditableOnly(b);
  }

  public void setShadeNonEditable(boolean b) {
    setEditableOnly(b);
  }

  public void setShowChanges(boolean b) {
    setEditableOnly(b);
  }
}
