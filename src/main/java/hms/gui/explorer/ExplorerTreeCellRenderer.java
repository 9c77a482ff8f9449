/*
 * Picks a per-node icon for the project explorer tree, on top of the text, colours and selection
 * look that the Swing default renderer prepares. Icons are fetched from IconStore once, when the
 * renderer is built, and reused for every cell. Each cell's user object must be a NodeData, and
 * its NodeType chooses the icon. Model elements switch between a plain and a compute-point icon,
 * and their sub-entries share one generic icon. Types not matched fall back on the row, leaf and
 * expanded state.
 */
package hms.gui.explorer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import hms.IconStore;
import hms.NodeData;
import hms.NodeType;

/**
 * Chooses the icon shown for each node of the project tree.
 */
class ExplorerTreeCellRenderer extends DefaultTreeCellRenderer {
  /**
   * Loaded once per renderer instance, so painting a cell only assigns an icon that is already in
   * memory and never goes back to IconStore.
   */
  private ImageIcon subbasinIcon = IconStore.getIcon("EX_Subbasin");
  private ImageIcon reservoirIcon = IconStore.getIcon("EX_Reservoir");
  private ImageIcon sinkIcon = IconStore.getIcon("EX_Sink");
  private ImageIcon sourceIcon = IconStore.getIcon("EX_Source");
  private ImageIcon reachIcon = IconStore.getIcon("EX_Reach");
  private ImageIcon junctionIcon = IconStore.getIcon("EX_Junction");
  private ImageIcon diversionIcon = IconStore.getIcon("EX_Diversion");
  /**
   * Compute-point variants, shown instead of the plain icon of the same element kind when the
   * node's NodeData reports isComputePoint().
   */
  private ImageIcon subbasinCpIcon = IconStore.getIcon("EX_SubbasinCP");
  private ImageIcon reservoirCpIcon = IconStore.getIcon("EX_ReservoirCP");
  private ImageIcon sinkCpIcon = IconStore.getIcon("EX_SinkCP");
  private ImageIcon sourceCpIcon = IconStore.getIcon("EX_SourceCP");
  private ImageIcon reachCpIcon = IconStore.getIcon("EX_ReachCP");
  private ImageIcon junctionCpIcon = IconStore.getIcon("EX_JunctionCP");
  private ImageIcon diversionCpIcon = IconStore.getIcon("EX_DiversionCP");
  private ImageIcon terrainIcon = IconStore.getIcon("EX_Terrain");
  private ImageIcon basinIcon = IconStore.getIcon("EX_Basin");
  /**
   * Unlike the fields above, this icon and the gage, paired-data, grid and component icons are
   * assigned in the constructor. Field initializers and the constructor both finish before any
   * cell is painted, so the split makes no difference to what is shown.
   */
  private ImageIcon controlIcon;
  private ImageIcon meteorologyIcon = IconStore.getIcon("EX_Meteorology");
  private ImageIcon shortwaveIcon = IconStore.getIcon("EX_Shortwave");
  private ImageIcon longwaveIcon = IconStore.getIcon("EX_Longwave");
  private ImageIcon precipitationIcon = IconStore.getIcon("EX_Precipitation");
  private ImageIcon evapotranspirationIcon = IconStore.getIcon("EX_Evapotranspiration");
  private ImageIcon snowmeltIcon = IconStore.getIcon("EX_Snowmelt");
  private ImageIcon gageIcon;
  private ImageIcon pairedDataIcon;
  private ImageIcon gridIcon;
  private ImageIcon componentIcon;

  ExplorerTreeCellRenderer() {
    this.controlIcon = IconStore.getIcon("EX_ControlSpecifications");
    this.gageIcon = IconStore.getIcon("EX_Gage");

    this.pairedDataIcon = IconStore.getIcon("EX_PairedData");
    this.gridIcon = IconStore.getIcon("EX_GridData");
    this.componentIcon = IconStore.getIcon("EX_Component");
  }

