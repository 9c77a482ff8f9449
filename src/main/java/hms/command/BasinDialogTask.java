/*
 * Runnable that looks up a basin model by name in the given project and opens it in the HMS basin
 * model dialog.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.BasinModel3;

class BasinDialogTask implements Runnable
{
  final Project project;
  final String basinName;
  final MfpCommandHandler owner;

  BasinDialogTask(MfpCommandHandler owner, Project project,
      String basinName)
  {
    this.owner = owner;
    this.project = project;
    this.basinName = basinName;
  }

  public void run()
  {
    if (project != null) {
      BasinModel3 basinModel = project.getBasinProxy(basinName);
      // A missing project or unknown basin name shows nothing.
      if (basinModel != null)
        Hms.hmsDialogManager().showBasinModel(null, basinModel);
    }
  }
}
