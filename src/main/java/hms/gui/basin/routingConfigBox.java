/*
 * A Swing form for one basin model. It shows the name and description, the unit system, five
 * yes/no options and a terrain choice, and writes them back to the model on apply. The constructor
 * acquires the model from its proxy, attaches three watchers and builds the controls from the
 * model's values. Each update method either sets its control at once or, when deferred, queues the
 * work with invokeLater; most deferred tasks skip themselves once dispose has set disposed.
 * Choosing a different terrain can first ask for confirmation and then clear the basin's elements,
 * terrain layers and coordinate system.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.geo.BasinFileLocator;
import hms.geo.MathUtil;
import hms.geo.NamedProject;
import hms.gui.CoordSystemDialog;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementGroup;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class routingConfigBox extends BasePanel implements ActionListener {
   static Logger logger = Logger.getLogger(routingConfigBox.class.getName());

// attributes
   BasinModel2 basin;
   /**
    * Proxy the model was acquired from; dispose releases the model through it.
    */
   private BasinModel3 basinProxy;
   /**
    * Value label holding the basin name; its text also titles the description dialog.
    */
   JLabel nameLabel;
   ValueField descriptionField;
   private JButton descriptionButton;
   ComboBox<String> unitSystemCombo;
   ComboBox<String> sedimentCombo;
   ComboBox<String> localFlowCombo;
   private ComboBox<String> unregulatedCombo;
   ComboBox<String> flowRatioCombo;
   ComboBox<String> missingDataCombo;
   ComboBox<String> terrainCombo;
   /**
    * Watches the basin. apply detaches it before writing and attaches a new one afterwards;
    * dispose detaches it for good.
    */
   private BasinWatcher3 basinWatcher;
   /**
    * Watches the basin's spatial properties. apply recreates it only when those properties are
    * non-null, so it can stay null.
    */
   private TerrainWatcher terrainWatcher;
   /**
    * Watches the project data registry's task manager. Only dispose detaches it; apply leaves it
    * in place.
    */
   private TerrainStoreWatcher dataWatcher;

// constructors
   public routingConfigBox(BasinModel3 model) {
      // The model must be acquired first, because the watchers and buildUi all read basin.
      basinProxy = model;
      basin = model.acquireModel();
      basinWatcher = new BasinWatcher3(this, basin, this);
      terrainWatcher = new TerrainWatcher(this, basin.getSpatialProperties(), this);
      dataWatcher = new TerrainStoreWatcher(this, ProjectDataRegistry.getTaskManager(), this);

      buildUi();
   }