  /**
   * JTree calls this for every visible row on each paint. The same component is returned each
   * time, reconfigured for the current cell.
   */
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Runs first so the default text, colours, selection flag and default icon are set; everything
    // below only replaces the icon.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // Requires every node to be a ProjectListTreeNode whose user object is a NodeData; any other
    // node or user object fails here with a ClassCastException.
    NodeData data = (NodeData) ((ProjectListTreeNode) value).getUserObject();
    NodeType type = ((NodeData) data).getType();
    // Element kinds branch on the compute-point flag: a subbasin flagged as a compute point shows
    // the SubbasinCP icon, otherwise the plain subbasin icon. Reservoir, sink, source, reach,
    // diversion and junction follow the same pattern below.
    if (type.equals(NodeType.SUBBASIN)) {
      if (((NodeData) data).isComputePoint()) {
        this.setIcon(this.subbasinCpIcon);
      } else {
        this.setIcon(this.subbasinIcon);
      }
    } else if (type.equals(NodeType.CANOPY)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.CANOPY_2)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.SNOW)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.SURFACE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.SURFACE_2)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.LOSS_RATE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.LOSS_RATE_2)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.TRANSFORM)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.BASEFLOW)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.EROSION)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR)) {
      if (((NodeData) data).isComputePoint()) {
        this.setIcon(this.reservoirCpIcon);
      } else {
        this.setIcon(this.reservoirIcon);
      }
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_DAMBREAK)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_ADDRELEASE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_DAMTOP)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_OUTLET)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_ZONE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_RULE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_STORAGE_OBJECTIVE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_PUMP)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.RESERVOIR_STRUCT_EVAPORATION)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.SINK)) {
      if (((NodeData) data).isComputePoint()) {
        this.setIcon(this.sinkCpIcon);
      } else {
        this.setIcon(this.sinkIcon);
      }
    } else if (type.equals(NodeType.SOURCE)) {
      if (((NodeData) data).isComputePoint()) {
        this.setIcon(this.sourceCpIcon);
      } else {
        this.setIcon(this.sourceIcon);
      }
    } else if (type.equals(NodeType.SOURCE_FLOW)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.SOURCE_SEDIMENT)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.REACH)) {
      if (((NodeData) data).isComputePoint()) {
        this.setIcon(this.reachCpIcon);
      } else {
        this.setIcon(this.reachIcon);
      }
    } else if (type.equals(NodeType.ROUTE)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.CHANNELLOSS)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.CHANNELSEDIMENT)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.DIVERSION)) {
      if (((NodeData) data).isComputePoint()) {
        this.setIcon(this.diversionCpIcon);
      } else {
        this.setIcon(this.diversionIcon);
      }
    } else if (type.equals(NodeType.DIVERSION_FLOW)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.DIVERSION_SEDIMENT)) {
      this.setIcon(this.componentIcon);
    } else if (type.equals(NodeType.JUNCTION)) {
      if (((NodeData) data).isComputePoint()) {
        this.setIcon(this.junctionCpIcon);
      } else {
        this.setIcon(this.junctionIcon);
      }
    } else if (type.equals(NodeType.TERRAIN)) {
      this.setIcon(this.terrainIcon);
    } else if (type.equals(NodeType.BASIN)) {
      this.setIcon(this.basinIcon);
    } else if (type.equals(NodeType.MET)) {
      this.setIcon(this.meteorologyIcon);
    } else if (type.equals(NodeType.SHORTWAVE)) {
      this.setIcon(this.shortwaveIcon);
    } else if (type.equals(NodeType.LONGWAVE)) {
      this.setIcon(this.longwaveIcon);
    } else if (type.equals(NodeType.PRECIPITATION)) {
      this.setIcon(this.precipitationIcon);
    } else if (type.equals(NodeType.EVAPOTRANSPIRATION)) {
      this.setIcon(this.evapotranspirationIcon);
    } else if (type.equals(NodeType.METEOROLOGY_SUBBASIN)) {
      this.setIcon(this.subbasinIcon);
    } else if (type.equals(NodeType.SHORTWAVE_SUBBASIN)) {
      this.setIcon(this.shortwaveIcon);
    } else if (type.equals(NodeType.LONGWAVE_SUBBASIN)) {
      this.setIcon(this.longwaveIcon);
    } else if (type.equals(NodeType.PRECIPITATION_SUBBASIN)) {
      this.setIcon(this.precipitationIcon);
    } else if (type.equals(NodeType.EVAPOTRANS_SUBBASIN)) {
      this.setIcon(this.evapotranspirationIcon);
    } else if (type.equals(NodeType.CONTROL)) {
      this.setIcon(this.controlIcon);
    } else if (type.equals(NodeType.GAGE)) {
      this.setIcon(this.gageIcon);
    } else if (type.equals(NodeType.MET_PRECIP_GAGE)) {
      this.setIcon(this.gageIcon);
    } else if (type.equals(NodeType.MET_TOTAL_STORM_GAGE)) {
      this.setIcon(this.gageIcon);
    } else if (type.equals(NodeType.MET_TEMP_GAGE)) {
      this.setIcon(this.gageIcon);
    } else if (type.equals(NodeType.PAIRED_DATA_TABLE)) {
      this.setIcon(this.pairedDataIcon);
    } else if (type.equals(NodeType.GRID)) {
      this.setIcon(this.gridIcon);
    } else if (row == 0 && leaf) {
      this.setIcon(this.getClosedIcon());
    } else if (leaf) {
      this.setIcon(this.componentIcon);
    } else if (expanded) {
      this.setIcon(this.getOpenIcon());
    } else {
      this.setIcon(this.getClosedIcon());
    }

    // Forces the label enabled, so cells paint normally even when the tree is disabled; the
    // default renderer would otherwise follow the tree's enabled state.
    this.setEnabled(true);
    this.selected = selected;
    return this;
  }
}
