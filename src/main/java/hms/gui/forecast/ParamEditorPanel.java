/*
 * Shows and edits the forecast adjustments for one model method's parameters in two stacked
 * tables. The upper table has one row per zone of the method's zone configuration; the lower one
 * lists those elements of the selected zone that use the same method. Selecting a zone reaches
 * valueChanged, which rebuilds the lower table through buildSubbasinRows, and ticking or clearing
 * a row's checkbox reaches tableChanged, which writes or clears that element's overrides in the
 * forecast at once. Notification methods such as onLossRateChanged, onValueChanged and
 * onParamUpdated hand their table work to the Swing event thread with invokeLater, and commitEdits
 * parses both tables back into zone adjustments and value overrides. buildTables must run before
 * any method that reads zoneTable or subbasinTable, and the updating flag keeps programmatic
 * refills of the lower table from being taken as checkbox edits.
 */
package hms.gui.forecast;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParameterValue;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinZone;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneComparator;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.AdjustmentType;
import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.data.DataUtil;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.BooleanValue;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.StyledCheckBox;
import hms.gui.table.editor.CheckBoxCellRenderer;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens in two roles: as the zone table's selection listener it reaches valueChanged, and as the
 * lower table's model listener it reaches tableChanged. buildTables registers both, and only at
 * its very end.
 */
public class ParamEditorPanel extends JPanel implements ListSelectionListener, TableModelListener {
   static final Logger LOGGER = Logger.getLogger(Forecast.class.getName());
   /**
    * Supplies zone configurations, parameter lists, base values, adjustments and element
    * overrides. Every edit made through this panel is written back to it, some at once (checkbox
    * toggles) and the rest in commitEdits.
    */
   Forecast forecast;
   /**
    * The method whose parameters are edited. Its category picks the branch taken in nearly every
    * builder and filter below, and incoming notifications are ignored unless their parameter's
    * method equals it.
    */
   ModelMethod paramType;
   /**
    * Holds the number of parameters the forecast lists for paramType, or 0 for a none or
    * unspecified method. The header, value and row loops use it as their parameter count while
    * their arrays are sized from getParameters, so the two must agree.
    */
   private int zoneCount;
   /**
    * Upper table: column 0 is the zone name, followed by one base and adjustment column pair per
    * parameter.
    */
   ResultsTable zoneTable;
   /**
    * Lower table: column 0 is the override checkbox held as a BooleanValue, column 1 the element
    * name, followed by one base and override column pair per parameter.
    */
   ResultsTable subbasinTable;
   /**
    * Raised by refreshOverrideTable while it rewrites the lower table. tableChanged then returns
    * early instead of loading or clearing overrides for each refilled checkbox.
    */
   private boolean updating;
   /**
    * Created in the constructor and released by dispose.
    */
   private ParamEditorDataHandler dataHandler;
   /**
    * Only records the forecast and method and computes the parameter count. No table exists until
    * buildTables is called, so hasSubbasin, refreshOverrideTable, hasData and commitEdits must not
    * run before it.
    */
   public ParamEditorPanel(Forecast forecast, ModelMethod method) {
      this.forecast = forecast;
      this.paramType = method;
      this.updating = false;
      this.dataHandler = new ParamEditorDataHandler(this, this, this.forecast);
      // The count is taken once here, and updateZoneCount has no other caller, so later changes to
      // the forecast's parameter list for this method do not change zoneCount.
      this.updateZoneCount();
   }

   /**
    * The handler is nulled after it is disposed, so a second call to dispose does nothing.
    */
   public void dispose() {
      if(this.dataHandler != null) {
         this.dataHandler.dispose();
         this.dataHandler = null;
      }

   }

   public String getBasinName() {
      return this.forecast.getBasinName();
   }

   protected Forecast getBasinModel() {
      return this.forecast;
   }

   public ModelMethod getParamType() {
      return this.paramType;
   }

   /**
    * Replaces the component name with the method's localized title from getParamTitle. That title
    * is an empty string for any method the lookup does not list.
    */
   @Override
   public String getName() {
      return getParamTitle(this.paramType);
   }

   /**
    * Looks up a Messages key for each known method, testing the categories in turn and then the
    * members of the matching category. Loss, transform, baseflow and snow methods that are their
    * category's none or unspecified member fall through with the empty title, as does any method
    * no branch names. Canopy and surface have no such exclusion, but only their SIMPLE and
    * GRIDDED_SIMPLE members match. For example, RouteMethod.MUSKINGUM passes the CHANNEL_ROUTE
    * test and returns Messages.get("Global_Muskingum_Title").
    */
   private static String getParamTitle(ModelMethod method) {
      String title = "";
      if(method.getCategory().equals(MethodCategory.LOSS_RATE) && !method.equals(LossMethod.LOSS_RATE_NONE) && !method.equals(LossMethod.UNSPECIFIED_LOSS_RATE)) {
         if(method.equals(LossMethod.DEFICIT_CONSTANT)) {
            title = Messages.get("Global_DeficitConstant_Title");
         } else if(method.equals(LossMethod.EXPONENTIAL)) {
            title = Messages.get("Global_ExponentialLoss_Title");
         } else if(method.equals(LossMethod.GREEN_AMPT)) {
            title = Messages.get("Global_GreenAmpt_Title");
         } else if(method.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
            title = Messages.get("Global_GriddedDefCon_Title");
         } else if(method.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
            title = Messages.get("Global_GriddedGreenAmpt_Title");
         } else if(method.equals(LossMethod.GRIDDED_SCS_LOSS)) {
            title = Messages.get("Global_GriddedCN_Title");
         } else if(method.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
            title = Messages.get("Global_GriddedSMA_Title");
         } else if(method.equals(LossMethod.INITIAL_CONSTANT)) {
            title = Messages.get("Global_InitialConstant_Title");
         } else if(method.equals(LossMethod.SCS_LOSS)) {
            title = Messages.get("Global_SCSCN_Title");
         } else if(method.equals(LossMethod.SMITH_PARLANGE)) {
            title = Messages.get("Global_SmithParlange_Title");
         } else if(method.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
            title = Messages.get("Global_Sma_Title");
         }
      } else if(method.getCategory().equals(MethodCategory.TRANSFORM) && !method.equals(TransformMethod.TRANSFORM_NONE) && !method.equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
         if(method.equals(TransformMethod.CLARK)) {
            title = Messages.get("Global_Clark_Title");
         } else if(method.equals(TransformMethod.KINEMATIC_WAVE)) {
            title = Messages.get("Global_KWaveTransform_Title");
         } else if(method.equals(TransformMethod.MOD_CLARK)) {
            title = Messages.get("Global_ModClark_Title");
         } else if(method.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
            title = Messages.get("Global_SGraph_Title");
         } else if(method.equals(TransformMethod.SCS_TRANSFORM)) {
            title = Messages.get("Global_SCS_Title");
         } else if(method.equals(TransformMethod.SNYDER)) {
            title = Messages.get("Global_Snyder_Title");
         } else if(method.equals(TransformMethod.TABULAR_TRANSFORM)) {
            title = Messages.get("Global_UserUH_Title");
         }
      } else if(method.getCategory().equals(MethodCategory.BASEFLOW) && !method.equals(BaseflowMethod.BASEFLOW_NONE) && !method.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
         if(method.equals(BaseflowMethod.BOUNDED_RECESSION)) {
            title = Messages.get("Global_BoundedRecession_Title");
         } else if(method.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
            title = Messages.get("Global_ConstantMonthly_Title");
         } else if(method.equals(BaseflowMethod.NL_BOUSSINESQ)) {
            title = Messages.get("Global_Boussinesq_Title");
         } else if(method.equals(BaseflowMethod.RECESSION)) {
            title = Messages.get("Global_Recession_Title");
         } else if(method.equals(BaseflowMethod.LINEAR_RESERVOIR) || method.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
            title = Messages.get("Global_LinRes_Title");
         }
      } else if(method.getCategory().equals(MethodCategory.CANOPY)) {
         if(method.equals(CanopyMethod.SIMPLE)) {
            title = Messages.get("Global_SimpleCanopy_Title");
         } else if(method.equals(CanopyMethod.GRIDDED_SIMPLE)) {
            title = Messages.get("Global_GriddedSimpleCanopy_Title");
         }
      } else if(method.getCategory().equals(MethodCategory.SURFACE)) {
         if(method.equals(SurfaceMethod.SIMPLE)) {
            title = Messages.get("Global_SimpleSurface_Title");
         } else if(method.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
            title = Messages.get("Global_GriddedSimpleSurface_Title");
         }
      } else if(method.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
         // Unlike the other categories, routing excludes its none and unspecified members inside
         // the branch. Such a route method still ends the chain here and returns the empty title.
         if(!method.equals(RouteMethod.ROUTE_NONE) && !method.equals(RouteMethod.UNSPECIFIED_ROUTE)) {
            if(method.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
               title = Messages.get("Global_KWave_Title");
            } else if(method.equals(RouteMethod.LAG)) {
               title = Messages.get("Global_Lag_Title");
            } else if(method.equals(RouteMethod.MODIFIED_PULS)) {
               title = Messages.get("Global_ModPuls_Title");
            } else if(method.equals(RouteMethod.MUSKINGUM)) {
               title = Messages.get("Global_Muskingum_Title");
            } else if(method.equals(RouteMethod.MUSKINGUM_CUNGE)) {
               title = Messages.get("Global_MCunge_Title");
            } else if(method.equals(RouteMethod.STRADDLE_STAGGER)) {
               title = Messages.get("Global_StraddleStagger_Title");
            } else if(method.equals(RouteMethod.NORMAL_DEPTH)) {
               title = Messages.get("Global_NormalDepth_Title");
            }
         }
      } else if(method.getCategory().equals(MethodCategory.SNOW) && !method.equals(SnowMethod.NONE) && !method.equals(SnowMethod.UNDEFINED)) {
         if(method.equals(SnowMethod.ENERGY_BUDGET)) {
            title = Messages.get("Global_EB_Title");
         } else if(method.equals(SnowMethod.GRIDDED_ENERGY_BUDGET)) {
            title = Messages.get("Global_GEB_Title");
         } else if(method.equals(SnowMethod.TEMPERATURE_INDEX)) {
            title = Messages.get("Global_TI_Title");
         } else if(method.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
            title = Messages.get("Global_GriddedTI_Title");
         } else if(method.equals(SnowMethod.GRIDDED_HYBRID)) {
            title = Messages.get("Global_GH_Title");
         }
      }

      return title;
   }

