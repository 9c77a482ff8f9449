/*
 * Opens a copy dialog for the gage selected in the explorer tree. The selected node's record name
 * is the gage name, and the parent node's record name picks the gage type by exact comparison with
 * the localized labels. The gage data in ProjectDataRegistry is then asked for the gage with that
 * name and type. If the parent label matches no known type, or the lookup finds nothing, the
 * action ends without showing any dialog.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.gui.CopyComponentDialog;

import java.awt.event.ActionEvent;

/**
 * Copy gage operation.
 */
public class CopyGageAction extends ExplorerAction {
  /**
   * Public constructor.
   */
  public CopyGageAction() {
    // The popup label text comes from the message key and is handed to the ExplorerAction
    // constructor.
    super(Messages.getMessage("PE1_Popup_Gage_Copy"));
  }
  
  @Override
  public void actionPerformed(ActionEvent ae) {
    // Clears the explorer's busy flag before the lookup runs.
    getExplorer().setBusy(false);
    // Requires a selected node: JTree returns a null selection path when nothing is selected, and
    // the cast expects a ProjectListTreeNode whose user object is NodeData.
    ProjectListTreeNode dmtn = (ProjectListTreeNode) getTree().getSelectionPath().getLastPathComponent();
    // The record name of the selected node is the key passed to getGage.
    String dataParameterNodeLabel = ( (NodeData) dmtn.getUserObject()).getRecord().getName();
    // Get the label of the parent node, which names the gage type:
    ProjectListTreeNode parentNode = (ProjectListTreeNode) dmtn.getParent();
    // The gage type is taken from the tree position, not from the selected record itself, so the
    // node must sit directly under its type folder.
    String dataParameterTypeLabel = ( (NodeData) parentNode.getUserObject()).getRecord().getName();
    // Stays null if none of the type labels below matches.
    DataEntry dataEntry = null;
    // Look up the gage by the gage type matching the parent label.
    if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Precip")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.PRECIP_GAGE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Discharge")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.FLOW_GAGE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Temp")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.TEMPERATURE_GAGE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Radiation")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.RADIATION);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Wind")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.WINDSPEED);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Crop")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.CROP_COEFFICIENT);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Stage")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.STAGE_GAGE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Swe")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.SWE_GAGE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Sediment")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.SEDIMENT_LOAD);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Concentration")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.CONCENTRATION);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_AirPressure")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.AIR_PRESSURE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Humidity")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.HUMIDITY);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Altitude")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.ALTITUDE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Percent")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.PERCENT);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Evapotrans")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.ET_GAGE);
    } else if (dataParameterTypeLabel.compareTo(Messages.getMessage("PE1_Sunshine")) == 0) {
      dataEntry = ProjectDataRegistry.getGageData().getGage(dataParameterNodeLabel, GageType.SUNSHINE_HOURS);
    }

      // Skips the dialog when the label matched no type or getGage found no entry.
      if(dataEntry != null){
          // The dialog is owned by the main application frame and is given the found entry to
          // copy.
          CopyComponentDialog renameComponentDialog = new CopyComponentDialog(Hms.hmsFrame(), dataEntry);
	      // The dialog's interface is built only through this call, after construction.
	      renameComponentDialog.buildUi();
      }

  }

}
