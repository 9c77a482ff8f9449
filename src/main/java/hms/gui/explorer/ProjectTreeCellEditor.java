/*
 * Renames nodes of the project explorer tree in place. Mouse-started edits are allowed only for
 * certain node kinds, and the text field caps the name length. The edit is committed when the
 * field loses focus. Committing trims the name, ignores an unchanged name and rejects one a
 * sibling already has. Otherwise it queues a task with EventBus.submitSerial, with a
 * RenameCallback as listener, and that callback later updates the tree through RenameUpdate.
 */
package hms.gui.explorer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.util.EventBus;
import hms.task.NameResolveTask;
import hms.task.RenameTask;

/**
 * Tree cell editor that lets the user rename nodes of the project tree.
 */
class ProjectTreeCellEditor extends DefaultTreeCellEditor implements FocusListener {
  /**
   * Reset to false whenever an edit starts; commitEdit does nothing while it is true.
   */
  private boolean cancelled;
  /**
   * Text captured from the field on cancel or focus loss; null means nothing has been captured for
   * the current edit, and commitEdit then does nothing.
   */
  private String editValue;
  /**
   * Path of the node under edit, recorded when editing starts so commitEdit can find the node.
   */
  private TreePath editPath;

  ProjectTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
    super(tree, renderer);
  }

  /**
   * Wraps a LimitedTextField with the look and feel's tree editor border. Registering this class
   * as a focus listener is what makes leaving the field commit the edit. A click count of 1 lets a
   * single click start editing, once isCellEditable allows it.
   */
  @Override
  protected TreeCellEditor createTreeCellEditor() {
    Border border = UIManager.getBorder("Tree.editorBorder");
    DefaultCellEditor editor = new DefaultCellEditor(new LimitedTextField(this, border));
    editor.getComponent().addFocusListener(this);
    editor.setClickCountToStart(1);
    return editor;
  }

  /**
   * Stores the row's path and clears any flag or text left by the previous edit, so a stale name
   * is not committed to the new node.
   */
  @Override
  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
    this.editPath = tree.getPathForRow(row);
    this.cancelled = false;
    this.editValue = null;
    return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
  }

  @Override
  public void cancelCellEditing() {
    // Read before the superclass ends editing, while the field still holds the typed text.
    this.editValue = (String) this.getCellEditorValue();
    super.cancelCellEditing();
  }

  /**
   * The superclass picks the editing icon from its own defaults. Asking this tree's renderer for
   * the same cell makes the icon beside the edit field match the type-specific icon shown when the
   * row is not being edited.
   */
  @Override
  protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
    super.determineOffset(tree, value, isSelected, expanded, leaf, row);
    Component rendererComponent = this.renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
    if (rendererComponent instanceof JLabel) {
      this.editingIcon = ((JLabel) rendererComponent).getIcon();
    }

  }

  /**
   * Non-mouse requests go straight to the superclass. For a mouse event, the node nearest the
   * click decides: only the listed kinds reach the superclass checks. Every other type returns
   * false, including component sub-entries and gage variants such as MET_PRECIP_GAGE, and so does
   * any node that is not a ProjectListTreeNode.
   */
  @Override
  public boolean isCellEditable(EventObject event) {
    if (!(event instanceof MouseEvent)) {
      return super.isCellEditable(event);
    } else {
      Point point = ((MouseEvent) event).getPoint();
      Object component = this.tree.getClosestPathForLocation(point.x, point.y).getLastPathComponent();
      if (component instanceof ProjectListTreeNode) {
        NodeData data = (NodeData) ((ProjectListTreeNode) component).getUserObject();
        NodeType type = data.getType();
        if (type.equals(NodeType.TERRAIN)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.BASIN)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.DIVERSION)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.JUNCTION)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.REACH)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.RESERVOIR)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.SINK)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.SOURCE)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.SUBBASIN)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.MET)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.METEOROLOGY_SUBBASIN)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.CONTROL)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.GAGE)) {
          return super.isCellEditable(event);
        } else if (type.equals(NodeType.PAIRED_DATA_TABLE)) {
          return super.isCellEditable(event);
        } else {
          return type.equals(NodeType.GRID) ? super.isCellEditable(event) : false;
        }
      } else {
        return false;
      }
    }
  }

  @Override
  public void focusGained(FocusEvent event) {
  }

  @Override
  public void focusLost(FocusEvent event) {
    // Captures the text and commits it while editPath and editValue still describe this edit; only
    // then is editing stopped.
    this.editValue = (String) this.getCellEditorValue();

    this.commitEdit();
    this.stopCellEditing();

  }

  /**
   * Compares the trimmed name with the collator from DataUtil, so a name equal to the old one
   * under that collator causes no rename. If the rename was handed off, the element takes the new
   * name at once; otherwise the old name is written back. Once text was captured, the node is
   * reported changed either way.
   */
  private void commitEdit() {
    if (this.editValue != null && !this.cancelled) {
      String newName = this.editValue.trim();
      TreePath path = this.editPath;
      ProjectListTreeNode node = (ProjectListTreeNode) path.getLastPathComponent();
      NodeData data = (NodeData) node.getUserObject();
      String oldName = data.getElement().getName();
      if (!DataUtil.getCollator().equals(oldName, newName)) {
        if (this.applyRename(path, oldName, newName)) {
          data.getElement().setName(newName);
        } else {
          data.getElement().setName(oldName);
        }
      }

      ((ProjectTreeModel) this.tree.getModel()).nodeChanged(node);
    }
  }

  /**
   * Rejects a name already used by a sibling; otherwise submits the rename task
   * that fits the kind of node.
   */
  private boolean applyRename(TreePath path, String oldName, String newName) {
    // Becomes true only when a task has been submitted, not when the rename completes. A sibling
    // clash, or a node kind with no branch, leaves it false, and commitEdit then restores the old
    // name.
    boolean renamed = false;
    if (path.getLastPathComponent() instanceof ProjectListTreeNode) {
      RenameCallback callback = new RenameCallback(this, this.tree.getModel(), path);
      ProjectListTreeNode node = (ProjectListTreeNode) path.getLastPathComponent();
      // The edited node is removed from the list so that its own name does not count as a clash.
      List siblings = ((ProjectListTreeNode) node.getParent()).getChildNodes();
      siblings.remove(node);
      Iterator iterator = siblings.iterator();

      // Checks every sibling first. The submit branch runs only once the iterator is exhausted
      // without a clash, and both paths leave the loop by break.
      while (true) {
        if (!iterator.hasNext()) {
          if (node.isBasin()) {
            RenameTask basinTask = new RenameTask(NodeType.BASIN, oldName, newName, Optional.empty());
            basinTask.setListener(callback);
            EventBus.submitSerial(basinTask);
            renamed = true;
          } else if (node.isMet()) {
            RenameTask metTask = new RenameTask(NodeType.MET, oldName, newName, Optional.empty());
            metTask.setListener(callback);
            EventBus.submitSerial(metTask);
            renamed = true;
          } else if (node.isControl()) {
            RenameTask controlTask = new RenameTask(NodeType.CONTROL, oldName, newName, Optional.empty());
            controlTask.setListener(callback);
            EventBus.submitSerial(controlTask);
            renamed = true;
          } else if (node.isTerrain()) {
            RenameTask terrainTask = new RenameTask(NodeType.TERRAIN, oldName, newName, Optional.empty());
            terrainTask.setListener(callback);
            EventBus.submitSerial(terrainTask);
            renamed = true;
          } else if (node.isHydraulic()) {
            NameResolveTask resolveTask = new NameResolveTask(oldName, newName, Optional.empty());
            resolveTask.setListener(callback);
            EventBus.submitSerial(resolveTask);
            renamed = true;
          } else {
            TreePath parentPath;
            ProjectListTreeNode parentNode;
            // Gage, paired-data and grid nodes take the task's type from their parent node's
            // NodeData. If the parent is not a ProjectListTreeNode, nothing is submitted.
            if (node.isGage()) {
              parentPath = path.getParentPath();
              if (parentPath.getLastPathComponent() instanceof ProjectListTreeNode) {
                parentNode = (ProjectListTreeNode) parentPath.getLastPathComponent();
                NodeData gageParentData = (NodeData) parentNode.getUserObject();
                NodeType gageType = gageParentData.getType();
                RenameTask gageTask = new RenameTask(gageType, oldName, newName, Optional.empty());
                gageTask.setListener(callback);
                EventBus.submitSerial(gageTask);
                renamed = true;
              }
            } else if (node.isPairedDataTable()) {
              parentPath = path.getParentPath();
              if (parentPath.getLastPathComponent() instanceof ProjectListTreeNode) {
                parentNode = (ProjectListTreeNode) parentPath.getLastPathComponent();
                NodeData tableParentData = (NodeData) parentNode.getUserObject();
                NodeType tableType = tableParentData.getType();
                RenameTask tableTask = new RenameTask(tableType, oldName, newName, Optional.empty());
                tableTask.setListener(callback);
                EventBus.submitSerial(tableTask);
                renamed = true;
              }
            } else if (node.isGrid()) {
              parentPath = path.getParentPath();
              if (parentPath.getLastPathComponent() instanceof ProjectListTreeNode) {
                parentNode = (ProjectListTreeNode) parentPath.getLastPathComponent();
                NodeData gridParentData = (NodeData) parentNode.getUserObject();
                NodeType gridType = gridParentData.getType();
                RenameTask gridTask = new RenameTask(gridType, oldName, newName, Optional.empty());
                gridTask.setListener(callback);
                EventBus.submitSerial(gridTask);
                renamed = true;
              }
            }
          }
          break;
        }

        ProjectListTreeNode sibling = (ProjectListTreeNode) iterator.next();
        // For example, renaming to "Reach-2" beside an existing "Reach-2" (equal under the
        // collator) returns false.
        if (DataUtil.equalsCollated(newName, sibling.getName())) {
          renamed = false;
          break;
        }
      }
    }
    return renamed;
  }
}