// implementation
   @Override
   public boolean needsSave(NodeType nodeType) {
      // Only the BASIN node type can need a save. The method returns true when any of the eight
      // editable controls reports itself modified.
      boolean needSave = false;
      if (nodeType.equals(NodeType.BASIN)) {
         if (descriptionField.isModified()
             || sedimentCombo.isModified()
             || flowRatioCombo.isModified()
             || localFlowCombo.isModified()
             || missingDataCombo.isModified()
             || unitSystemCombo.isModified()
             || unregulatedCombo.isModified()
             || terrainCombo.isModified()
             ) {
            needSave = true;
         }
      }
      return needSave;
   }

   /**
    * Each watcher is nulled after it is detached, so a null check skips it later. basin is nulled
    * too, so methods that dereference basin must not be called after dispose.
    */
   @Override
   public void dispose() {

      if (dataWatcher != null) {
         dataWatcher.detach();
         dataWatcher = null;
      }

      if (basinWatcher != null) {
         basinWatcher.detach();
         basinWatcher = null;
      }

      if (terrainWatcher != null) {
         terrainWatcher.detach();
         terrainWatcher = null;
      }

      // The proxy acquired in the constructor is released, even after its project was closed.
      basinProxy.releaseModel();
      this.basin = null;
      // Deferred tasks check this flag, so updates queued before dispose become no-ops when they
      // run.
      disposed = true;
   }

   public String getBasinName() {
      return this.basin.name();
   }

   /**
    * Selection and original value are set together on the event thread, and only if the panel is
    * still live when the task runs.
    */
   public void setTerrainLater(String terrainName) {
      SwingUtilities.invokeLater(() -> {
         if (!disposed) {
            terrainCombo.setSelectedItem(terrainName);
            terrainCombo.setOriginalValue(terrainName);
         }
      });
   }


   /**
    * The description update runs on the Swing event thread inside a LabelUpdateTask.
    */
   public void setDescriptionLater(String newDescription) {
      SwingUtilities.invokeLater(new LabelUpdateTask(this, newDescription));
   }
   /**
    * Builds the terrain choices from the task manager's items. Only items whose hasTerrainFile is
    * true contribute their names; these are sorted with the collator, and the None label is then
    * inserted at index 0 so it stays first whatever the sort gives. For example, A and B with
    * files and C without give [None, A, B]. Every item must be a MathUtil, or the cast throws.
    */
   protected void loadTerrainOptions() {
      try {
         List terrainList = ProjectDataRegistry.getTaskManager().getItems();
         Vector terrainOptions = new Vector();
         Iterator i = terrainList.iterator();
         while (i.hasNext()) {
            MathUtil terrain = (MathUtil) i.next();
            if (terrain.hasTerrainFile()) {
               terrainOptions.add(terrain.getName());
            }
         }
         Collections.sort(terrainOptions, DataUtil.getCollator());
         terrainOptions.add(0, Messages.getText("Basin_Terrain_None"));
         // A DefaultComboBoxModel built from a non-empty vector selects its first element, so
         // after a reload None is selected.
         terrainCombo.setModel(new DefaultComboBoxModel(terrainOptions));
         // The terrain combo's enabled state depends on the selected item, so it is recomputed
         // once the model is replaced.
         this.updateEnabledState(true);
      }
      catch (NullPointerException ne) {
         // A NullPointerException anywhere in the build is logged at SEVERE, and the steps after
         // the failing one are skipped.
         logger.log(Level.SEVERE, ne, ne::getMessage);
      }
   }

   /**
    * Queues a BasinTerrainRefresher to run on the Swing event thread.
    */
   protected void refreshLater() {
      SwingUtilities.invokeLater(new BasinTerrainRefresher(this));
   }

   /**
    * Reads the terrain name stored in the basin's spatial properties, selects it and records it as
    * the original value. If the combo does not end up showing that name, for example "X" when the
    * list is [None, A], both fall back to None. immediate=true acts on the calling thread.
    * Otherwise the name is read now and the combo changes are queued for the event thread.
    */
   public void updateTerrainSelection(boolean immediate) {
      if (immediate) {
         String newTerrain = this.basin.getSpatialProperties().getTerrain();
         // A null or empty stored terrain is treated as none.
         if (newTerrain != null && newTerrain.length() > 0) {
            terrainCombo.setSelectedItem(newTerrain);
            terrainCombo.setOriginalValue(newTerrain);
            // Falls back to None when the stored terrain did not end up selected, as in the
            // deferred branch.
            if (!newTerrain.equals(String.valueOf(terrainCombo.getSelectedItem()))) {
              terrainCombo.setSelectedItem(Messages.getText("Basin_Terrain_None"));
              terrainCombo.setOriginalValue(Messages.getText("Basin_Terrain_None"));
              }
         }
         else {
            terrainCombo.setSelectedItem(Messages.getText("Basin_Terrain_None"));
            terrainCombo.setOriginalValue(Messages.getText("Basin_Terrain_None"));
         }
         // The terrain combo is enabled only while None is selected, so this must follow the
         // selection change.
         this.updateEnabledState(true);
      }
      else {
         // Captured before queuing, so the task applies the value read at call time even if the
         // basin changes before it runs.
         final String thisTerrain = this.basin.getSpatialProperties().getTerrain();
         SwingUtilities.invokeLater(() -> {
            if (disposed) {
               return;
            }
            if (thisTerrain != null && thisTerrain.length() > 0) {
               terrainCombo.setSelectedItem(thisTerrain);
               terrainCombo.setOriginalValue(thisTerrain);
               if (!thisTerrain.equals(String.valueOf(terrainCombo.getSelectedItem()))) {
                 terrainCombo.setSelectedItem(Messages.getText("Basin_Terrain_None"));
                 terrainCombo.setOriginalValue(Messages.getText("Basin_Terrain_None"));
               }
            }
            else {
               terrainCombo.setSelectedItem(Messages.getText("Basin_Terrain_None"));
               terrainCombo.setOriginalValue(Messages.getText("Basin_Terrain_None"));
            }
            updateEnabledState(true);
         });
      }
   }

   /**
    * Refreshes every control from basin using the deferred variants. The queued tasks therefore
    * run on the event thread in this order: description, terrain, then the six option combos.
    */
   @Override
   public void reload() {
// description
      this.setDescriptionLater(basin.description());

// terrain
      this.updateTerrainSelection(false);

// other updates
      this.updateLocalFlow(false);
      this.updateUnregulated(false);
      this.updateFlowRatio(false);
      this.updateMissingData(false);
      this.updateSediment(false);
      this.updateUnits(false);
   }

   /**
    * Copies all controls into basin. Both basin-side watchers are detached before the first setter
    * and recreated after the terrain step; dataWatcher stays attached throughout. Every path
    * returns true, including a declined terrain change, which still keeps the other settings
    * written.
    */
   @Override
   public boolean apply() {

      if (basinWatcher != null) {
         basinWatcher.detach();
         basinWatcher = null;
      }

      if (terrainWatcher != null) {
         terrainWatcher.detach();
         terrainWatcher = null;
      }

      // copy inputs
      basin.setDescription(this.descriptionField.getText());

      // The unit system is stored as a code: 1 when the English label is selected, 2 for any other
      // selection.
      if (((String) this.unitSystemCombo.getSelectedItem()).compareTo(Messages.getText("Basin_English")) == 0) {
         this.basin.setUnitSystem(1);
      } else {
         this.basin.setUnitSystem(2);
      }

      // Each yes/no combo maps the Yes label to true and any other selection to false.
      if (((String) this.sedimentCombo.getSelectedItem()).compareTo(Messages.getText("Basin_Yes")) == 0) {
         this.basin.setSedimentRoutingEnabled(true);
      } else {
         this.basin.setSedimentRoutingEnabled(false);
      }

      if (((String) this.missingDataCombo.getSelectedItem()).compareTo(Messages.getText("Basin_Yes")) == 0) {
         this.basin.setMissingFlowToZero(true);
      } else {
         this.basin.setMissingFlowToZero(false);
      }

      if (((String) this.localFlowCombo.getSelectedItem()).compareTo(Messages.getText("Basin_Yes")) == 0) {
         basin.setComputeLocalFlowAtJunctions(true);
      }
      else {
         basin.setComputeLocalFlowAtJunctions(false);
      }

      if (((String) this.unregulatedCombo.getSelectedItem()).compareTo(Messages.getText("Basin_Yes")) == 0) {
         basin.setUnregulatedOutputRequired(true);
      }
      else {
         basin.setUnregulatedOutputRequired(false);
      }

      if (((String) this.flowRatioCombo.getSelectedItem()).compareTo(Messages.getText("Basin_Yes")) == 0) {
         this.basin.setFlowRatioEnabled(true);
      } else {
         this.basin.setFlowRatioEnabled(false);
      }

      // Runs after every other setting is on the basin and may block on a modal dialog.
      confirmTerrainChange();

      basinWatcher = new BasinWatcher3(this, basin, this);
      BasinExtent basinExtent = this.basin.getSpatialProperties();
      if (basinExtent != null) {
    	  // Left null when the basin has no spatial properties; dispose and the next apply
    	  // tolerate that.
    	  terrainWatcher = new TerrainWatcher(this, basinExtent, this);
      }
         
      return true;
   }

   /**
    * Compares the stored terrain with the combo's selection. Confirmation is asked only when a
    * non-empty stored terrain would change to a different name that is not None. Declining reverts
    * the combo and returns with the basin untouched. Accepting clears terrain-based state before
    * the coordinate-system step.
    */
   private void confirmTerrainChange() {
      BasinExtent basinExtent = basin.getSpatialProperties();
      if (basinExtent == null) {
        return;
      }
      String oldTerrain = basinExtent.getTerrain();
      // String.valueOf turns a null selection into the text "null" instead of throwing.
      String newTerrain = String.valueOf(terrainCombo.getSelectedItem());
      // Examples: "A" to "B" asks. "A" to None, or "A" kept as "A", asks nothing and clears
      // nothing. null or "" to "B" skips the dialog but still reaches the coordinate-system step
      // below.
      if (!newTerrain.equals(oldTerrain) && !newTerrain.equals(Messages.getText("Basin_Terrain_None")) && oldTerrain != null && !oldTerrain.isEmpty()) {
         String warning = Messages.getText("Basin_Terrain_Change_Warning");
         String title = Messages.getText("Basin_Terrain_Change_Title");
         // Closing the dialog returns CLOSED_OPTION, which is handled like No. The fixed-width
         // HTML paragraph makes the warning text wrap.
         int result = JOptionPane.showConfirmDialog(Hms.hmsFrame(),
                 "<html><body><p style='width: 200px;'>" + warning + "</p></body></html>",
                 title, JOptionPane.YES_NO_OPTION);
         if (result != JOptionPane.YES_OPTION) {
            // The revert is queued on the event thread and restores the selection and the original
            // value together, so they agree again.
            SwingUtilities.invokeLater(() -> {
              terrainCombo.setSelectedItem(oldTerrain);
              terrainCombo.setOriginalValue(oldTerrain);
            });
            return;
         }

         Hms.hmsFrame().getMapPanel().reset();
         
         
         BasinLayers layers = basin.getMapLayers();
         // Removes every map layer flagged as terrain-based.
         layers.getLayers().stream().filter(ElementGroup::isTerrainBased).forEach(layers::removeLayer);
         // Each element becomes a NamedProject built from its name and element type, and the whole
         // list is passed to deleteElementsFromTables in one call.
         ArrayList list = new ArrayList();
         basin.getElements().forEach((el) -> list.add(NamedProject.of(el.getName(), el.getElementType())));
         BasinFileLocator.deleteElementsFromTables(basin, list);
         basin.updateElementStates(basin.getElements());
         basin.getMapProperties().clear();
         // The coordinate system is set to null before the resolve step below runs.
         basin.getSpatialProperties().setCoordinateSystem(null);
      }
      
      // Runs for any selection other than None, including an unchanged terrain. The new name goes
      // only into the TerrainCoordCallback; this method never stores it on the extent itself.
      if (!newTerrain.equals(Messages.getText("Basin_Terrain_None"))) {
        Optional callback = Optional.of(new TerrainCoordCallback(this, newTerrain));
        // The CRS comes from the task manager's terrain entry of that name. The basin proxy is
        // looked up by name in the project, not taken from basinProxy.
        String terrainCrs = ProjectDataRegistry.getTaskManager().findTerrain(newTerrain).getCrs();
        CoordSystemDialog.resolveCoordSys(ProjectDataRegistry.getProject().getBasinProxy(basin.name()), terrainCrs, callback);
      }
   }

