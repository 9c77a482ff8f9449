/*
 * Mirrors project level changes into the explorer for basin models, met models and controls. Most
 * events hand a model or names to a task queued on the Swing event thread. Selection, file removal
 * and item addition also call the explorer field directly. Once detached, those direct calls throw
 * on the null field and the event is dropped, while the queue-only handlers keep working.
 */
package hms.gui.explorer;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;
import hms.model.project.Control;

import javax.swing.SwingUtilities;

class ProjectEventListener extends ProjectListenerAdapter {

  /**
   * Package-private, so other code in this package can reach the reference.
   */
  ExplorerPanel explorer;

  ProjectEventListener(Project project, ExplorerPanel explorer) {
    super(project);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onBasinChanged(BasinModel3 model) {
    try {
      // Only the model is handed to the task, which reads what it needs when it runs on the event
      // thread.
      SwingUtilities.invokeLater(new AddBasinNodeTask(model));
    } catch (NullPointerException e) {
    }

  }

  @Override
  public void onCreated(String oldName, String newName) {
    try {
      // The old name goes first and the new name second.
      SwingUtilities.invokeLater(new AddBasinNode(oldName, newName));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onSelected(String newName) {
    try {
      // The explorer's entry is removed at once on the calling thread, before the node removal is
      // queued. The entry is therefore gone before the tree changes.
      this.explorer.removeBasinEntry(newName);
      SwingUtilities.invokeLater(new RemoveBasinNodeTask(newName));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onMetChanged(MetProxy proxy) {
    try {
      SwingUtilities.invokeLater(new AddMetTask(proxy.getName()));
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onAttributeChanged(String fullPath, String value) {
    try {
      SwingUtilities.invokeLater(new AddMetNodeTask(fullPath, value));
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onFileRemoved(String name) {
    try {
      // Same order as the basin case: the met entry is dropped at once, then the node removal is
      // queued.
      this.explorer.removeMetEntry(name);
      SwingUtilities.invokeLater(new RemoveMetNodeTask(name));
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onItemAdded(Control control) {
    try {
      // The tab is closed before the node selection is queued, both by control name.
      this.explorer.closeControlTab(control.name());
      this.explorer.queueNodeSelection(control.name());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onItemSelected(Control control) {
    try {
      SwingUtilities.invokeLater(new AddControlNodeTask(control.name()));
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onPairChanged(String oldName, String newName) {
    try {
      SwingUtilities.invokeLater(new ControlNodeRefresher(oldName, newName));
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onNoteChanged(String oldNote) {
    try {
      // Only the old note text reaches the task.
      SwingUtilities.invokeLater(new RemoveControlNodeTask(oldNote));
    } catch (NullPointerException npe) {
    }
  }

}
