package hms.gui.basin2;

import hms.gui.GraphOwner;
import hms.model.project.ComputeType;
import hms.gui.Task;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 Internal frame used to display a table panel.
 */
public class ManagedFrame extends JInternalFrame implements GraphOwner, Task {
  /**
   Table organized in panel for display within a frame.
   */
  protected BaseTablePanel panelModel;

  /**
   Display the frame.
   */
  public void execute(){
    // Layout and display are deferred to the event thread.
    SwingUtilities.invokeLater(new FrameLayout(this));
  }

  /**
   Force close.
   */
  public void close(){
    // Only a visible frame is torn down. The panel itself is not closed.
    if (isVisible()){
      setVisible(false);

      panelModel = null;

      dispose();
    }
  }

  /**
   Close the panel and then the frame.
   */
  public void saveAndClose(){
    if (isVisible()){
      // The panel is closed while panelModel is still set.
      panelModel.close();

      setVisible(false);

      panelModel = null;

      dispose();
    }
  }

  /**
   Hand the panel to the print manager.
   */
  public void printModel(){
    PrintManager.print(panelModel, true);
  }

  /**
   @return true if the displayed panel is an AreaTablePanel.
   */
  public boolean isAreaTable(){
    // Same test as BasinDialog.isAreaTable.
    boolean plotDefaults = false;

    if ( panelModel instanceof AreaTablePanel ){
      plotDefaults = true;
    }

    return plotDefaults;
  }

  // Keys by which the dialog manager finds this basin table window again: the basin model and
  // the table shown. A basin table holds no compute result, so the compute keys are null.
  public ComputeType getProject(){
    return null;
  }

  public String getProjectKey(){
    return panelModel == null ? null : panelModel.getBasinModel().name();
  }

  public String getLabel(){
    return null;
  }

  public String getKeyName(){
    return null;
  }

  public String getTableId(){
    return panelModel == null ? null : panelModel.getDescription();
  }
}
