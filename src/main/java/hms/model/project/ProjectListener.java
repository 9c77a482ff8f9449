package hms.model.project;

import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Base class for the notification of project events.
 */
public class ProjectListener extends ProjectObserver {
  /**
   * Creates a new ProjectListener.
   * 
   * @param m instance to collaborate with
   */
  public ProjectListener(final ProjectManager m) {
    // Subclasses override the callbacks they need. Every callback here does nothing by default, so
    // unhandled events are ignored.
    super(m);
  }


  /**
   * Callback for a ProjectOpen event.
   */
  public void onOpened() {
  }


  /**
   * Callback for a ProjectClosed event.
   */
  public void onClosed() {
  }


  /**
   * Responds to a file rename event.
   * 
   * @param oldName original file path
   * @param newName new file path
   */
  public void onFileRenamed(final String oldName, final String newName) {
  }


  /**
   * Responds to a file copy event.
   * 
   * @param existing original file path
   * @param copied copied file path
   */
  public void onFileCopied(final String existing, final String copied) {
  }


  /**
   * Callback for the project's name. Does nothing by default.
   */
  public void getName() {
  }


  /**
   * Callback for the project's owner. Does nothing by default.
   */
  public void getOwner() {
  }


  /**
   * A change in the number of items in the list.
   * 
   * @param c model count
   */
  public void onCountChanged(final int c) {
  }


  public void onCopyPrepare() {
  }

  public void onCopyComplete() {
  }

  public void onProjectCopying(final String name, final String directory) {
  }

  public void onProjectCopied(final String name, final String directory) {
  }

  public void onModelUpdated() {
  }

  public void onProjectReleased() {
  }

  public void onProjectStatus(final int status) {
  }
}