// user interface
   public void buildUi() {
// basin name
      JLabel nameLabel = new JLabel(Messages.getText("Basin_Name_L"));
      // buildUi creates each control, fills it from basin through the immediate update methods and
      // then lays all of them out. It needs basin set and runs once from the constructor.
      nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      nameLabel.setToolTipText(Messages.getText("Basin_Name_TT"));
      Font font = this.getFont();
      // Bold variant of the panel's own font, shared by the caption and the value label.
      Font font2 = new Font(font.getName(), Font.BOLD, font.getSize());
      nameLabel.setFont(font2);

      // The field receives the value label; the nameLabel declared above is a local caption that
      // shadows the field name.
      this.nameLabel = new JLabel(this.basin.name());
      this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
      this.nameLabel.setFont(font2);

// basin description
      JLabel descriptionLabel = new JLabel(Messages.getText("Basin_Desc_L"));
      descriptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      descriptionLabel.setToolTipText(Messages.getText("Basin_Desc_TT"));

      // A null or empty description starts the field with an empty string.
      if (this.basin.description() != null && this.basin.description().length() > 0) {
         this.descriptionField = new ValueField(this.basin.description(), DataFormats.fullBlock.getSize());
      } else {
         this.descriptionField = new ValueField("", DataFormats.fullBlock.getSize());
      }

      this.descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
      // The button is made square, with each side equal to the description field's height for
      // maximum, minimum and preferred size, so it matches the field on the same row.
      int max = (int) this.descriptionField.getMaximumSize().getHeight();
      int mini = (int) this.descriptionField.getMinimumSize().getHeight();
      int pref = (int) this.descriptionField.getPreferredSize().getHeight();
      this.descriptionButton.setMaximumSize(new Dimension(max, max));
      this.descriptionButton.setMinimumSize(new Dimension(mini, mini));
      this.descriptionButton.setPreferredSize(new Dimension(pref, pref));
      int dim = (int) this.descriptionField.getSize().getHeight();
      this.descriptionButton.setSize(dim, dim);
      this.descriptionButton.setToolTipText(Messages.getText("Basin_Desc_Button_TT"));
      // actionPerformed dispatches on this command to open the description dialog.
      this.descriptionButton.setActionCommand("description");
      this.descriptionButton.addActionListener(this);

// units
      JLabel unitLabel = new JLabel(Messages.getText("Basin_Units_L"));
      unitLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      unitLabel.setToolTipText(Messages.getText("Basin_Units_TT"));
      Vector unitVector = new Vector();
      unitVector.add(Messages.getText("Basin_English"));
      unitVector.add(Messages.getText("Basin_Metric"));
      // Sorted with the collator, so the order of English and Metric depends on the localized
      // texts.
      Collections.sort(unitVector, DataUtil.getCollator());
      this.unitSystemCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      this.unitSystemCombo.setModel(new DefaultComboBoxModel(unitVector));
      // Called after setModel, so the stored unit can be selected from the loaded items.
      this.updateUnits(true);

      // The same Yes/No vector is passed to all five yes/no combo models.
      Vector routingVector = new Vector();
      routingVector.add(Messages.getText("Basin_Yes"));
      routingVector.add(Messages.getText("Basin_No"));

// sediment
      JLabel sedimentLabel = new JLabel(Messages.getText("Basin_Sediment_L"));
      sedimentLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      sedimentLabel.setToolTipText(Messages.getText("Basin_Sediment_TT"));
      this.sedimentCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      this.sedimentCombo.setModel(new DefaultComboBoxModel(routingVector));
      this.updateSediment(true);
      // The listener is added after the initial updateSediment, so the first fill raises no
      // enable_sediment action.
      this.sedimentCombo.setActionCommand("enable_sediment");
      this.sedimentCombo.addActionListener(this);

// missing flow
      JLabel missingLabel = new JLabel(Messages.getText("Basin_Missing_L"));
      missingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      missingLabel.setToolTipText(Messages.getText("Basin_Missing_TT"));
      this.missingDataCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      this.missingDataCombo.setModel(new DefaultComboBoxModel(routingVector));
      this.updateMissingData(true);

// local flow at junctions
      JLabel addJunctionFlowsLabel = new JLabel(Messages.getText("Basin_LocalFlow_L"));
      addJunctionFlowsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      addJunctionFlowsLabel.setToolTipText(Messages.getText("Basin_LocalFlow_TT"));
      this.localFlowCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      this.localFlowCombo.setModel(new DefaultComboBoxModel(routingVector));
      this.updateLocalFlow(true);

// save unregulated outputs
      JLabel unregulatedLabel = new JLabel(Messages.getText("Basin_UnregulatedOutputs_L"));
      unregulatedLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      unregulatedLabel.setToolTipText(Messages.getText("Basin_UnregulatedOutputs_TT"));
      this.unregulatedCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      this.unregulatedCombo.setModel(new DefaultComboBoxModel(routingVector));
      this.updateUnregulated(true);

// flow ratio
      JLabel flowRatioLabel = new JLabel(Messages.getText("Basin_FlowRatio_L"));
      flowRatioLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      flowRatioLabel.setToolTipText(Messages.getText("Basin_FlowRatio_TT"));
      this.flowRatioCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      this.flowRatioCombo.setModel(new DefaultComboBoxModel(routingVector));
      this.updateFlowRatio(true);

// terrain files
      FormLabel terrainLabel = new FormLabel(Messages.getText("Basin_Terrain_L"), false);
      terrainLabel.setToolTipText(Messages.getText("Basin_Terrain_TT"));
      this.terrainCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      // Options are loaded before the selection, because updateTerrainSelection falls back to None
      // when the stored name is not among them.
      this.loadTerrainOptions();
      this.updateTerrainSelection(true);

// layout 9 rows, 3 columns
      TableLayout layout = new TableLayout(9, 3);
      // Column 0 holds right-aligned captions, column 1 the controls, which fill and take all the
      // extra width (weight 1), and column 2 left-aligned buttons.
      layout.setColumnFraction(0, 0.75d);
      layout.setColumnFraction(1, 0.5d);
      layout.setColumnFraction(2, 1.0d);
      layout.setColumnAlignment(0, TableLayout.ALIGN_RIGHT);
      layout.setColumnAlignment(1, TableLayout.ALIGN_FILL);
      layout.setColumnAlignment(2, TableLayout.ALIGN_LEFT);

      layout.setRowAlignment(0, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(1, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(2, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(3, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(4, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(5, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(6, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(7, TableLayout.ALIGN_CENTER);
      layout.setRowAlignment(8, TableLayout.ALIGN_CENTER);

      layout.setInsets(12, 4, 4, 4);
      layout.setColumnGap(2);
      layout.setRowGap(4);

      layout.setCellAlignment(0, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(1, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(2, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(3, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(4, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(5, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(6, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(7, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellAlignment(8, 0, TableLayout.ALIGN_DEFAULT);
      layout.setCellVerticalAlignment(0, 0, TableLayout.ALIGN_DEFAULT);

      layout.setColumnWeight(0, 0.0d);
      layout.setColumnWeight(1, 1.0d);
      layout.setColumnWeight(2, 0.0d);

      this.setLayout(layout);

      // Cells fill in add order, three per row. Rows without a real button get a
      // createHiddenButton component so the nine rows stay aligned.
      this.add(nameLabel);
      this.add(this.nameLabel);
      this.add(createHiddenButton());

      this.add(descriptionLabel);
      this.add(this.descriptionField);
      this.add(this.descriptionButton);

      this.add(unitLabel);
      this.add(this.unitSystemCombo);
      this.add(createHiddenButton());

      this.add(sedimentLabel);
      this.add(this.sedimentCombo);
      this.add(createHiddenButton());

      this.add(missingLabel);
      this.add(this.missingDataCombo);
      this.add(createHiddenButton());

      this.add(addJunctionFlowsLabel);
      this.add(this.localFlowCombo);
      this.add(createHiddenButton());

      this.add(unregulatedLabel);
      this.add(this.unregulatedCombo);
      this.add(createHiddenButton());

      this.add(flowRatioLabel);
      this.add(this.flowRatioCombo);
      this.add(createHiddenButton());

      this.add(terrainLabel);
      this.add(this.terrainCombo);
      this.add(createHiddenButton());

      updateEnabledState(true);
   }

   /**
    * savePermitted is read on the calling thread in both modes. When saving is permitted, every
    * control is enabled except the terrain combo, which is enabled only while None is selected.
    * When it is not, every control is disabled. terrainCombo is null-checked, but a non-null combo
    * needs a non-null selection for the String cast and equals.
    */
   public void updateEnabledState(boolean immediate) {
      boolean allowed = this.basin.savePermitted();
      if (immediate) {
         if (allowed) {       
            this.unitSystemCombo.setEnabled(true);
            this.sedimentCombo.setEnabled(true);
            this.missingDataCombo.setEnabled(true);
            this.flowRatioCombo.setEnabled(true);
            this.unregulatedCombo.setEnabled(true);
            this.localFlowCombo.setEnabled(true);

            if (terrainCombo != null) {
              if (((String) terrainCombo.getSelectedItem()).equals(Messages.getText("Basin_Terrain_None"))) {
                terrainCombo.setEnabled(true);
              }
              else {
                terrainCombo.setEnabled(false);
              }
            }

            this.descriptionField.setEnabled(true);
            this.descriptionButton.setEnabled(true);            
         }
         else {
            this.unitSystemCombo.setEnabled(false);
            this.sedimentCombo.setEnabled(false);
            this.missingDataCombo.setEnabled(false);
            this.flowRatioCombo.setEnabled(false);
            this.unregulatedCombo.setEnabled(false);
            this.localFlowCombo.setEnabled(false);
            if (terrainCombo != null) {
              terrainCombo.setEnabled(false);
            }
            this.descriptionField.setEnabled(false);
            this.descriptionButton.setEnabled(false);
         }

      }
      else {
        // Applies the same rules on the event thread, using the permission value read before
        // queuing.
        SwingUtilities.invokeLater(() -> {
        if (allowed) {
            unitSystemCombo.setEnabled(true);
            sedimentCombo.setEnabled(true);
            missingDataCombo.setEnabled(true);
            flowRatioCombo.setEnabled(true);
            unregulatedCombo.setEnabled(true);
            localFlowCombo.setEnabled(true);

            if (terrainCombo != null) {
              if (((String) terrainCombo.getSelectedItem()).equals(Messages.getText("Basin_Terrain_None"))) {
                terrainCombo.setEnabled(true);
              }
              else {
                terrainCombo.setEnabled(false);
              }
            }

            descriptionField.setEnabled(true);
            descriptionButton.setEnabled(true);
          }
          else {
            unitSystemCombo.setEnabled(false);
            sedimentCombo.setEnabled(false);
            missingDataCombo.setEnabled(false);
            flowRatioCombo.setEnabled(false);
            unregulatedCombo.setEnabled(false);
            localFlowCombo.setEnabled(false);
            if (terrainCombo != null) {
              terrainCombo.setEnabled(false);
            }
            descriptionField.setEnabled(false);
            descriptionButton.setEnabled(false);
          }

        });
      }
   }

   /**
    * Immediate mode selects Yes or No from the basin flag and records it as the original value.
    * Deferred mode queues the immediate path, so the flag is read when the task runs, not when
    * this method is called.
    */
   final void updateLocalFlow(boolean immediate) {
     if (immediate) {
        if (basin.isComputeLocalFlowAtJunctions()) {
          localFlowCombo.setSelectedItem(Messages.getText("Basin_Yes"));
          localFlowCombo.setOriginalValue(Messages.getText("Basin_Yes"));
        }
        else {
          localFlowCombo.setSelectedItem(Messages.getText("Basin_No"));
          localFlowCombo.setOriginalValue(Messages.getText("Basin_No"));
        }
      }
      else {
       final boolean isEnabled = basin.isComputeLocalFlowAtJunctions();
       SwingUtilities.invokeLater(() -> { if (!disposed) updateLocalFlow(true); });
      }
   }

   /**
    * Unlike updateLocalFlow, the deferred branch captures the flag at call time and applies that
    * value later.
    */
   private void updateUnregulated(boolean immediate) {
     if (immediate) {
        if (basin.isUnregulatedOutputRequired()) {
          unregulatedCombo.setSelectedItem(Messages.getText("Basin_Yes"));
          unregulatedCombo.setOriginalValue(Messages.getText("Basin_Yes"));
        }
        else {
          unregulatedCombo.setSelectedItem(Messages.getText("Basin_No"));
          unregulatedCombo.setOriginalValue(Messages.getText("Basin_No"));
        }
      }
      else {
       final boolean isEnabled = basin.isUnregulatedOutputRequired();
       SwingUtilities.invokeLater(() -> {
            if (disposed) {
              return;
            }
            if (isEnabled) {
              unregulatedCombo.setSelectedItem(Messages.getText("Basin_Yes"));
              unregulatedCombo.setOriginalValue(Messages.getText("Basin_Yes"));
           }
           else {
             unregulatedCombo.setSelectedItem(Messages.getText("Basin_No"));
             unregulatedCombo.setOriginalValue(Messages.getText("Basin_No"));
           }
       });
      }
   }

   /**
    * Deferred mode re-runs the immediate path on the event thread and reads the flag only then.
    */
   final void updateFlowRatio(boolean immediate) {
     if (immediate) {
        if (basin.isFlowRatioEnabled()) {
          flowRatioCombo.setSelectedItem(Messages.getText("Basin_Yes"));
          flowRatioCombo.setOriginalValue(Messages.getText("Basin_Yes"));
        }
        else {
          flowRatioCombo.setSelectedItem(Messages.getText("Basin_No"));
          flowRatioCombo.setOriginalValue(Messages.getText("Basin_No"));
        }
      }
      else {
       final boolean isEnabled = basin.isFlowRatioEnabled();
       SwingUtilities.invokeLater(() -> { if (!disposed) updateFlowRatio(true); });
      }
   }

   /**
    * Same pattern as updateFlowRatio, driven by isMissingFlowToZero.
    */
   final void updateMissingData(boolean immediate) {
     if (immediate) {
        if (basin.isMissingFlowToZero()) {
          missingDataCombo.setSelectedItem(Messages.getText("Basin_Yes"));
          missingDataCombo.setOriginalValue(Messages.getText("Basin_Yes"));
        }
        else {
          missingDataCombo.setSelectedItem(Messages.getText("Basin_No"));
          missingDataCombo.setOriginalValue(Messages.getText("Basin_No"));
        }
      }
      else {
       final boolean isEnabled = basin.isMissingFlowToZero();
       SwingUtilities.invokeLater(() -> { if (!disposed) updateMissingData(true); });
      }
      
   }

   /**
    * setSelectedItem is called only when the selection differs, so a matching selection causes no
    * enable_sediment action from this method. The original value is always set to the basin's
    * state. A null current selection would throw at compareTo.
    */
   private void updateSediment(boolean immediate) {
      if (immediate) {
         boolean isEnabled = this.basin.isSedimentRoutingEnabled();
         String thisenabled = (String) this.sedimentCombo.getSelectedItem();
         if (isEnabled) {
           if (thisenabled.compareTo(Messages.getText("Basin_Yes")) != 0) {
              sedimentCombo.setSelectedItem(Messages.getText("Basin_Yes"));
            }
           sedimentCombo.setOriginalValue(Messages.getText("Basin_Yes"));
         } else {
           if (thisenabled.compareTo(Messages.getText("Basin_No")) != 0) {
              sedimentCombo.setSelectedItem(Messages.getText("Basin_No"));
            }
           sedimentCombo.setOriginalValue(Messages.getText("Basin_No"));
         }
      }
      else {
         final boolean isEnabled = this.basin.isSedimentRoutingEnabled();
         SwingUtilities.invokeLater(() -> { if (!disposed) updateSediment(true); });
      }
   }

   /**
    * Same selection logic as updateSediment but leaves the original value alone. A differing
    * selection is therefore not recorded as the original value.
    */
   final void syncSediment(boolean immediate) {
      if (immediate) {
        boolean isEnabled = this.basin.isSedimentRoutingEnabled();
        String thisenabled = (String) this.sedimentCombo.getSelectedItem();
        if (isEnabled) {
           if (thisenabled.compareTo(Messages.getText("Basin_Yes")) != 0) {
              sedimentCombo.setSelectedItem(Messages.getText("Basin_Yes"));
           }
        } else {
           if (thisenabled.compareTo(Messages.getText("Basin_No")) != 0) {
              sedimentCombo.setSelectedItem(Messages.getText("Basin_No"));
           }
        }
      }
      else {
        final boolean isEnabled = this.basin.isSedimentRoutingEnabled();
         SwingUtilities.invokeLater(() -> { if (!disposed) syncSediment(true); });
      }
   }

   /**
    * Mirrors apply: code 1 shows English and any other code shows Metric. Deferred mode re-reads
    * the code when the queued task runs.
    */
   private void updateUnits(boolean immediate) {
      if (immediate) {
         if (this.basin.getUnitSystem() == 1) {
            this.unitSystemCombo.setSelectedItem(Messages.getText("Basin_English"));
            this.unitSystemCombo.setOriginalValue(Messages.getText("Basin_English"));            
         } else {
            this.unitSystemCombo.setSelectedItem(Messages.getText("Basin_Metric"));
            this.unitSystemCombo.setOriginalValue(Messages.getText("Basin_Metric"));   
         }
      }
      else {
        final int unitSystem = basin.getUnitSystem();
        SwingUtilities.invokeLater(() -> { if (!disposed) updateUnits(true); });
      }
   }

   /**
    * Four getParent steps up, an ExplorerPanel (tested first) makes the main frame the dialog
    * owner. A plain JPanel there leads three more steps up to a component that must be a Frame, or
    * the cast throws. For any other ancestor descrDlg stays null, and the NullPointerException
    * from initialize is caught and logged, so no dialog opens.
    */
   @Override
   public void actionPerformed(ActionEvent e) {

      if (e.getActionCommand().equals("description")) {
          DescriptionDialog descrDlg = null;
          Component parent = this.getParent().getParent().getParent().getParent();
          if (parent instanceof ExplorerPanel) {
              descrDlg = new DescriptionDialog(Hms.hmsFrame(), this.descriptionField,
                      this.nameLabel.getText(), Messages.getText("Basin_Desc"));
          } else if (parent instanceof JPanel) {
              Frame alternateFrame = (Frame) parent.getParent().getParent().getParent();
              descrDlg = new DescriptionDialog(alternateFrame, this.descriptionField,
                      this.nameLabel.getText(), Messages.getText("Basin_Desc"));
          }
          try {
               descrDlg.initialize();
               descrDlg.showDialog(true);
          } catch (NullPointerException ne) {
                logger.log(Level.SEVERE, ne, ne::getMessage);
          }
      } else if (e.getActionCommand().equals("enable_sediment")) {
        // Queued so the warning runs after the current selection event has finished.
        SwingUtilities.invokeLater(new ConfirmSedimentWarning(this, this));
      }
   }

}