   /**
    * Builds the upper table from buildZoneValues and the lower table for the first zone, then
    * stacks them in a vertical split and wires the listeners. The renderer, editability and width
    * set-up index columns of the model just created, so each table's headers and values must have
    * the same width.
    */
   public void buildTables() {
      String[] zoneHeaders = this.buildZoneHeaders();
      Object[][] zoneValues = this.buildZoneValues();
      CachedTableModel zoneModel = new CachedTableModel(zoneValues, zoneHeaders);
      this.zoneTable = new ResultsTable(zoneModel);
      // Renderers come first, then which columns accept edits, then the fixed widths and selection
      // mode.
      this.setZoneRenderers(this.zoneTable);
      this.setZoneEditable(this.zoneTable);
      this.configureZoneColumns(this.zoneTable);
      JScrollPane zoneScroll = new JScrollPane(this.zoneTable);
      // Both scroll bars show only when needed.
      zoneScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      zoneScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // A 10-pixel empty margin is wrapped around the scroll pane's existing border.
      zoneScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), zoneScroll.getBorder()));
      // The lower table's headers and rows are built for the zone in the first row of the sorted
      // zone values, so this step expects at least one zone row.
      String[] overrideHeaders = this.buildOverrideHeaders((String)zoneValues[0][0]);
      Object[][] overrideRows = this.buildSubbasinRows((String)zoneValues[0][0]);
      CachedTableModel overrideModel = new CachedTableModel(overrideRows, overrideHeaders);
      this.subbasinTable = new ResultsTable(overrideModel);
      // Row selection in the lower table is handed to a SubbasinSelectionListener built on this
      // panel.
      this.subbasinTable.addSelectionListener(new SubbasinSelectionListener(this));
      this.setOverrideRenderers(this.subbasinTable);
      this.setOverrideEditable(this.subbasinTable);
      this.configureOverrideColumns(this.subbasinTable);
      JScrollPane overrideScroll = new JScrollPane(this.subbasinTable);
      overrideScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      overrideScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      overrideScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), overrideScroll.getBorder()));
      // The zone table goes above the override table.
      JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      splitPane.setTopComponent(zoneScroll);
      splitPane.setBottomComponent(overrideScroll);
      // BorderLayout with the split pane in the centre lets the split pane fill the whole panel.
      this.setLayout(new BorderLayout());
      this.add(splitPane, "Center");
      // The divider sits 180 pixels from the top, which sets the zone table's starting height.
      splitPane.setDividerLocation(180);
      // The selection listener is registered before the first cell is selected. The selection
      // event therefore reaches valueChanged, and refreshOverrideTable runs for zone row 0.
      this.zoneTable.getSelectionModel().addListSelectionListener(this);
      this.zoneTable.changeSelection(0, 0, false, false);
      // The model listener is added last, so none of the set-up writes to the lower table reach
      // tableChanged.
      this.subbasinTable.getModel().addTableModelListener(this);
   }

   /**
    * Each branch accepts its category only when the method is not that category's none or
    * unspecified member, and then stores the size of the forecast's parameter list for the method.
    * For example, a transform method with four listed parameters gives zoneCount 4. A method
    * matching no branch leaves the count at 0, so the header, value and row loops that use
    * getZoneCount run zero times.
    */
   private void updateZoneCount() {
      this.zoneCount = 0;
      if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE) && !this.paramType.equals(LossMethod.LOSS_RATE_NONE) && !this.paramType.equals(LossMethod.UNSPECIFIED_LOSS_RATE)) {
         this.zoneCount = this.forecast.getParameters(this.paramType).size();
      } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM) && !this.paramType.equals(TransformMethod.TRANSFORM_NONE) && !this.paramType.equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
         this.zoneCount = this.forecast.getParameters(this.paramType).size();
      } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW) && !this.paramType.equals(BaseflowMethod.BASEFLOW_NONE) && !this.paramType.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
         this.zoneCount = this.forecast.getParameters(this.paramType).size();
      } else if(this.paramType.getCategory().equals(MethodCategory.CANOPY) && !this.paramType.equals(CanopyMethod.NONE) && !this.paramType.equals(CanopyMethod.UNSPECIFIED)) {
         this.zoneCount = this.forecast.getParameters(this.paramType).size();
      } else if(this.paramType.getCategory().equals(MethodCategory.SURFACE) && !this.paramType.equals(SurfaceMethod.NONE) && !this.paramType.equals(SurfaceMethod.UNSPECIFIED)) {
         this.zoneCount = this.forecast.getParameters(this.paramType).size();
      } else if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE) && !this.paramType.equals(RouteMethod.ROUTE_NONE) && !this.paramType.equals(RouteMethod.UNSPECIFIED_ROUTE)) {
         this.zoneCount = this.forecast.getParameters(this.paramType).size();
      } else if(this.paramType.getCategory().equals(MethodCategory.SNOW) && !this.paramType.equals(SnowMethod.NONE) && !this.paramType.equals(SnowMethod.UNDEFINED)) {
         this.zoneCount = this.forecast.getParameters(this.paramType).size();
      }

   }

   private int getZoneCount() {
      return this.zoneCount;
   }

   /**
    * Returns one header per upper-table column: the zone label at index 0, then for parameter i a
    * base header at 1 + 2i and an adjustment header at 2 + 2i. Three parameters give seven
    * headers. Canopy, surface and any unlisted category return null.
    */
   private String[] buildZoneHeaders() {
      // Index of the first parameter column; the zone name occupies column 0.
      byte firstColumn = 1;
      int column = 0;
      String[] headers = null;
      List params;
      int index;
      if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[firstColumn + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_ZoneHeader");

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = firstColumn + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            // Each header has three newline-separated lines: the display name, then the units in
            // parentheses (or a single space when the units are null or empty), then the base or
            // adjustment label. Every header therefore has three lines even without units. A
            // parameter shown as "Lag" with units "MIN" gets "Lag\n(MIN)\n" followed by the base
            // label.
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            // The base header ends with the zone base label.
            headers[column] = header.concat(Messages.get("ForeParamEditor_ZoneBase"));
            // The adjustment header repeats the same name and units lines and differs only in its
            // last line.
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_ZoneAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
         // The transform, baseflow, route and snow branches build the same layout from the same
         // parameter list. Only the category test differs.
         params = this.forecast.getParameters(this.paramType);
         headers = new String[firstColumn + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_ZoneHeader");

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = firstColumn + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_ZoneBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_ZoneAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[firstColumn + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_ZoneHeader");

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = firstColumn + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_ZoneBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_ZoneAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.CANOPY) || this.paramType.getCategory().equals(MethodCategory.SURFACE)) {
         // No zone headers are built for canopy and surface methods.
      } else if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[firstColumn + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_ZoneHeader");

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = firstColumn + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_ZoneBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_ZoneAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[firstColumn + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_ZoneHeader");

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = firstColumn + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_ZoneBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_ZoneAdjust"));
         }
      }

      return headers;
   }

   /**
    * Returns one row per zone of the method's zone configuration, sorted with ZoneComparator: the
    * zone name, then for each parameter the zone's base value text and its adjustment text.
    * Returns null when the category's zone configuration name is null or empty, and for canopy,
    * surface or unlisted categories. Each category reads its configuration name from its own
    * getter and otherwise follows the same steps.
    */
   private Object[][] buildZoneValues() {
      Object[][] values = null;
      List params;
      ZoneConfiguration zoneConfig;
      if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
         // An empty loss configuration name means there is nothing to show. refreshLossRate checks
         // the same name before calling reloadZoneTable, which indexes into the returned rows.
         String configName = this.forecast.getLossZoneConfigName();
         if(configName == null || configName.length() < 1) {
            return values;
         }

         // The configuration is fetched by the name just checked, and its zones become the rows.
         zoneConfig = this.forecast.getZoneConfiguration(configName);
         List zones = zoneConfig.getZones();
         // Collections.sort reorders the list getZones returned in place, so rows come out in
         // ZoneComparator order. Later code finds zones by the name in column 0, not by row
         // position.
         Collections.sort(zones, new ZoneComparator());
         // Rows are 1 + 2 * zoneCount wide, which matches the header count when zoneCount equals
         // the parameter list size.
         values = new Object[zones.size()][1 + 2 * this.getZoneCount()];
         params = this.forecast.getParameters(this.paramType);

         for(int row = 0; row < zones.size(); ++row) {
            BasinZone zone = (BasinZone)zones.get(row);
            // Column 0 carries the zone name, which commitEdits and findRow use as the zone key.
            values[row][0] = zone.getName();

            for(int index = 0; index < params.size(); ++index) {
               // Parameter i fills columns 1 + 2i (base) and 2 + 2i (adjustment), so the second
               // parameter uses columns 3 and 4.
               int column = 1 + index * 2;
               ModelParameter param = (ModelParameter)params.get(index);
               // The base cell shows the zone's own value for the parameter, before any
               // adjustment.
               ParameterValue baseValue = this.forecast.getZoneValue(zone.getName(), param);
               values[row][column] = baseValue.toString();
               // The adjustment cell starts empty and stays empty when the zone has no adjustment
               // or its amount is undefined. commitEdits reads an empty cell as removing the
               // adjustment.
               values[row][column + 1] = "";
               ElementBase adjustment = this.forecast.getZoneAdjustment(zone.getName(), param);
               if(adjustment != null && adjustment.getAdjustment().isDefined()) {
                  // The prefix encodes the adjustment type so commitEdits can parse it back. A
                  // factor whose text is 1.2 shows as "*1.2", a positive increment of 2.5 shows as
                  // "+2.5", and a VALUE adjustment shows without any prefix.
                  if(adjustment.getAdjustmentType().equals(AdjustmentType.FACTOR)) {
                     values[row][column + 1] = "*" + adjustment.getAdjustment().toString();
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.INCREMENT)) {
                     ParameterValue increment = adjustment.getAdjustment();
                     // A zero increment also gets "+", so it is read back as an increment rather
                     // than as a value of zero. A negative increment keeps the value's text
                     // unprefixed; when that text starts with a minus sign, commitEdits parses it
                     // as an increment.
                     if(increment.getHecDouble().value() > 0.0D) {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     } else if(increment.getHecDouble().value() < 0.0D) {
                        values[row][column + 1] = adjustment.getAdjustment().toString();
                     } else {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     }
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                     // A VALUE adjustment is shown as the bare number.
                     values[row][column + 1] = adjustment.getAdjustment().toString();
                  }
               }
            }
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
         // Same steps as the loss branch, with the configuration named by
         // getTransformZoneConfigName. The baseflow, route and snow branches below differ only in
         // their getter.
         String configName = this.forecast.getTransformZoneConfigName();
         if(configName == null || configName.length() < 1) {
            return values;
         }

         zoneConfig = this.forecast.getZoneConfiguration(configName);
         List zones = zoneConfig.getZones();
         Collections.sort(zones, new ZoneComparator());
         values = new Object[zones.size()][1 + 2 * this.getZoneCount()];
         params = this.forecast.getParameters(this.paramType);

         for(int row = 0; row < zones.size(); ++row) {
            BasinZone zone = (BasinZone)zones.get(row);
            values[row][0] = zone.getName();

            for(int index = 0; index < params.size(); ++index) {
               int column = 1 + index * 2;
               ModelParameter param = (ModelParameter)params.get(index);
               ParameterValue baseValue = this.forecast.getZoneValue(zone.getName(), param);
               values[row][column] = baseValue.toString();
               values[row][column + 1] = "";
               ElementBase adjustment = this.forecast.getZoneAdjustment(zone.getName(), param);
               if(adjustment != null && adjustment.getAdjustment().isDefined()) {
                  if(adjustment.getAdjustmentType().equals(AdjustmentType.FACTOR)) {
                     values[row][column + 1] = "*" + adjustment.getAdjustment().toString();
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.INCREMENT)) {
                     ParameterValue increment = adjustment.getAdjustment();
                     if(increment.getHecDouble().value() > 0.0D) {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     } else if(increment.getHecDouble().value() < 0.0D) {
                        values[row][column + 1] = adjustment.getAdjustment().toString();
                     } else {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     }
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                     values[row][column + 1] = adjustment.getAdjustment().toString();
                  }
               }
            }
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
         String configName = this.forecast.getBaseflowZoneConfigName();
         if(configName == null || configName.length() < 1) {
            return values;
         }

         zoneConfig = this.forecast.getZoneConfiguration(configName);
         List zones = zoneConfig.getZones();
         Collections.sort(zones, new ZoneComparator());
         values = new Object[zones.size()][1 + 2 * this.getZoneCount()];
         params = this.forecast.getParameters(this.paramType);

         for(int row = 0; row < zones.size(); ++row) {
            BasinZone zone = (BasinZone)zones.get(row);
            values[row][0] = zone.getName();

            for(int index = 0; index < params.size(); ++index) {
               int column = 1 + index * 2;
               ModelParameter param = (ModelParameter)params.get(index);
               ParameterValue baseValue = this.forecast.getZoneValue(zone.getName(), param);
               values[row][column] = baseValue.toString();
               values[row][column + 1] = "";
               ElementBase adjustment = this.forecast.getZoneAdjustment(zone.getName(), param);
               if(adjustment != null && adjustment.getAdjustment().isDefined()) {
                  if(adjustment.getAdjustmentType().equals(AdjustmentType.FACTOR)) {
                     values[row][column + 1] = "*" + adjustment.getAdjustment().toString();
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.INCREMENT)) {
                     ParameterValue increment = adjustment.getAdjustment();
                     if(increment.getHecDouble().value() > 0.0D) {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     } else if(increment.getHecDouble().value() < 0.0D) {
                        values[row][column + 1] = adjustment.getAdjustment().toString();
                     } else {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     }
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                     values[row][column + 1] = adjustment.getAdjustment().toString();
                  }
               }
            }
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.CANOPY) || this.paramType.getCategory().equals(MethodCategory.SURFACE)) {
         // No zone values are built for canopy and surface methods.
      } else if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
         String configName = this.forecast.getRouteZoneConfigName();
         if(configName == null || configName.length() < 1) {
            return values;
         }

         zoneConfig = this.forecast.getZoneConfiguration(configName);
         List zones = zoneConfig.getZones();
         Collections.sort(zones, new ZoneComparator());
         values = new Object[zones.size()][1 + 2 * this.getZoneCount()];
         params = this.forecast.getParameters(this.paramType);

         for(int row = 0; row < zones.size(); ++row) {
            BasinZone zone = (BasinZone)zones.get(row);
            values[row][0] = zone.getName();

            for(int index = 0; index < params.size(); ++index) {
               int column = 1 + index * 2;
               ModelParameter param = (ModelParameter)params.get(index);
               ParameterValue baseValue = this.forecast.getZoneValue(zone.getName(), param);
               values[row][column] = baseValue.toString();
               values[row][column + 1] = "";
               ElementBase adjustment = this.forecast.getZoneAdjustment(zone.getName(), param);
               if(adjustment != null && adjustment.getAdjustment().isDefined()) {
                  if(adjustment.getAdjustmentType().equals(AdjustmentType.FACTOR)) {
                     values[row][column + 1] = "*" + adjustment.getAdjustment().toString();
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.INCREMENT)) {
                     ParameterValue increment = adjustment.getAdjustment();
                     if(increment.getHecDouble().value() > 0.0D) {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     } else if(increment.getHecDouble().value() < 0.0D) {
                        values[row][column + 1] = adjustment.getAdjustment().toString();
                     } else {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     }
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                     values[row][column + 1] = adjustment.getAdjustment().toString();
                  }
               }
            }
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
         String configName = this.forecast.getSnowZoneConfigName();
         if(configName == null || configName.length() < 1) {
            return values;
         }

         zoneConfig = this.forecast.getZoneConfiguration(configName);
         List zones = zoneConfig.getZones();
         Collections.sort(zones, new ZoneComparator());
         values = new Object[zones.size()][1 + 2 * this.getZoneCount()];
         params = this.forecast.getParameters(this.paramType);

         for(int row = 0; row < zones.size(); ++row) {
            BasinZone zone = (BasinZone)zones.get(row);
            values[row][0] = zone.getName();

            for(int index = 0; index < params.size(); ++index) {
               int column = 1 + index * 2;
               ModelParameter param = (ModelParameter)params.get(index);
               ParameterValue baseValue = this.forecast.getZoneValue(zone.getName(), param);
               values[row][column] = baseValue.toString();
               values[row][column + 1] = "";
               ElementBase adjustment = this.forecast.getZoneAdjustment(zone.getName(), param);
               if(adjustment != null && adjustment.getAdjustment().isDefined()) {
                  if(adjustment.getAdjustmentType().equals(AdjustmentType.FACTOR)) {
                     values[row][column + 1] = "*" + adjustment.getAdjustment().toString();
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.INCREMENT)) {
                     ParameterValue increment = adjustment.getAdjustment();
                     if(increment.getHecDouble().value() > 0.0D) {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     } else if(increment.getHecDouble().value() < 0.0D) {
                        values[row][column + 1] = adjustment.getAdjustment().toString();
                     } else {
                        values[row][column + 1] = "+" + adjustment.getAdjustment().toString();
                     }
                  } else if(adjustment.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                     values[row][column + 1] = adjustment.getAdjustment().toString();
                  }
               }
            }
         }
      }

      return values;
   }

   /**
    * Returns one row per element of the named zone that uses paramType, as kept by filterSubbasins
    * or, for channel routing, filterReaches. Each row holds the override checkbox and the element
    * name, then for each parameter the element's base value and either its stored value override
    * or its zone-adjusted value. Returns null for a null or empty zone name, for a zone missing
    * from the configuration, and for canopy, surface or unlisted categories. With two parameters a
    * row has six cells: box, name, base 1, shown 1, base 2, shown 2.
    */
   private Object[][] buildSubbasinRows(String zoneName) {
      Object[][] rows = null;
      int overridden = 0;
      int column = 2;
      if(zoneName != null && zoneName.length() >= 1) {
         ZoneConfiguration zoneConfig;
         List params;
         int row;
         if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
            String configName = this.forecast.getLossZoneConfigName();
            // The zone is looked up by name in the category's configuration. Callers pass the name
            // shown in the upper table's column 0.
            zoneConfig = this.forecast.getZoneConfiguration(configName);
            BasinZone zone = zoneConfig.getZone(zoneName);
            if(zone == null) {
               return rows;
            }

            List names = this.filterSubbasins(zone.getElements());
            // Rows are one column wider than the zone table's, because the checkbox and element
            // name both come before the parameter pairs.
            rows = new Object[names.size()][2 + 2 * this.getZoneCount()];
            params = this.forecast.getParameters(this.paramType);

            for(row = 0; row < names.size(); ++row) {
               // Each filtered name is fetched from the forecast and read as a Subbasin.
               Subbasin subbasin = (Subbasin)this.forecast.getElement((String)names.get(row));
               // overridden is set again for every row, so one overridden element does not carry
               // over to the next.
               if(this.forecast.isOverridden(subbasin.getName(), this.paramType)) {
                  rows[row][0] = new BooleanValue(true);
                  overridden = 1;
               } else {
                  rows[row][0] = new BooleanValue(false);
                  overridden = 0;
               }

               rows[row][1] = subbasin.getName();

               for(int index = 0; index < params.size(); ++index) {
                  // Parameter i fills columns 2 + 2i and 3 + 2i, one column to the right of its
                  // pair in the zone table.
                  column = 2 + index * 2;
                  ModelParameter param = (ModelParameter)params.get(index);
                  ParameterValue baseValue = this.forecast.getElementValue(subbasin.getName(), param);
                  rows[row][column] = baseValue.toString();
                  // For an overridden element, the second cell of the pair shows its stored
                  // override when that override is of type VALUE, and is empty otherwise. For
                  // other elements it shows the value after the zone adjustment, from
                  // getAdjustedValue with this zone's name. commitEdits reads this column only for
                  // checked rows.
                  if(overridden != 0) {
                     ElementBase elementOverride = this.forecast.getElementOverride(subbasin.getName(), param);
                     if(elementOverride != null && elementOverride.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                        rows[row][column + 1] = elementOverride.getAdjustment().toString();
                     } else {
                        rows[row][column + 1] = "";
                     }
                  } else {
                     ParameterValue adjustedValue = this.forecast.getAdjustedValue(subbasin.getName(), zoneName, param);
                     rows[row][column + 1] = adjustedValue.toString();
                  }
               }
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
            String configName = this.forecast.getTransformZoneConfigName();
            zoneConfig = this.forecast.getZoneConfiguration(configName);
            BasinZone zone = zoneConfig.getZone(zoneName);
            if(zone == null) {
               return rows;
            }

            List names = this.filterSubbasins(zone.getElements());
            rows = new Object[names.size()][2 + 2 * this.getZoneCount()];
            params = this.forecast.getParameters(this.paramType);

            for(row = 0; row < names.size(); ++row) {
               Subbasin subbasin = (Subbasin)this.forecast.getElement((String)names.get(row));
               if(this.forecast.isOverridden(subbasin.getName(), this.paramType)) {
                  rows[row][0] = new BooleanValue(true);
                  overridden = 1;
               } else {
                  rows[row][0] = new BooleanValue(false);
                  overridden = 0;
               }

               rows[row][1] = subbasin.getName();

               for(int index = 0; index < params.size(); ++index) {
                  column = 2 + index * 2;
                  ModelParameter param = (ModelParameter)params.get(index);
                  ParameterValue baseValue = this.forecast.getElementValue(subbasin.getName(), param);
                  rows[row][column] = baseValue.toString();
                  if(overridden != 0) {
                     ElementBase elementOverride = this.forecast.getElementOverride(subbasin.getName(), param);
                     if(elementOverride != null && elementOverride.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                        rows[row][column + 1] = elementOverride.getAdjustment().toString();
                     } else {
                        rows[row][column + 1] = "";
                     }
                  } else {
                     ParameterValue adjustedValue = this.forecast.getAdjustedValue(subbasin.getName(), zoneName, param);
                     rows[row][column + 1] = adjustedValue.toString();
                  }
               }
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
            String configName = this.forecast.getBaseflowZoneConfigName();
            zoneConfig = this.forecast.getZoneConfiguration(configName);
            BasinZone zone = zoneConfig.getZone(zoneName);
            if(zone == null) {
               return rows;
            }

            List names = this.filterSubbasins(zone.getElements());
            rows = new Object[names.size()][2 + 2 * this.getZoneCount()];
            params = this.forecast.getParameters(this.paramType);

            for(row = 0; row < names.size(); ++row) {
               Subbasin subbasin = (Subbasin)this.forecast.getElement((String)names.get(row));
               if(this.forecast.isOverridden(subbasin.getName(), this.paramType)) {
                  rows[row][0] = new BooleanValue(true);
                  overridden = 1;
               } else {
                  rows[row][0] = new BooleanValue(false);
                  overridden = 0;
               }

               rows[row][1] = subbasin.getName();

               for(int index = 0; index < params.size(); ++index) {
                  column = 2 + index * 2;
                  ModelParameter param = (ModelParameter)params.get(index);
                  ParameterValue baseValue = this.forecast.getElementValue(subbasin.getName(), param);
                  rows[row][column] = baseValue.toString();
                  if(overridden != 0) {
                     ElementBase elementOverride = this.forecast.getElementOverride(subbasin.getName(), param);
                     if(elementOverride != null && elementOverride.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                        rows[row][column + 1] = elementOverride.getAdjustment().toString();
                     } else {
                        rows[row][column + 1] = "";
                     }
                  } else {
                     ParameterValue adjustedValue = this.forecast.getAdjustedValue(subbasin.getName(), zoneName, param);
                     rows[row][column + 1] = adjustedValue.toString();
                  }
               }
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.CANOPY) || this.paramType.getCategory().equals(MethodCategory.SURFACE)) {
            // No override rows are built for canopy and surface methods.
         } else if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
            String configName = this.forecast.getRouteZoneConfigName();
            zoneConfig = this.forecast.getZoneConfiguration(configName);
            BasinZone zone = zoneConfig.getZone(zoneName);
            if(zone == null) {
               return rows;
            }

            // Routing zones hold reaches, so this branch filters with filterReaches and reads each
            // element as a BasinModel.
            List names = this.filterReaches(zone.getElements());
            rows = new Object[names.size()][2 + 2 * this.getZoneCount()];
            params = this.forecast.getParameters(this.paramType);

            for(row = 0; row < names.size(); ++row) {
               BasinModel reach = (BasinModel)this.forecast.getElement((String)names.get(row));
               if(this.forecast.isOverridden(reach.getName(), this.paramType)) {
                  rows[row][0] = new BooleanValue(true);
                  overridden = 1;
               } else {
                  rows[row][0] = new BooleanValue(false);
                  overridden = 0;
               }

               rows[row][1] = reach.getName();

               for(int index = 0; index < params.size(); ++index) {
                  column = 2 + index * 2;
                  ModelParameter param = (ModelParameter)params.get(index);
                  ParameterValue baseValue = this.forecast.getElementValue(reach.getName(), param);
                  rows[row][column] = baseValue.toString();
                  if(overridden != 0) {
                     ElementBase elementOverride = this.forecast.getElementOverride(reach.getName(), param);
                     if(elementOverride != null && elementOverride.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                        rows[row][column + 1] = elementOverride.getAdjustment().toString();
                     } else {
                        rows[row][column + 1] = "";
                     }
                  } else {
                     ParameterValue adjustedValue = this.forecast.getAdjustedValue(reach.getName(), zoneName, param);
                     rows[row][column + 1] = adjustedValue.toString();
                  }
               }
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
            String configName = this.forecast.getSnowZoneConfigName();
            zoneConfig = this.forecast.getZoneConfiguration(configName);
            BasinZone zone = zoneConfig.getZone(zoneName);
            if(zone == null) {
               return rows;
            }

            List names = this.filterSubbasins(zone.getElements());
            rows = new Object[names.size()][2 + 2 * this.getZoneCount()];
            params = this.forecast.getParameters(this.paramType);

            for(row = 0; row < names.size(); ++row) {
               Subbasin subbasin = (Subbasin)this.forecast.getElement((String)names.get(row));
               if(this.forecast.isOverridden(subbasin.getName(), this.paramType)) {
                  rows[row][0] = new BooleanValue(true);
                  overridden = 1;
               } else {
                  rows[row][0] = new BooleanValue(false);
                  overridden = 0;
               }

               rows[row][1] = subbasin.getName();

               for(int index = 0; index < params.size(); ++index) {
                  column = 2 + index * 2;
                  ModelParameter param = (ModelParameter)params.get(index);
                  ParameterValue baseValue = this.forecast.getElementValue(subbasin.getName(), param);
                  rows[row][column] = baseValue.toString();
                  if(overridden != 0) {
                     ElementBase elementOverride = this.forecast.getElementOverride(subbasin.getName(), param);
                     if(elementOverride != null && elementOverride.getAdjustmentType().equals(AdjustmentType.VALUE)) {
                        rows[row][column + 1] = elementOverride.getAdjustment().toString();
                     } else {
                        rows[row][column + 1] = "";
                     }
                  } else {
                     ParameterValue adjustedValue = this.forecast.getAdjustedValue(subbasin.getName(), zoneName, param);
                     rows[row][column + 1] = adjustedValue.toString();
                  }
               }
            }
         }

         return rows;
      } else {
         return rows;
      }
   }

   /**
    * Keeps, in the zone's own order, the names whose subbasin uses paramType for the panel's
    * category. Every name is fetched and read as a Subbasin, so the list must hold subbasin names.
    * Categories without a branch here, such as channel routing, give an empty list.
    */
   private List<String> filterSubbasins(List<String> names) {
      ArrayList matches = new ArrayList();

      for(String name : names) {
         Subbasin subbasin = (Subbasin)this.forecast.getElement(name);
         if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
            if(subbasin.getLossMethod().equals(this.paramType)) {
               matches.add(subbasin.getName());
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
            if(subbasin.getTransformMethod().equals(this.paramType)) {
               matches.add(subbasin.getName());
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
            if(subbasin.getBaseflowMethod().equals(this.paramType)) {
               matches.add(subbasin.getName());
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
            // Gridded temperature index subbasins also count as temperature index.
            if(subbasin.getSnowMethod().equals(this.paramType) || subbasin.getSnowMethod().equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX) && this.paramType.equals(SnowMethod.TEMPERATURE_INDEX)) {
               // Because && binds tighter than ||, a name is kept when the subbasin's snow method
               // equals paramType, or when the subbasin is gridded temperature index while the
               // panel edits plain temperature index.
               matches.add(subbasin.getName());
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.CANOPY)) {
            if(subbasin.getCanopyMethod().equals(this.paramType)) {
               matches.add(subbasin.getName());
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.SURFACE) && subbasin.getSurfaceMethod().equals(this.paramType)) {
            matches.add(subbasin.getName());
         }
      }

      return matches;
   }

   /**
    * Keeps the names whose reach matches paramType: by route method for channel routing, or by
    * loss type for channel loss/gain. Any other category gives an empty list. Each element is read
    * as a BasinModel.
    */
   private List<String> filterReaches(List<String> names) {
      ArrayList matches = new ArrayList();

      for(String name : names) {
         BasinModel reach = (BasinModel)this.forecast.getElement(name);
         if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
            if(reach.getRouteMethod().equals(this.paramType)) {
               matches.add(reach.getName());
            }
         } else if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_LOSS_GAIN) && reach.getLossType().equals(this.paramType)) {
            matches.add(reach.getName());
         }
      }

      return matches;
   }

   /**
    * Builds one header per lower-table column: the override label, the element label, then base
    * and override headers for parameter i at 2 + 2i and 3 + 2i. These headers use the same
    * three-line form as the zone headers. Canopy, surface and unlisted categories return null.
    */
   private String[] buildOverrideHeaders(String zoneName) {
      int column;
      String[] headers = null;
      List params;
      int index;
      if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[2 + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_OverrideOverride");
         headers[1] = Messages.get("ForeParamEditor_OverrideSubbasins");
         column = 2;

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = 2 + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_OverrideBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_OverrideAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[2 + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_OverrideOverride");
         headers[1] = Messages.get("ForeParamEditor_OverrideSubbasins");
         column = 2;

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = 2 + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_OverrideBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_OverrideAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[2 + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_OverrideOverride");
         headers[1] = Messages.get("ForeParamEditor_OverrideSubbasins");
         column = 2;

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = 2 + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_OverrideBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_OverrideAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.CANOPY) || this.paramType.getCategory().equals(MethodCategory.SURFACE)) {
         // No override headers are built for canopy and surface methods.
      } else if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[2 + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_OverrideOverride");
         // Channel routing labels the element column with the reaches message instead of the
         // subbasins one.
         headers[1] = Messages.get("ForeParamEditor_OverrideReaches");
         column = 2;

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = 2 + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_OverrideBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_OverrideAdjust"));
         }
      } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
         params = this.forecast.getParameters(this.paramType);
         headers = new String[2 + 2 * params.size()];
         headers[0] = Messages.get("ForeParamEditor_OverrideOverride");
         headers[1] = Messages.get("ForeParamEditor_OverrideSubbasins");
         column = 2;

         for(index = 0; index < this.getZoneCount(); ++index) {
            column = 2 + 2 * index;
            String name = ((ModelParameter)params.get(index)).getDisplayName(false);
            String header;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               header = name.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               header = name.concat("\n \n");
            }

            headers[column] = header.concat(Messages.get("ForeParamEditor_OverrideBase"));
            String adjustName = ((ModelParameter)params.get(index)).getDisplayName(false);
            String adjustHeader;
            if(((ModelParameter)params.get(index)).getUnits() != null && ((ModelParameter)params.get(index)).getUnits().length() > 0) {
               adjustHeader = adjustName.concat("\n(" + ((ModelParameter)params.get(index)).getUnits() + ")\n");
            } else {
               adjustHeader = adjustName.concat("\n \n");
            }

            headers[column + 1] = adjustHeader.concat(Messages.get("ForeParamEditor_OverrideAdjust"));
         }
      }

      return headers;
   }

   /**
    * Acts only when the forecast reports a loss zone configuration. It runs StepOneTask later on
    * the Swing event thread with invokeLater, so this method itself never touches the tables.
    */
   final void onLossRateChanged() {
      if(this.forecast.hasLossZoneConfig(false)) {
         SwingUtilities.invokeLater(new StepOneTask(this));
      }
   }

   /**
    * Same pattern for transform zones, queuing StepTwoTask.
    */
   final void onTransformChanged() {
      if(this.forecast.hasTransformZoneConfig(false)) {
         SwingUtilities.invokeLater(new StepTwoTask(this));
      }
   }

   /**
    * Same pattern for baseflow zones, queuing StepThreeTask.
    */
   final void onBaseflowChanged() {
      if(this.forecast.hasBaseflowZoneConfig(false)) {
         SwingUtilities.invokeLater(new StepThreeTask(this));
      }
   }

   /**
    * Same pattern for routing zones, queuing ChannelRouteRefreshTask.
    */
   final void onChannelRouteChanged() {
      if(this.forecast.hasRouteZoneConfig(false)) {
         SwingUtilities.invokeLater(new ChannelRouteRefreshTask(this));
      }
   }

   final void onSnowChanged() {
      if(this.forecast.hasSnowZoneConfig(false)) {
         // Snow has no task class. The queued lambda reloads the zone table first and then
         // rebuilds the lower table from the zone selected afterwards, so the two tables agree.
         SwingUtilities.invokeLater(() -> {
            this.refreshSnow();
            this.refreshOverrideTable();
         });
      }
   }

   /**
    * Does nothing unless the panel edits a loss method, the loss configuration name is non-empty
    * and the forecast reports a loss zone configuration. The name check keeps buildZoneValues from
    * returning null inside reloadZoneTable.
    */
   final void refreshLossRate() {
      if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
         String configName = this.forecast.getLossZoneConfigName();
         if(configName != null && configName.length() >= 1) {
            if(!this.forecast.hasLossZoneConfig(false)) {
               return;
            }

            this.reloadZoneTable();
         }
      }

   }

   /**
    * Same guard chain for transform panels before the zone table is reloaded.
    */
   final void refreshTransform() {
      if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
         String configName = this.forecast.getTransformZoneConfigName();
         if(configName != null && configName.length() >= 1) {
            if(!this.forecast.hasTransformZoneConfig(false)) {
               return;
            }

            this.reloadZoneTable();
         }
      }

   }

   /**
    * Same guard chain for baseflow panels.
    */
   final void refreshBaseflow() {
      if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
         String configName = this.forecast.getBaseflowZoneConfigName();
         if(configName != null && configName.length() >= 1) {
            if(!this.forecast.hasBaseflowZoneConfig(false)) {
               return;
            }

            this.reloadZoneTable();
         }
      }

   }

   /**
    * Same guard chain for channel routing panels.
    */
   final void refreshChannelRoute() {
      if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
         String configName = this.forecast.getRouteZoneConfigName();
         if(configName != null && configName.length() >= 1) {
            if(!this.forecast.hasRouteZoneConfig(false)) {
               return;
            }

            this.reloadZoneTable();
         }
      }

   }

   /**
    * Same guard chain for snow panels. It is reached through the lambda in onSnowChanged.
    */
   private void refreshSnow() {
      if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
         String configName = this.forecast.getSnowZoneConfigName();
         if(configName != null && configName.length() >= 1) {
            if(!this.forecast.hasSnowZoneConfig(false)) {
               return;
            }

            this.reloadZoneTable();
         }
      }

   }

   /**
    * Rebuilds the zone rows from the forecast, resizes the table to the new row count, then fills
    * each row. Each cell's original value is set to the fresh text, while the shown value comes
    * from the old row with the same zone name when there is one. Example: old zones A and B with
    * an unsaved edit on B, new zones A, B and C. B keeps the edit and C shows fresh text.
    */
   private void reloadZoneTable() {
      Object[][] values = this.buildZoneValues();
      CachedTableModel model = (CachedTableModel)this.zoneTable.getModel();
      // The old data is read before any rows are added or removed. Shown values are then matched
      // by zone name, so they survive a change in row order.
      Object[][] oldValues = model.getData();
      int count;
      // Only the difference in row count is added or deleted; for example, 5 shown rows and 3 new
      // zones delete 2.
      if(values.length > this.zoneTable.getRowCount()) {
         count = values.length - this.zoneTable.getRowCount();
         this.zoneTable.addRows(count);
      } else if(values.length < this.zoneTable.getRowCount()) {
         count = this.zoneTable.getRowCount() - values.length;
         this.zoneTable.deleteRows(count);
      }

      int rowCount = values.length;
      int columnCount = values[0].length;

      for(int row = 0; row < rowCount; ++row) {
         Object[] oldRow = this.findRow(oldValues, (String)values[row][0]);

         for(int column = 0; column < columnCount; ++column) {
            // The original value is always the fresh forecast text, even where an older shown
            // value is kept.
            model.setOriginalValueAt(values[row][column], row, column);
            // Zones that were already listed keep the values currently shown.
            if(oldRow != null) {
               model.setValueAt(oldRow[column], row, column);
            } else {
               model.setValueAt(values[row][column], row, column);
            }
         }
      }

      // Selects the first cell again, as buildTables does, so the zone selection sits on row 0
      // after the reload.
      this.zoneTable.changeSelection(0, 0, false, false);
   }

   /**
    * Searches column 0 from the top using DataUtil's equals. It returns the first matching row
    * array itself, or null when no row matches or rows is empty.
    */
   private Object[] findRow(Object[][] rows, String zoneName) {
      Object[] match = null;
      int count = rows.length;

      for(int index = 0; index < count; ++index) {
         String name = (String)rows[index][0];
         if(DataUtil.getInstance().equals(name, zoneName)) {
            match = rows[index];
            break;
         }
      }

      return match;
   }

   /**
    * Ignores parameters of other methods. For this method it queues a ParamAddedTask carrying the
    * parameter and the element name.
    */
   final void onParamAdded(String elementName, ModelParameter param) {
      if(this.paramType.equals(param.getMethod())) {
         SwingUtilities.invokeLater(new ParamAddedTask(this, param, elementName));
      }
   }

   /**
    * Acts only for an element listed in the lower table and a parameter of this method. The cell
    * text is the element's stored override when that override is of type VALUE, and an empty
    * string otherwise. The update is queued through scheduleCellUpdate.
    */
   final void onValueChanged(String elementName, ModelParameter param) {
      if(this.hasSubbasin(elementName) && this.paramType.equals(param.getMethod())) {
         ElementBase elementOverride = this.forecast.getElementOverride(elementName, param);
         String text = "";
         if(elementOverride != null && elementOverride.getAdjustmentType().equals(AdjustmentType.VALUE)) {
            text = elementOverride.getAdjustment().toString();
         }

         this.scheduleCellUpdate(elementName, param, text);
      }
   }

   /**
    * For an element in the lower table, finds the first zone of the category's configuration that
    * contains the element and queues a cell update with the element's zone-adjusted value. When
    * the element no longer has an override for this method, it also queues an OverrideChangedTask.
    */
   final void onOverrideChanged(String elementName, ModelParameter param) {
      if(this.hasSubbasin(elementName) && this.paramType.equals(param.getMethod())) {
         // The configuration name is chosen by category; canopy and surface keep the empty
         // default.
         String configName = "";
         if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
            configName = this.forecast.getLossZoneConfigName();
         } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
            configName = this.forecast.getTransformZoneConfigName();
         } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
            configName = this.forecast.getBaseflowZoneConfigName();
         } else if(!this.paramType.getCategory().equals(MethodCategory.CANOPY) && !this.paramType.getCategory().equals(MethodCategory.SURFACE)) {
            if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
               configName = this.forecast.getRouteZoneConfigName();
            } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
               configName = this.forecast.getSnowZoneConfigName();
            }
         }

         ZoneConfiguration zoneConfig = this.forecast.getZoneConfiguration(configName);
         BasinZone zone = null;
         // The loop stops at the first zone that contains the element. An element in several zones
         // is therefore matched to the first one in getZones order.
         Iterator iterator = zoneConfig.getZones().iterator();

         while(iterator.hasNext()) {
            BasinZone candidate = (BasinZone)iterator.next();
            if(candidate.containsElement(elementName)) {
               zone = candidate;
               break;
            }
         }

         // The zone-adjusted value is queued for the cell whatever the element's override state.
         this.scheduleCellUpdate(elementName, param, this.forecast.getAdjustedValue(elementName, zone.getName(), param).toString());
         // The method and lower-table checks repeat the entry test. The new condition is the
         // override test, which is read after the cell update was queued.
         if(!this.forecast.isOverridden(elementName, this.getParamType()) && this.paramType.equals(param.getMethod()) && this.hasSubbasin(elementName)) {
            SwingUtilities.invokeLater(new OverrideChangedTask(this, elementName));
         }
      }
   }

   /**
    * Pushes new adjusted values to the lower table after a zone's parameter changed. For every
    * element of the named zone without an override for this method, it queues the value from
    * getAdjustedValue with that zone. Overridden elements keep their shown override. Loss is
    * handled in the final else branch, and canopy and surface do nothing.
    */
   final void propagateSubbasinValues(String zoneName, ModelParameter param) {
      if(this.paramType.equals(param.getMethod())) {
         if(!this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
            String configName;
            String elementName;
            int index;
            if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
               configName = this.forecast.getTransformZoneConfigName();
               // Unlike buildSubbasinRows, this code does not filter the zone's elements.
               // scheduleCellUpdate drops any name that is not a row of the lower table.
               List names = this.forecast.getZoneConfiguration(configName).getZone(zoneName).getElements();

               for(index = 0; index < names.size(); ++index) {
                  elementName = (String)names.get(index);
                  if(!this.forecast.isOverridden(elementName, this.paramType)) {
                     this.scheduleCellUpdate(elementName, param, this.forecast.getAdjustedValue(elementName, zoneName, param).toString());
                  }
               }
            } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
               configName = this.forecast.getBaseflowZoneConfigName();
               List names = this.forecast.getZoneConfiguration(configName).getZone(zoneName).getElements();

               for(index = 0; index < names.size(); ++index) {
                  elementName = (String)names.get(index);
                  if(!this.forecast.isOverridden(elementName, this.paramType)) {
                     this.scheduleCellUpdate(elementName, param, this.forecast.getAdjustedValue(elementName, zoneName, param).toString());
                  }
               }
            } else if(!this.paramType.getCategory().equals(MethodCategory.CANOPY) && !this.paramType.getCategory().equals(MethodCategory.SURFACE)) {
               if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
                  configName = this.forecast.getRouteZoneConfigName();
                  List names = this.forecast.getZoneConfiguration(configName).getZone(zoneName).getElements();

                  for(index = 0; index < names.size(); ++index) {
                     elementName = (String)names.get(index);
                     if(!this.forecast.isOverridden(elementName, this.paramType)) {
                        this.scheduleCellUpdate(elementName, param, this.forecast.getAdjustedValue(elementName, zoneName, param).toString());
                     }
                  }
               } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
                  configName = this.forecast.getSnowZoneConfigName();

                  for(String name : this.forecast.getZoneConfiguration(configName).getZone(zoneName).getElements()) {
                     if(!this.forecast.isOverridden(name, this.paramType)) {
                        this.scheduleCellUpdate(name, param, this.forecast.getAdjustedValue(name, zoneName, param).toString());
                     }
                  }
               }
            }
         } else {
            // The loss branch follows the same rule: only elements without an override receive the
            // adjusted value.
            String configName = this.forecast.getLossZoneConfigName();
            List names = this.forecast.getZoneConfiguration(configName).getZone(zoneName).getElements();

            for(int index = 0; index < names.size(); ++index) {
               String elementName = (String)names.get(index);
               if(!this.forecast.isOverridden(elementName, this.paramType)) {
                  ParameterValue adjustedValue = this.forecast.getAdjustedValue(elementName, zoneName, param);
                  this.scheduleCellUpdate(elementName, param, adjustedValue.toString());
               }
            }
         }
      }

   }

   /**
    * Queues a ParamUpdatedTask for parameters of this method and ignores all others.
    */
   final void onParamUpdated(String elementName, ModelParameter param) {
      if(this.paramType.equals(param.getMethod())) {
         SwingUtilities.invokeLater(new ParamUpdatedTask(this, param, elementName));
      }
   }

   /**
    * Rebuilds the lower table for the zone in the upper table's selected row. Rows are added or
    * deleted to match, each cell gets the fresh text as both its original and current value, and
    * the per-row override state is applied again. When the zone yields no rows, all rows are
    * deleted and no cell is written.
    */
   final void refreshOverrideTable() {
      int selectedRow = this.zoneTable.getSelectedRow();
      // The zone name is read from column 0 of the selected zone row.
      Object[][] rows = this.buildSubbasinRows((String)((CachedTableModel)this.zoneTable.getModel()).getValueAt(selectedRow, 0));
      int rowCount = 0;
      // A null result from buildSubbasinRows counts as zero rows.
      if(rows != null && rows.length > 0) {
         rowCount = rows.length;
      }

      CachedTableModel model = (CachedTableModel)this.subbasinTable.getModel();
      // Raised before the writes below, so tableChanged returns early instead of loading or
      // clearing overrides for each rewritten checkbox.
      this.updating = true;
      if(rowCount > this.subbasinTable.getRowCount()) {
         int count = rowCount - this.subbasinTable.getRowCount();
         this.subbasinTable.addRows(count);
      } else if(rowCount < this.subbasinTable.getRowCount()) {
         int count = this.subbasinTable.getRowCount() - rowCount;
         this.subbasinTable.deleteRows(count);
      }

      if(rowCount > 0) {
         int columnCount = rows[0].length;

         for(int row = 0; row < rowCount; ++row) {
            for(int column = 0; column < columnCount; ++column) {
               // Writing the same text as both the original and the current value makes the
               // refreshed rows the model's new starting point.
               model.setOriginalValueAt(rows[row][column], row, column);
               model.setValueAt(rows[row][column], row, column);
            }
         }

         // Editability is applied again from each row's checkbox, because the rows may now belong
         // to a different zone.
         this.setOverrideEditable(this.subbasinTable);
      }

      // Lowered only after all writes. The row state tasks that setOverrideEditable queued run
      // after this, when the flag is already false.
      this.updating = false;
      this.subbasinTable.repaint();
      // Focus is returned to the zone table.
      this.zoneTable.requestFocusInWindow();
   }

   /**
    * Both checks are repeated here because propagateSubbasinValues passes unfiltered element
    * names. Only rows shown in the lower table get a queued CellUpdateTask.
    */
   private void scheduleCellUpdate(String elementName, ModelParameter param, String text) {
      if(this.paramType.equals(param.getMethod()) && this.hasSubbasin(elementName)) {
         SwingUtilities.invokeLater(new CellUpdateTask(this, param, elementName, text));
      }

   }

   /**
    * Returns the parameter's position in the forecast's list for this method, or -1 when it is
    * absent or the list is null. Matching is on method and key, not on object identity. Position i
    * maps to upper-table columns 1 + 2i and 2 + 2i and to lower-table columns 2 + 2i and 3 + 2i;
    * for i = 1 those are 3, 4 and 4, 5.
    */
   final int indexOfParam(ModelParameter param) {
      int position = -1;
      List params = this.forecast.getParameters(this.paramType);
      if(params != null) {
         for(int index = 0; index < params.size(); ++index) {
            ModelParameter candidate = (ModelParameter)params.get(index);
            if(candidate.getMethod().equals(param.getMethod()) && candidate.getKey().equals(param.getKey())) {
               position = index;
               break;
            }
         }
      }

      return position;
   }

   /**
    * Scans column 1 of the lower table with DataUtil's equals; a null or empty name returns false
    * without scanning. The answer depends on the zone currently selected, because the table holds
    * only that zone's elements.
    */
   private boolean hasSubbasin(String elementName) {
      boolean found = false;
      if(elementName != null && elementName.length() >= 1) {
         CachedTableModel model = (CachedTableModel)this.subbasinTable.getModel();

         for(int row = 0; row < model.getRowCount(); ++row) {
            String name = (String)model.getValueAt(row, 1);
            if(DataUtil.getInstance().equals(elementName, name)) {
               found = true;
               break;
            }
         }

         return found;
      } else {
         return found;
      }
   }

   /**
    * The zone name column is fixed at 200 pixels. Each value column may range from 50 to 200
    * pixels, with 110 preferred.
    */
   private void configureZoneColumns(ResultsTable table) {
      table.setFrozenColumnCount(0);
      TableColumnModel columnModel = table.getColumnModel();
      TableColumn column = columnModel.getColumn(0);
      column.setMinWidth(200);
      column.setPreferredWidth(200);
      column.setMaxWidth(200);

      for(int index = 1; index < columnModel.getColumnCount(); ++index) {
         TableColumn valueColumn = columnModel.getColumn(index);
         valueColumn.setMinWidth(50);
         valueColumn.setPreferredWidth(110);
         valueColumn.setMaxWidth(200);
      }

      // Auto-resize off, so the fixed widths hold and the horizontal scroll bar takes over.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // A single zone selection, so the lower table shows one zone at a time.
      table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }

   /**
    * The checkbox column is fixed at 50 pixels and the name column at 150. Value columns range
    * from 50 to 200 with 110 preferred, and auto-resize is off, as in the zone table.
    */
   private void configureOverrideColumns(ResultsTable table) {
      table.setFrozenColumnCount(0);
      TableColumnModel columnModel = table.getColumnModel();
      TableColumn column = columnModel.getColumn(0);
      column.setMinWidth(50);
      column.setPreferredWidth(50);
      column.setMaxWidth(50);
      column = columnModel.getColumn(1);
      column.setMinWidth(150);
      column.setPreferredWidth(150);
      column.setMaxWidth(150);

      for(int index = 2; index < columnModel.getColumnCount(); ++index) {
         TableColumn valueColumn = columnModel.getColumn(index);
         valueColumn.setMinWidth(50);
         valueColumn.setPreferredWidth(110);
         valueColumn.setMaxWidth(200);
      }

      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // A single contiguous range of rows in the override table.
      table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
   }

   /**
    * Column 0 gets a leading-aligned renderer and a text-field editor, and the loop then handles
    * the value columns two at a time. The index++ inside the body plus the loop's own ++index
    * advance by two per pass. With seven columns the passes start at 1, 3 and 5 and cover pairs
    * (1,2), (3,4) and (5,6), so the column count must be odd for the second getColumn call to stay
    * in range.
    */
   private void setZoneRenderers(ResultsTable table) {
      TableColumnModel columnModel = table.getColumnModel();
      TableColumn column = columnModel.getColumn(0);
      AlignedCellRenderer renderer = new AlignedCellRenderer();
      // Leading alignment here; trailing below, for numbers.
      renderer.setHorizontalAlignment(SwingConstants.LEADING);
      renderer.setEditableOnly(true);
      column.setCellRenderer(renderer);
      // Every header uses MultiLineListRenderer, matching the newline-separated header text.
      column.setHeaderRenderer(new MultiLineListRenderer());
      AlignedTextField nameField = new AlignedTextField();
      column.setCellEditor(new ComponentCellEditor(nameField));

      // Columns come in pairs: base value, then adjustment.
      for(int index = 1; index < columnModel.getColumnCount(); ++index) {
         column = columnModel.getColumn(index++);
         renderer = new AlignedCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.TRAILING);
         renderer.setEditableOnly(true);
         column.setCellRenderer(renderer);
         column.setHeaderRenderer(new MultiLineListRenderer());
         AlignedTextField baseField = new AlignedTextField();
         column.setCellEditor(new ComponentCellEditor(baseField));
         column = columnModel.getColumn(index);
         renderer = new AlignedCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.TRAILING);
         renderer.setEditableOnly(true);
         column.setCellRenderer(renderer);
         column.setHeaderRenderer(new MultiLineListRenderer());
         AlignedTextField adjustField = new AlignedTextField();
         column.setCellEditor(new ComponentCellEditor(adjustField));
      }

   }

   /**
    * Column 0 gets a centred checkbox renderer with a StyledCheckBox editor, and column 1 a
    * leading-aligned name renderer. From column 2 the loop takes two columns per pass as in
    * setZoneRenderers: six columns give pairs (2,3) and (4,5), so the count must be even.
    */
   private void setOverrideRenderers(ResultsTable table) {
      TableColumnModel columnModel = table.getColumnModel();
      TableColumn column = columnModel.getColumn(0);
      CheckBoxCellRenderer checkRenderer = new CheckBoxCellRenderer();
      checkRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      checkRenderer.setUseCellColor(true);
      column.setCellRenderer(checkRenderer);
      column.setHeaderRenderer(new MultiLineListRenderer());
      StyledCheckBox checkEditor = new StyledCheckBox();
      checkEditor.setHorizontalAlignment(SwingConstants.CENTER);
      column.setCellEditor(new ComponentCellEditor(checkEditor));
      column = columnModel.getColumn(1);
      AlignedCellRenderer renderer = new AlignedCellRenderer();
      renderer.setHorizontalAlignment(SwingConstants.LEADING);
      renderer.setEditableOnly(true);
      column.setCellRenderer(renderer);
      column.setHeaderRenderer(new MultiLineListRenderer());
      AlignedTextField nameField = new AlignedTextField();
      column.setCellEditor(new ComponentCellEditor(nameField));

      for(int index = 2; index < columnModel.getColumnCount(); ++index) {
         column = columnModel.getColumn(index++);
         renderer = new AlignedCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.TRAILING);
         renderer.setEditableOnly(true);
         column.setCellRenderer(renderer);
         column.setHeaderRenderer(new MultiLineListRenderer());
         AlignedTextField baseField = new AlignedTextField();
         column.setCellEditor(new ComponentCellEditor(baseField));
         column = columnModel.getColumn(index);
         renderer = new AlignedCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.TRAILING);
         renderer.setEditableOnly(true);
         column.setCellRenderer(renderer);
         column.setHeaderRenderer(new MultiLineListRenderer());
         AlignedTextField overrideField = new AlignedTextField();
         column.setCellEditor(new ComponentCellEditor(overrideField));
      }

   }

   /**
    * In a read-only forecast every column is locked. In an editable forecast the name column and
    * each base column are locked: five columns end as 0 locked, 1 locked, 2 editable, 3 locked, 4
    * editable. Rows can never be added, inserted or deleted in either case.
    */
   private void setZoneEditable(ResultsTable table) {
      if(this.forecast.isEditable()) {
         table.setCellSelectionEnabled(true);
         CachedTableModel model = (CachedTableModel)table.getModel();
         model.setColumnEditable(false, 0);

         // Only the adjustment column of each pair can be edited.
         for(int index = 1; index < model.getColumnCount(); ++index) {
            // The index++ here locks the base column and moves the index on to its adjustment
            // column.
            model.setColumnEditable(false, index++);
            model.setColumnEditable(true, index);
         }

         table.setAddRowsEnabled(false);
         table.setInsertRowsEnabled(false);
         table.setDeleteRowsEnabled(false);
      } else {
         table.setCellSelectionEnabled(true);
         CachedTableModel model = (CachedTableModel)table.getModel();

         for(int index = 0; index < model.getColumnCount(); ++index) {
            model.setColumnEditable(false, index);
         }

         table.setAddRowsEnabled(false);
         table.setInsertRowsEnabled(false);
         table.setDeleteRowsEnabled(false);
      }

   }

   /**
    * In an editable forecast the checkbox column is editable and the name column is not, and each
    * row's override state is queued from its checkbox through setRowOverrideState. A read-only
    * forecast locks every column. In both cases cell selection is on and adding, inserting and
    * deleting rows are off.
    */
   private void setOverrideEditable(ResultsTable table) {
      if(this.forecast.isEditable()) {
         table.setCellSelectionEnabled(true);
         CachedTableModel model = (CachedTableModel)table.getModel();
         model.setColumnEditable(true, 0);
         model.setColumnEditable(false, 1);

         for(int row = 0; row < model.getRowCount(); ++row) {
            // Column 0 must hold a BooleanValue for every row, as buildSubbasinRows writes.
            if(((BooleanValue)model.getValueAt(row, 0)).getValue()) {
               this.setRowOverrideState(table, row, true);
            } else {
               this.setRowOverrideState(table, row, false);
            }
         }

         table.setAddRowsEnabled(false);
         table.setInsertRowsEnabled(false);
         table.setDeleteRowsEnabled(false);
      } else {
         table.setCellSelectionEnabled(true);
         CachedTableModel model = (CachedTableModel)table.getModel();

         for(int index = 0; index < model.getColumnCount(); ++index) {
            model.setColumnEditable(false, index);
         }

         table.setAddRowsEnabled(false);
         table.setInsertRowsEnabled(false);
         table.setDeleteRowsEnabled(false);
      }

   }

   /**
    * Stops editing on both tables first, then returns true when either CachedTableModel reports a
    * modification.
    */
   public boolean hasData() {
      this.zoneTable.stopEditing(true);
      CachedTableModel zoneModel = (CachedTableModel)this.zoneTable.getModel();
      this.subbasinTable.stopEditing(true);
      CachedTableModel overrideModel = (CachedTableModel)this.subbasinTable.getModel();
      boolean modified = false;
      if(zoneModel.isModified() || overrideModel.isModified()) {
         modified = true;
      }

      return modified;
   }

   /**
    * Writes both tables back to the forecast. Each zone row's adjustment cells become zone
    * adjustments or removals, parsed by their leading character. Each lower-table row loses all
    * overrides for this method when unchecked, or gets a VALUE override per parameter when
    * checked. Parameters are taken from the forecast's list, the same list the columns were built
    * from.
    */
   public void commitEdits() {
      List params = this.forecast.getParameters(this.paramType);
      this.zoneTable.stopEditing(true);
      CachedTableModel zoneModel = (CachedTableModel)this.zoneTable.getModel();
      int zoneRowCount = zoneModel.getRowCount();

      for(int row = 0; row < zoneRowCount; ++row) {
         // Zone names come from column 0, so adjustments are stored by zone name rather than by
         // row position.
         String zoneName = (String)zoneModel.getValueAt(row, 0);

         for(int index = 0; index < params.size(); ++index) {
            // The adjustment cell of parameter i is column 1 + 2i + 1; for i = 0 that is column 2.
            String cellText = (String)zoneModel.getValueAt(row, 1 + index * 2 + 1);
            ModelParameter param = (ModelParameter)params.get(index);
            // A leading "*" means a factor, "+" or "-" an increment, anything else a value.
            if(cellText.startsWith("*")) {
               // The "*" is stripped before parsing, so "*1.5" sets a factor of 1.5. Text that
               // does not give a defined number leaves the zone's adjustment as it was.
               HecDouble factor = new HecDouble(cellText.substring(1));
               if(factor.isDefined()) {
                  this.forecast.setZoneAdjustment(zoneName, param, AdjustmentType.FACTOR, factor);
               }
            } else if(cellText.startsWith("+")) {
               // The "+" is dropped, so "+2" sets an increment of 2.
               HecDouble increment = new HecDouble(cellText.substring(1));
               if(increment.isDefined()) {
                  this.forecast.setZoneAdjustment(zoneName, param, AdjustmentType.INCREMENT, increment);
               }
            } else if(cellText.startsWith("-")) {
               // The minus sign is kept in the parsed text, so "-2" gives an increment of -2.
               HecDouble decrement = new HecDouble(cellText);
               if(decrement.isDefined()) {
                  this.forecast.setZoneAdjustment(zoneName, param, AdjustmentType.INCREMENT, decrement);
               }
            } else if(cellText.length() > 0) {
               // Any other non-empty text, such as "4", replaces the zone's value with that
               // number.
               HecDouble value = new HecDouble(cellText);
               if(value.isDefined()) {
                  this.forecast.setZoneAdjustment(zoneName, param, AdjustmentType.VALUE, value);
               }
            } else {
               // An empty cell removes the zone's adjustment for this parameter.
               this.forecast.removeZoneAdjustment(zoneName, param);
            }
         }
      }

      this.subbasinTable.stopEditing(true);
      CachedTableModel overrideModel = (CachedTableModel)this.subbasinTable.getModel();
      int overrideRowCount = overrideModel.getRowCount();

      for(int row = 0; row < overrideRowCount; ++row) {
         BooleanValue enabled = (BooleanValue)overrideModel.getValueAt(row, 0);
         String elementName = (String)overrideModel.getValueAt(row, 1);
         // An unchecked row clears all of the element's overrides for this method, whatever its
         // cells show.
         if(!enabled.getValue()) {
            this.forecast.clearOverrides(elementName, this.paramType);
         } else {
            for(int index = 0; index < params.size(); ++index) {
               // The override cell of parameter i is column 2 + 2i + 1, and its base cell is the
               // column just before it.
               String cellText = (String)overrideModel.getValueAt(row, 2 + index * 2 + 1);
               ModelParameter param = (ModelParameter)params.get(index);
               HecDouble amount = null;

               try {
                  // Double.parseDouble serves only as a format check: text it rejects, such as an
                  // empty cell, goes to the catch and falls back to the base cell's text. Text
                  // that parses but gives an undefined HecDouble falls back the same way. An
                  // override cell of "abc" next to a base of "12" therefore stores 12.
                  Double.parseDouble(cellText);
                  amount = new HecDouble(cellText);
                  if(!amount.isDefined()) {
                     String baseText = (String)overrideModel.getValueAt(row, 2 + index * 2);
                     amount = new HecDouble(baseText);
                  }
               } catch (NumberFormatException exception) {
                  String baseText = (String)overrideModel.getValueAt(row, 2 + index * 2);
                  amount = new HecDouble(baseText);
               } finally {
                  // The override is written in finally, so it is stored whichever of the paths
                  // above chose the amount.
                  this.forecast.setElementOverride(elementName, param, AdjustmentType.VALUE, amount);
               }
            }
         }
      }

   }

   /**
    * Runs when a row's checkbox is ticked. For each parameter it stores the override cell's text
    * as a VALUE override at once, or, when that cell is empty or undefined, the element's own
    * parameter value from its method object. The row is then switched to the overridden state. Row
    * indices outside the lower table are ignored.
    */
   private void loadRowDefaults(int row) {
      if(row >= 0 && row < this.subbasinTable.getRowCount()) {
         CachedTableModel model = (CachedTableModel)this.subbasinTable.getModel();
         String elementName = (String)model.getValueAt(row, 1);
         // The element is looked up once by the name in column 1 and cast per category below.
         BasinElement2 element = this.forecast.getElement(elementName);
         List params = this.forecast.getParameters(this.paramType);

         for(int index = 0; index < params.size(); ++index) {
            String cellText = (String)model.getValueAt(row, 2 + index * 2 + 1);
            HecDouble amount = null;
            ModelParameter param = (ModelParameter)params.get(index);
            // amount is created only for non-empty text. The short-circuit order of the following
            // test keeps it from being read while it is still null.
            if(cellText != null && cellText.length() > 0) {
               amount = new HecDouble(cellText);
            }

            // An empty or undefined cell falls back to the element's own parameter value.
            if(cellText == null || cellText.length() < 1 || !amount.isDefined()) {
               ParameterValue defaultValue = null;
               if(this.paramType.getCategory().equals(MethodCategory.LOSS_RATE)) {
                  // Loss, transform and surface look up the value with param cast to Parameter;
                  // baseflow, canopy and snow pass it as a ModelParameter.
                  defaultValue = ((Subbasin)element).getLossRate().getParameterValue((Parameter)param);
               } else if(this.paramType.getCategory().equals(MethodCategory.TRANSFORM)) {
                  defaultValue = ((Subbasin)element).getTransform().getParameterValue((Parameter)param);
               } else if(this.paramType.getCategory().equals(MethodCategory.BASEFLOW)) {
                  defaultValue = ((Subbasin)element).getBaseflow().getParameterValue(param);
               } else if(this.paramType.getCategory().equals(MethodCategory.CANOPY)) {
                  defaultValue = ((Subbasin)element).getCanopy().getParameterValue(param);
               } else if(this.paramType.getCategory().equals(MethodCategory.SURFACE)) {
                  defaultValue = ((Subbasin)element).getSurface().getParameterValue((Parameter)param);
               } else if(this.paramType.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
                  // Routing reads the reach's computed value from getComputedValue rather than a
                  // stored parameter value.
                  defaultValue = ((BasinModel)element).getRoute().getComputedValue((Parameter)param);
               } else if(this.paramType.getCategory().equals(MethodCategory.SNOW)) {
                  defaultValue = ((Subbasin)element).getSnow().getParameterValue(param);
               }

               if(defaultValue != null) {
                  cellText = defaultValue.toString();
                  amount = new HecDouble(cellText);
               }
            }

            // The override reaches the forecast here, before commitEdits, so ticking a box changes
            // the forecast immediately.
            this.forecast.setElementOverride(elementName, param, AdjustmentType.VALUE, amount);
         }

         // The row's edit state changes later, through the queued RowOverrideStateTask.
         this.setRowOverrideState(this.subbasinTable, row, true);
      }

   }

   /**
    * Runs when a row's checkbox is cleared. It removes all of the element's overrides for this
    * method from the forecast at once and queues the row's non-overridden state; out-of-range rows
    * are ignored.
    */
   private void clearOverride(int row) {
      if(row >= 0 && row < this.subbasinTable.getRowCount()) {
         CachedTableModel model = (CachedTableModel)this.subbasinTable.getModel();
         String elementName = (String)model.getValueAt(row, 1);
         this.forecast.clearOverrides(elementName, this.paramType);
         this.setRowOverrideState(this.subbasinTable, row, false);
      }

   }

   /** The selected element rows follow their override checkbox (see SubbasinSelectionListener). */
   final void onSubbasinSelected() {
      // A read-only forecast leaves every row state unchanged.
      if(!this.forecast.isEditable()) {
         return;
      }
      CachedTableModel model = (CachedTableModel)this.subbasinTable.getModel();
      for(int row : this.subbasinTable.getSelectedRows()) {
         // Each selected index is checked against the model's row count before its checkbox is
         // read.
         if(row < model.getRowCount()) {
            this.setRowOverrideState(this.subbasinTable, row, ((BooleanValue)model.getValueAt(row, 0)).getValue());
         }
      }
   }

   /**
    * The state change is queued with invokeLater. It runs after the current event is handled and
    * after any later lines of the caller.
    */
   private void setRowOverrideState(ResultsTable table, int row, boolean enabled) {
      SwingUtilities.invokeLater(new RowOverrideStateTask(this, table, row, enabled));
   }

   /**
    * This panel registers as a model listener only on the lower table, in buildTables. Event type
    * 0 is TableModelEvent.UPDATE; insertions and deletions are ignored, and so are updates while
    * updating is set. A change in column 0 is the only one acted on: the row's new checkbox value
    * chooses between loadRowDefaults and clearOverride.
    */
   @Override
   public void tableChanged(TableModelEvent event) {
      if(event.getType() == 0) {
         if(this.updating) {
            return;
         }

         // Whole-row updates report TableModelEvent.ALL_COLUMNS, which is -1, so they do not match
         // column 0 and are skipped.
         int column = event.getColumn();
         if(column == 0) {
            // Only the event's first row is handled, so a single update spanning several rows
            // affects just that row.
            int row = event.getFirstRow();
            BooleanValue enabled = (BooleanValue)((CachedTableModel)this.subbasinTable.getModel()).getValueAt(row, column);
            if(enabled.getValue()) {
               this.loadRowDefaults(row);
            } else {
               this.clearOverride(row);
            }
         }
      }

   }

   /**
    * Handles selection changes in the zone table. It ignores events while the selection is still
    * adjusting, and once the selection settles it rebuilds the lower table for the selected zone.
    */
   @Override
   public void valueChanged(ListSelectionEvent event) {
      if(!event.getValueIsAdjusting()) {
         this.refreshOverrideTable();
      }
   }
}
