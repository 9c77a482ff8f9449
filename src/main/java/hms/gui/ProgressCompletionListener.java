/*
 * Watches project time-step progress, and once progress reaches 100 percent, it stops the import
 * dialog's run if one is active and then dismisses the dialog. After the project closes, target is
 * null, so the resulting NullPointerException in later callbacks is caught and nothing happens.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;

class ProgressCompletionListener extends ProjectListenerAdapter {

  private Hec1ImportDialog target;
  final Hec1ImportDialog parent;

  public ProgressCompletionListener(Hec1ImportDialog parent, Hec1ImportDialog dlg, Project project) {
    super(project);
    this.parent = parent;
    this.target = dlg;
  }

  @Override
  public void onProjectClosing() {
    super.onProjectClosing();
    this.target = null;
  }

  @Override
  public void onTimeStepChanged(double percent, int index) {
    try{
      // Compares the doubles with a 1e-6 tolerance, so 99.9999995 counts as complete but 99.99
      // does not.
      if(Math.abs(percent-100)<0.000001){
        if(target.isRunning())
          target.stopRun();
        target.dismiss();
      }
    }catch(NullPointerException npe){}
  }
}
