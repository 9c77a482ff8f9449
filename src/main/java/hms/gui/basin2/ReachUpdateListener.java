/*
 * Listens to a sediment basin. When its grade scale changes, it makes the panel redo its whole
 * display through onRefresh, rather than update one row.
 */
package hms.gui.basin2;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GradeScale2;

class ReachUpdateListener extends SedimentListener{ 
  private ReachPanel panel;
  final ReachPanel ownerPanel;

  public ReachUpdateListener(ReachPanel ownerPanel, ReachPanel panel, SedimentBasin basin){
    super(basin);
   
    this.ownerPanel = ownerPanel;
    this.panel = panel;
  }

 @Override
 public void detach(){
    super.detach();
    this.panel = null;
  }

  @Override
  public void onGradeScaleChanged(GradeScale2 scale){
	  try {
        panel.onRefresh();
      }
      // the panel is null once detached
      catch(NullPointerException e){}
    }
  }
