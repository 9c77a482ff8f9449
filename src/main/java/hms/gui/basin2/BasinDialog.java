package hms.gui.basin2;

import hms.Hms;
import hms.IconStore;
import hms.gui.BusyOverlay;
import hms.gui.GraphOwner;
import hms.model.project.ComputeType;
import hms.model.basin.BasinModel3;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.sediment.SedimentMethod;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 Dialog used to display a table panel for a basin.
 */
public class BasinDialog extends BusyOverlay implements GraphOwner {
  /**
   Table organized in panel for display within a dialog.
   */
  protected BaseTablePanel panelModel;
  /**
   Listener that updates the title when the basin name changes.
   */
  private BasinModelListener modelListener;

  public BasinDialog(BaseTablePanel panelModel){
    //extend behavior to detect closes from the GUI

    setIconImage(IconStore.getIcon("EX_Basin").getImage());
    setResizable(true);
    // Window events are enabled and the default close action is turned off, so closing from the
    // title bar goes through saveAndClose.
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.panelModel = panelModel;

    modelListener = new BasinModelListener(this, this, this.panelModel.getBasinModel());
  }

  //Overrides
  /**
   Capture window close exit.
   @param event Dialog exit event
   */
  public void processWindowEvent(WindowEvent event){
    // WINDOW_CLOSING is not passed to the superclass; all other events are.
    if (event.getID() == WindowEvent.WINDOW_CLOSING){
      saveAndClose();
    }else {
      super.processWindowEvent(event);
    }
  }

  /**
   Update title as basin name changes.
   */
  protected void updateTitle(){
    String desc = panelModel.getDescription();

    // The description is read on the calling thread, but the title is set later on the event
    // thread.
    SwingUtilities.invokeLater(new TitleUpdater(this, desc));
  }


  /**
   Display the dialog.
   */
  public void showDialog(){
    // Layout and display are deferred to the event thread.
    SwingUtilities.invokeLater(new DialogLayout(this));
  }

  /**
   Close the dialog without closing the panel.
   */
  public void close(){
    // Only a visible dialog is torn down, so repeated calls do nothing.
    if (isVisible()){
      setVisible(false);

      // After this, getBasin and the other panelModel accessors throw NullPointerException.
      panelModel = null;
      if (modelListener != null){
        modelListener.detach();
        modelListener = null;
      }

      // Deregistered from the dialog manager before dispose.
      Hms.hmsDialogManager().removeDialog(this);

      dispose();
    }
  }

  /**
   Close the panel and then the dialog.
   */
  public void saveAndClose(){
    if (isVisible()){
      // The panel is closed first, while panelModel is still set; otherwise this matches close.
      panelModel.close();

      setVisible(false);

      panelModel = null;
      if (modelListener != null){
        modelListener.detach();
        modelListener = null;
      }

      Hms.hmsDialogManager().removeDialog(this);

      dispose();
    }
  }

  /**
   @return true if the displayed panel is an AreaTablePanel.
   */
  public boolean isAreaTable(){
    boolean restore = false;

    if (panelModel instanceof AreaTablePanel){
      restore = true;
    }

    return restore;
  }

  /**
   Obtain channel loss method from the dialog.
   @return BasinFlag flag
   */
  public BasinFlag getBasinType(){
    BasinFlag flag = BasinFlag.UNSPECIFIED;

    if (panelModel instanceof AbstractReachTablePanel){
      flag = ((AbstractReachTablePanel)panelModel).getEditedLossType();
    }

    return flag;
  }

  /**
   Obtain sediment method from the dialog.
   @return SedimentMethod method
   */
  public SedimentMethod getBasinKind(){
    SedimentMethod method = SedimentMethod.UNSPECIFIED;

    if(panelModel instanceof PanelBase){
      method = ((PanelBase)panelModel).getSedimentMethod();
    }

    return method;
  }

  /**
   Obtain the basin model from the dialog.
   @return BasinModel3 model
   */
  public BasinModel3 getBasin(){
    return panelModel.getBasin();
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
