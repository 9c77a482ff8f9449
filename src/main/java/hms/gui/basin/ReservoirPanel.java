/*
 * A Swing form that edits a reservoir's sediment-trap settings: the temperature method (a typed
 * average or a temperature gage), the gage choice, whether capacity is dynamic, and a deposition
 * shape for each grain size. The constructor takes the sediment trap from the Reservoir, attaches
 * a model watcher and a gage-data watcher, and then builds the controls from the model. Each
 * control records an original value, and needsSave compares against it. updateLayout keeps the
 * first nine components and rebuilds the rows below them from the current selections. reload
 * pushes model values back into the controls on the event thread. apply writes the controls into
 * the model with the model watcher detached, then attaches a new one. dispose sets the disposed
 * flag, and deferred tasks that check it skip their work.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.choice.BasinIndexComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinElement;
import hms.model.basin.reservoir.DepositionShape;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainType;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Acts as the action listener for its own controls and dispatches on the action commands
 * "select_gage", "temperature_method" and "update_reservoir_capacity".
 */
public class ReservoirPanel extends AbstractElementEditor implements ActionListener {
   static final Logger logger = Logger.getLogger(ReservoirPanel.class.getName());
   /**
    * The sediment trap from the Reservoir, cast to BasinElement; it shadows the superclass field
    * of the same name, and initComponents reads the superclass one through super.reservoir for the
    * element name. It is set to null in dispose.
    */
   protected hms.model.basin.reservoir.BasinElement reservoir;
   protected JLabel nameLabel;
   protected hms.gui.dsspath.ComboBox<String> temperatureMethodBox;
   protected hms.gui.dsspath.FormLabel averageTemperatureField;
   protected hms.gui.dsspath.ValueField averageTemperatureInput;
   protected hms.gui.dsspath.FormLabel temperatureGageField;
   protected hms.gui.dsspath.ComboBox<String> temperatureGageBox;
   protected JButton gageChooserButton;
   protected hms.gui.dsspath.ComboBox<String> dynamicCapacityBox;
   protected hms.gui.dsspath.FormLabel dynamicCapacityField;
   private hms.gui.dsspath.FormLabel clayShapeField;
   private hms.gui.dsspath.FormLabel siltShapeField;
   private hms.gui.dsspath.FormLabel sandShapeField;
   private hms.gui.dsspath.FormLabel gravelShapeField;
   private hms.gui.dsspath.FormLabel cobbleShapeField;
   private hms.gui.dsspath.FormLabel boulderShapeField;
   private hms.gui.choice.BasinIndexComboBox claySelector;
   private hms.gui.choice.BasinIndexComboBox siltSelector;
   private hms.gui.choice.BasinIndexComboBox sandSelector;
   private hms.gui.choice.BasinIndexComboBox gravelSelector;
   private hms.gui.choice.BasinIndexComboBox cobbleSelector;
   private hms.gui.choice.BasinIndexComboBox boulderSelector;
   /**
    * Filled in initComponents, one entry per grain type from CLAY to BOULDER. apply iterates it,
    * and an EnumMap yields entries in enum declaration order.
    */
   private final Map<GrainType, BasinIndexComboBox> depositionSelectors = new EnumMap(GrainType.class);
   /**
    * Replaced during apply: it is detached before the model is written and a new one is created
    * afterwards.
    */
   private ModelWatcher2 watcher;
   private DataWatcher2 dataWatcher;

   /**
    * reservoir must be assigned before initComponents, because every control is filled from it.
    */
   public ReservoirPanel(Reservoir reservoirModel, BasinModel2 basinModel) {
      super(reservoirModel, basinModel);
      this.reservoir = (BasinElement)reservoirModel.getSedimentTrap();
      this.watcher = new ModelWatcher2(this, this.reservoir);
      this.dataWatcher = new DataWatcher2(this, DataStore.getGageData());
      this.initComponents();
   }

   @Override
   public boolean needsSave(NodeType nodeType) {
      // Only the BASIN node type can need saving; otherwise this is true as soon as any edit
      // control differs from its recorded original value. The name label is not checked.
      return nodeType.equals(NodeType.BASIN) ? this.averageTemperatureInput.isModified() || this.temperatureGageBox.isModified() || this.temperatureMethodBox.isModified() || this.dynamicCapacityBox.isModified() || this.claySelector.isModified() || this.siltSelector.isModified() || this.sandSelector.isModified() || this.gravelSelector.isModified() || this.cobbleSelector.isModified() || this.boulderSelector.isModified() : false;
   }

   /**
    * Detaches both watchers once and drops the model reference; the null checks make a second call
    * harmless.
    */
   @Override
   public void dispose() {
      super.dispose();
      if (this.watcher != null) {
         this.watcher.detach();
         this.watcher = null;
      }

      if (this.dataWatcher != null) {
         this.dataWatcher.detach();
         this.dataWatcher = null;
      }

      this.reservoir = null;
      this.disposed = true;
   }

   @Override
   public void initComponents() {
      super.initComponents();
      Font text_font = this.getFont();
      // Style 1 is Font.BOLD, so labels use the panel font in bold at the same size.
      Font label_font = new Font(text_font.getName(), 1, text_font.getSize());
      JLabel elementNameLabel = new JLabel(Messages.getText("Element_Name_L"));
      elementNameLabel.setHorizontalTextPosition(4);
      elementNameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
      elementNameLabel.setFont(label_font);
      // Uses the superclass's reservoir, not the sediment trap held in this class's field.
      this.nameLabel = new JLabel(super.reservoir.getName());
      this.nameLabel.setHorizontalAlignment(10);
      this.nameLabel.setFont(label_font);
      // An invisible button fills the third column of the name row, so each row still adds three
      // components.
      JButton emptyButton = new JButton();
      emptyButton.setVisible(false);
      FormLabel temperatureMethodField = new FormLabel(Messages.getText("RSV_TemperatureMethod_L"), false);
      temperatureMethodField.setToolTipText(Messages.getText("RSV_TemperatureMethod_TT"));
      this.temperatureMethodBox = new ComboBox(DataFormats.mediumBlock.getSize());
      // The two entries are the strings that apply and updateLayout later compare against to tell
      // which temperature method is chosen.
      Vector elementsObj = new Vector(2);
      elementsObj.add(Messages.getText("RSV_Method_Average"));
      elementsObj.add(Messages.getText("RSV_Method_Specified"));
      this.temperatureMethodBox.setModel(new DefaultComboBoxModel(elementsObj));
      this.temperatureMethodBox.setActionCommand("temperature_method");
      // The initial selection is made before the listener is attached, so setting it does not
      // trigger actionPerformed and a layout rebuild before the panel's layout exists.
      this.updateTemperatureMethod(true);
      this.temperatureMethodBox.addActionListener(this);
      JButton iconSpaceTop = new JButton();
      iconSpaceTop.setVisible(false);
      this.temperatureGageField = new FormLabel(Messages.getText("RSV_TemperatureGage_L"), true);
      this.temperatureGageField.setToolTipText(Messages.getText("RSV_TemperatureGage_TT"));
      this.temperatureGageBox = new ComboBox(DataFormats.mediumBlock.getSize());
      this.gageChooserButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
      // The chooser button is sized as a square whose side equals the gage combo box's height for
      // each size hint, so it lines up with the box in the same row.
      int tempHeight = (int)this.temperatureGageBox.getMaximumSize().getHeight();
      int lowHeight = (int)this.temperatureGageBox.getMinimumSize().getHeight();
      int prefHeight = (int)this.temperatureGageBox.getPreferredSize().getHeight();
      this.gageChooserButton.setMaximumSize(new Dimension(tempHeight, tempHeight));
      this.gageChooserButton.setMinimumSize(new Dimension(lowHeight, lowHeight));
      this.gageChooserButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
      int dim = (int)this.temperatureGageBox.getSize().getHeight();
      this.gageChooserButton.setSize(dim, dim);
      this.gageChooserButton.setToolTipText(Messages.getText("RSV_TemperatureGage_Button_TT"));
      this.gageChooserButton.setActionCommand("select_gage");
      this.gageChooserButton.addActionListener(this);
      // The list must be loaded before updateSelectedGage runs. A gage name that is not in the
      // list makes the selection fall back to the "none" entry.
      this.loadGageList();
      this.updateSelectedGage(true);
      // Appends the model's units in parentheses to the label text.
      String temperatureStr = Messages.getText("RSV_AverageTemperature_L").concat(" (" + this.reservoir.getAverageTemperature().getUnits() + ")");
      this.averageTemperatureField = new FormLabel(temperatureStr, true);
      this.averageTemperatureField.setToolTipText(Messages.getText("RSV_AverageTemperature_TT"));
      // A temperature with no value shows as an empty field rather than as a placeholder.
      if (this.reservoir.getAverageTemperature().hasValue()) {
         this.averageTemperatureInput = new ValueField(this.reservoir.getAverageTemperature().toString(), DataFormats.minimalBlock.getSize());
      } else {
         this.averageTemperatureInput = new ValueField("", DataFormats.minimalBlock.getSize());
      }

      this.dynamicCapacityField = new FormLabel(Messages.getText("RSV_DynamicReservoirCapacityMethod_L"), false);
      this.dynamicCapacityField.setToolTipText(Messages.getText("RSV_DynamicReservoirCapacityMethod_TT"));
      List<String> dcList = new ArrayList();
      dcList.add(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
      dcList.add(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
      this.dynamicCapacityBox = new ComboBox(DataFormats.mediumBlock.getSize());
      this.dynamicCapacityBox.setModel(new DefaultComboBoxModel(new Vector(dcList)));
      // Selects the Yes or No entry from the model's flag and records it as the original value, so
      // needsSave starts out false for this box.
      if (this.reservoir.isDynamicCapacity()) {
         this.dynamicCapacityBox.setSelectedItem(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
         this.dynamicCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
      } else {
         this.dynamicCapacityBox.setSelectedItem(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
         this.dynamicCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
      }

      this.dynamicCapacityBox.setActionCommand("update_reservoir_capacity");
      this.updateDynamicCapacity(true);
      // Attached after the initial selection, for the same reason as the temperature method box:
      // construction must not fire an update back into the model.
      this.dynamicCapacityBox.addActionListener(this);
      JButton springBtn = new JButton();
      springBtn.setVisible(false);
      this.clayShapeField = new FormLabel(Messages.getText("RSV_ClayDepositionShape_L"), false);
      this.clayShapeField.setToolTipText(Messages.getText("RSV_ClayDepositionShape_TT"));
      // Each selector goes into depositionSelectors before updateDepositionSelector is called,
      // because that method looks the box up in the map by grain type.
      this.claySelector = new BasinIndexComboBox();
      this.depositionSelectors.put(GrainType.CLAY, this.claySelector);
      this.updateDepositionSelector(GrainType.CLAY, true);
      this.siltShapeField = new FormLabel(Messages.getText("RSV_SiltDepositionShape_L"), false);
      this.siltShapeField.setToolTipText(Messages.getText("RSV_SiltDepositionShape_TT"));
      this.siltSelector = new BasinIndexComboBox();
      this.depositionSelectors.put(GrainType.SILT, this.siltSelector);
      this.updateDepositionSelector(GrainType.SILT, true);
      this.sandShapeField = new FormLabel(Messages.getText("RSV_SandDepositionShape_L"), false);
      this.sandShapeField.setToolTipText(Messages.getText("RSV_SandDepositionShape_TT"));
      this.sandSelector = new BasinIndexComboBox();
      this.depositionSelectors.put(GrainType.SAND, this.sandSelector);
      this.updateDepositionSelector(GrainType.SAND, true);
      this.gravelShapeField = new FormLabel(Messages.getText("RSV_GravelDepositionShape_L"), false);
      this.gravelShapeField.setToolTipText(Messages.getText("RSV_GravelDepositionShape_TT"));
      this.gravelSelector = new BasinIndexComboBox();
      this.depositionSelectors.put(GrainType.GRAVEL, this.gravelSelector);
      this.updateDepositionSelector(GrainType.GRAVEL, true);
      this.cobbleShapeField = new FormLabel(Messages.getText("RSV_CobbleDepositionShape_L"), false);
      this.cobbleShapeField.setToolTipText(Messages.getText("RSV_CobbleDepositionShape_TT"));
      this.cobbleSelector = new BasinIndexComboBox();
      this.depositionSelectors.put(GrainType.COBBLE, this.cobbleSelector);
      this.updateDepositionSelector(GrainType.COBBLE, true);
      this.boulderShapeField = new FormLabel(Messages.getText("RSV_BoulderDepositionShape_L"), false);
      this.boulderShapeField.setToolTipText(Messages.getText("RSV_BoulderDepositionShape_TT"));
      this.boulderSelector = new BasinIndexComboBox();
      this.depositionSelectors.put(GrainType.BOULDER, this.boulderSelector);
      this.updateDepositionSelector(GrainType.BOULDER, true);
      // Eleven rows of three columns: header, element name, temperature method, temperature
      // detail, capacity, and six grain-shape rows. Components are added three at a time, one
      // triple per row.
      TableLayout layout = new TableLayout(11, 3);
      layout.setColumnFraction(0, 0.75);
      layout.setColumnFraction(1, 0.5);
      layout.setColumnFraction(2, 1.0);
      layout.setColumnAlignment(0, TableLayout.LABEL_ALIGNMENT);
      layout.setColumnAlignment(1, TableLayout.FIELD_ALIGNMENT);
      layout.setColumnAlignment(2, TableLayout.BUTTON_ALIGNMENT);
      layout.setRowAlignment(0, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(1, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(2, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(3, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(4, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(5, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(6, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(7, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(8, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(9, TableLayout.ROW_ALIGNMENT);
      layout.setRowAlignment(10, TableLayout.ROW_ALIGNMENT);
      layout.setInsets(12, 4, 4, 4);
      layout.setHorizontalGap(2);
      layout.setVerticalGap(4);
      layout.setCellAlignment(0, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(1, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(2, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(3, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(4, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(5, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(6, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(7, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(8, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(9, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAlignment(10, 0, TableLayout.CELL_ALIGNMENT);
      layout.setCellAnchor(0, 0, TableLayout.CELL_ALIGNMENT);
      // Only the middle column takes extra width; the label and button columns keep their natural
      // size.
      layout.setColumnWeight(0, 0.0);
      layout.setColumnWeight(1, 1.0);
      layout.setColumnWeight(2, 0.0);
      this.setLayout(layout);
      // These nine components (the header, name and temperature-method rows) are the fixed part;
      // updateLayout removes everything after index 8 and adds the rest.
      this.add(this.headerLeft);
      this.add(this.headerCenter);
      this.add(this.headerRight);
      this.add(elementNameLabel);
      this.add(this.nameLabel);
      this.add(emptyButton);
      this.add(temperatureMethodField);
      this.add(this.temperatureMethodBox);
      this.add(iconSpaceTop);
      // updateLayout adds the temperature-detail, capacity and grain rows, and updateGageEnabled
      // then sets whether the gage box and button are enabled.
      this.updateLayout(true);
      this.updateGageEnabled(true);
   }

   @Override
   public void setElementName(String name) {
      // The label is changed on the event thread and skipped if the panel was disposed before the
      // task ran.
      SwingUtilities.invokeLater(() -> {
         if (!this.disposed) {
            this.nameLabel.setText(name);
         }
      });
   }

   /**
    * Reads the model on the calling thread and sets the field on the event thread; a temperature
    * with no value becomes an empty string.
    */
   final void updateAverageTemperature() {
      String temperature;
      if (this.reservoir.getAverageTemperature().hasValue()) {
         temperature = this.reservoir.getAverageTemperature().toString();
      } else {
         temperature = "";
      }

      SwingUtilities.invokeLater(() -> {
         if (!this.disposed) {
            this.averageTemperatureInput.setValue(temperature);
         }
      });
   }

   /**
    * With immediate true, the box is set on the current thread, as during construction. Otherwise
    * the model flag is read now and the box is set later on the event thread. Both paths also
    * reset the original value, so the box no longer counts as modified.
    */
   final void updateTemperatureMethod(boolean immediate) {
      if (immediate) {
         if (this.reservoir.isTemperatureSpecified()) {
            this.temperatureMethodBox.setSelectedItem(Messages.getText("RSV_Method_Specified"));
            this.temperatureMethodBox.setOriginalValue(Messages.getText("RSV_Method_Specified"));
         } else {
            this.temperatureMethodBox.setSelectedItem(Messages.getText("RSV_Method_Average"));
            this.temperatureMethodBox.setOriginalValue(Messages.getText("RSV_Method_Average"));
         }
      } else {
         boolean isSpecific = this.reservoir.isTemperatureSpecified();
         SwingUtilities.invokeLater(() -> {
            if (isSpecific) {
               this.temperatureMethodBox.setSelectedItem(Messages.getText("RSV_Method_Specified"));
               this.temperatureMethodBox.setOriginalValue(Messages.getText("RSV_Method_Specified"));
            } else {
               this.temperatureMethodBox.setSelectedItem(Messages.getText("RSV_Method_Average"));
               this.temperatureMethodBox.setOriginalValue(Messages.getText("RSV_Method_Average"));
            }

         });
      }

   }

   /**
    * Same pattern as updateTemperatureMethod: it selects Yes or No from the model flag and records
    * that entry as the original. Only the deferred path checks disposed.
    */
   final void updateDynamicCapacity(boolean immediate) {
      if (immediate) {
         if (this.reservoir.isDynamicCapacity()) {
            this.dynamicCapacityBox.setSelectedItem(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
            this.dynamicCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
         } else {
            this.dynamicCapacityBox.setSelectedItem(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
            this.dynamicCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
         }
      } else {
         boolean truth = this.reservoir.isDynamicCapacity();
         SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
               return;
            }
            if (truth) {
               this.dynamicCapacityBox.setSelectedItem(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
               this.dynamicCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
            } else {
               this.dynamicCapacityBox.setSelectedItem(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
               this.dynamicCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
            }

         });
      }

   }

   /**
    * grainType must already be registered in depositionSelectors. The shape is read from the model
    * when the method is called, and its display name becomes both the selection and the original
    * value.
    */
   final void updateDepositionSelector(GrainType grainType, boolean immeadiate) {
      BasinIndexComboBox bxdc = this.depositionSelectors.get(grainType);
      if (immeadiate) {
         DepositionShape ds = this.reservoir.getDepositionShape(grainType);
         bxdc.setSelectedItem(ds.getDisplayName());
         bxdc.setOriginalValue(ds.getDisplayName());
      } else {
         DepositionShape ds = this.reservoir.getDepositionShape(grainType);
         SwingUtilities.invokeLater(() -> {
            bxdc.setSelectedItem(ds.getDisplayName());
            bxdc.setOriginalValue(ds.getDisplayName());
         });
      }

   }

   /**
    * Every update here except updateAverageTemperature is posted with invokeLater, and the event
    * queue runs tasks in posting order. So the deferred updateLayout runs last and sees the
    * selections the earlier tasks set. The gage list itself is not reloaded here.
    */
   @Override
   public void reload() {
      this.updateTemperatureMethod(false);
      this.updateSelectedGage(false);
      this.updateAverageTemperature();
      this.updateDynamicCapacity(false);
      this.updateDepositionSelector(GrainType.CLAY, false);
      this.updateDepositionSelector(GrainType.SILT, false);
      this.updateDepositionSelector(GrainType.SAND, false);
      this.updateDepositionSelector(GrainType.GRAVEL, false);
      this.updateDepositionSelector(GrainType.COBBLE, false);
      this.updateDepositionSelector(GrainType.BOULDER, false);
      this.updateLayout(false);
   }

   /**
    * Writes the temperature setting first and then the capacity and deposition settings. It
    * returns false only when the gage or average-temperature setter reports a non-zero result; the
    * deposition writes do not affect the return value.
    */
   @Override
   public boolean apply() {
      // Stop watching the model while the edits are written back
      if (this.watcher != null) {
         this.watcher.detach();
         this.watcher = null;
      }

      boolean rval = true;
      int result = 0;
      // String.valueOf turns a missing selection into "null", which matches neither method. The
      // temperature settings are then left untouched and result stays 0.
      String methodSelected = String.valueOf(this.temperatureMethodBox.getSelectedItem());
      if (methodSelected.compareTo(Messages.getText("RSV_Method_Specified")) == 0) {
         this.reservoir.setTemperatureSpecified(true);
         String gageSelected = (String)this.temperatureGageBox.getSelectedItem();
         // The "none" entry is stored in the model as an empty gage name.
         if (gageSelected.compareTo(Messages.getText("RSV_TemperatureGage_None")) == 0) {
            result = this.reservoir.setTemperatureGage("");
         } else {
            result = this.reservoir.setTemperatureGage(gageSelected);
         }
      } else if (methodSelected.compareTo(Messages.getText("RSV_Method_Average")) == 0) {
         this.reservoir.setTemperatureSpecified(false);
         // The raw field text is passed to the model, and any parse problem is reported through
         // the non-zero result.
         result = this.reservoir.setAverageTemperature(this.averageTemperatureInput.getText());
      }

      String capacity = String.valueOf(this.dynamicCapacityBox.getSelectedItem());
      // When dynamic capacity is on, the current choice in every registered selector is written,
      // including cobble and boulder even when their rows are hidden.
      if (0 == capacity.compareTo(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"))) {
         this.reservoir.setDynamicCapacity(true);
         Iterator<Map.Entry<GrainType, BasinIndexComboBox>> entries = this.depositionSelectors.entrySet().iterator();

         while(entries.hasNext()) {
            Map.Entry<GrainType, BasinIndexComboBox> selectorEntry = (Map.Entry)entries.next();
            GrainType gt = selectorEntry.getKey();
            DepositionShape ds = selectorEntry.getValue().selectedIndex();
            this.reservoir.setDepositionShape(gt, ds);
         }
      } else if (capacity.compareTo(Messages.getText("RSV_DynamicReservoirCapacityMethod_No")) == 0) {
         // When it is off, every registered grain is reset to DepositionShape.NONE. The key set is
         // copied first, so the removal on the next lines does not change the map.
         this.reservoir.setDynamicCapacity(false);
         Set<GrainType> grains = new HashSet(this.depositionSelectors.keySet());
         grains.remove(GrainType.UNSPECIFIED);
         Iterator<GrainType> it = grains.iterator();

         while(it.hasNext()) {
            GrainType g = it.next();
            this.reservoir.setDepositionShape(g, DepositionShape.NONE);
         }
      }

      if (result != 0) {
         rval = false;
      }

      // A fresh watcher on the same model is attached only after all writes are done.
      this.watcher = new ModelWatcher2(this, this.reservoir);
      return rval;
   }

   /**
    * Rebuilds the rows after the nine fixed components from the current selections rather than
    * from the model. The loop removes index 9 once for each surplus component; for example, 33
    * components lead to 24 removals, leaving 9. With Yes and the AGU_20 scale, the rebuilt panel
    * has 9 + 3 + 3 + 6 × 3 = 33 components (11 rows). Without AGU_20 it has 27, and with No it has
    * 15.
    */
   protected void updateLayout(boolean immediate) {
      if (immediate) {
         if (!this.disposed) {
            // The first nine components (header, name and temperature method rows) stay; the rest is rebuilt
            int cnt = this.getComponentCount();
            if (cnt > 9) {
               for(int i = cnt; i > 9; --i) {
                  this.remove(9);
               }
            }

            String methodSelected = String.valueOf(this.temperatureMethodBox.getSelectedItem());
            // The gage method shows the gage box with its chooser button; the average method shows
            // the temperature field with a spacer in the button column.
            if (methodSelected.compareTo(Messages.getText("RSV_Method_Specified")) == 0) {
               this.add(this.temperatureGageField);
               this.add(this.temperatureGageBox);
               this.add(this.gageChooserButton);
            } else if (methodSelected.compareTo(Messages.getText("RSV_Method_Average")) == 0) {
               this.add(this.averageTemperatureField);
               this.add(this.averageTemperatureInput);
               this.add(TableLayout.spacer());
            }

            String capSelected = String.valueOf(this.dynamicCapacityBox.getSelectedItem());
            if (capSelected.compareTo(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes")) == 0) {
               this.add(this.dynamicCapacityField);
               this.add(this.dynamicCapacityBox);
               JButton emptyButton = new JButton();
               emptyButton.setVisible(false);
               this.add(TableLayout.spacer());
               this.add(this.clayShapeField);
               this.add(this.claySelector);
               this.add(TableLayout.spacer());
               this.add(this.siltShapeField);
               this.add(this.siltSelector);
               this.add(TableLayout.spacer());
               this.add(this.sandShapeField);
               this.add(this.sandSelector);
               this.add(TableLayout.spacer());
               this.add(this.gravelShapeField);
               this.add(this.gravelSelector);
               this.add(TableLayout.spacer());
               // The cobble and boulder rows appear only for the AGU_20 grade scale; for other
               // scales, those two selectors stay off the panel.
               if (this.reservoir.getGradeScale().getScaleType() == GradeScaleType.AGU_20) {
                  this.add(this.cobbleShapeField);
                  this.add(this.cobbleSelector);
                  this.add(TableLayout.spacer());
                  this.add(this.boulderShapeField);
                  this.add(this.boulderSelector);
                  this.add(TableLayout.spacer());
               }
            } else if (capSelected.compareTo(Messages.getText("RSV_DynamicReservoirCapacityMethod_No")) == 0) {
               this.add(this.dynamicCapacityField);
               this.add(this.dynamicCapacityBox);
               this.add(TableLayout.spacer());
            }

            // Removing and adding children does not relayout the panel by itself, so the container
            // is invalidated, revalidated and repainted.
            this.invalidate();
            this.validate();
            this.repaint();
         }
      } else {
         // The deferred form runs the same rebuild on the event thread, reading the selections as
         // they are when it runs rather than when it was posted.
         SwingUtilities.invokeLater(() -> {
            if (!this.disposed) {
               int cnt = this.getComponentCount();
               if (cnt > 9) {
                  for(int i = cnt; i > 9; --i) {
                     this.remove(9);
                  }
               }

               String methodSelected = String.valueOf(this.temperatureMethodBox.getSelectedItem());
               if (methodSelected.compareTo(Messages.getText("RSV_Method_Specified")) == 0) {
                  this.add(this.temperatureGageField);
                  this.add(this.temperatureGageBox);
                  this.add(this.gageChooserButton);
               } else if (methodSelected.compareTo(Messages.getText("RSV_Method_Average")) == 0) {
                  this.add(this.averageTemperatureField);
                  this.add(this.averageTemperatureInput);
                  this.add(TableLayout.spacer());
               }

               String capSelected = String.valueOf(this.dynamicCapacityBox.getSelectedItem());
               if (capSelected.compareTo(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes")) == 0) {
                  this.add(this.dynamicCapacityField);
                  this.add(this.dynamicCapacityBox);
                  this.add(TableLayout.spacer());
                  this.add(this.clayShapeField);
                  this.add(this.claySelector);
                  this.add(TableLayout.spacer());
                  this.add(this.siltShapeField);
                  this.add(this.siltSelector);
                  this.add(TableLayout.spacer());
                  this.add(this.sandShapeField);
                  this.add(this.sandSelector);
                  this.add(TableLayout.spacer());
                  this.add(this.gravelShapeField);
                  this.add(this.gravelSelector);
                  this.add(TableLayout.spacer());
                  if (this.reservoir.getGradeScale().getScaleType() == GradeScaleType.AGU_20) {
                     this.add(this.cobbleShapeField);
                     this.add(this.cobbleSelector);
                     this.add(TableLayout.spacer());
                     this.add(this.boulderShapeField);
                     this.add(this.boulderSelector);
                     this.add(TableLayout.spacer());
                  }
               } else if (capSelected.compareTo(Messages.getText("RSV_DynamicReservoirCapacityMethod_No")) == 0) {
                  this.add(this.dynamicCapacityField);
                  this.add(this.dynamicCapacityBox);
                  this.add(TableLayout.spacer());
               }

               this.invalidate();
               this.validate();
               this.repaint();
            }

         });
      }

   }

   /**
    * The gage box and chooser button are enabled only when the basin model permits saving and the
    * list holds more than the "none" entry. For example, with no temperature gages the model size
    * is 1 and both stay disabled. The permission is read on the calling thread, even in the
    * deferred form.
    */
   public void updateGageEnabled(boolean deterministic) {
      boolean isWritable = this.basinModel.savePermitted();
      if (deterministic) {
         if (isWritable) {
            // Only the "none" entry present: nothing to choose
            if (this.temperatureGageBox.getModel().getSize() < 2) {
               this.temperatureGageBox.setEnabled(false);
               this.gageChooserButton.setEnabled(false);
            } else {
               this.temperatureGageBox.setEnabled(true);
               this.gageChooserButton.setEnabled(true);
            }
         } else {
            this.temperatureGageBox.setEnabled(false);
            this.gageChooserButton.setEnabled(false);
         }
      } else {
         SwingUtilities.invokeLater(() -> {
            if (isWritable) {
               if (this.temperatureGageBox.getModel().getSize() < 2) {
                  this.temperatureGageBox.setEnabled(false);
                  this.gageChooserButton.setEnabled(false);
               } else {
                  this.temperatureGageBox.setEnabled(true);
                  this.gageChooserButton.setEnabled(true);
               }
            } else {
               this.temperatureGageBox.setEnabled(false);
               this.gageChooserButton.setEnabled(false);
            }

         });
      }

   }

   /**
    * Collects the names of all temperature gages and sorts them with the shared collator. The
    * "none" entry is inserted at index 0 after sorting, so it always stays first. A
    * NullPointerException during loading is logged at SEVERE, and the box then keeps its previous
    * model.
    */
   protected void loadGageList() {
      try {
         List<DataEntry> gageRecords = DataStore.getGageData().getGages(GageType.TEMPERATURE_GAGE);
         Vector<String> gageNames = new Vector();
         Iterator records = gageRecords.iterator();

         while(records.hasNext()) {
            DataEntry record = (DataEntry)records.next();
            gageNames.add(record.getName());
         }

         gageNames.sort(DataUtil.getCollator());
         gageNames.add(0, Messages.getText("RSV_TemperatureGage_None"));
         this.temperatureGageBox.setModel(new DefaultComboBoxModel(gageNames));
         this.updateGageEnabled(true);
      } catch (NullPointerException npe) {
         logger.log(Level.SEVERE, npe, npe::getMessage);
      }

   }

   /**
    * Rebuilds the gage list on the event thread while trying to keep both the current selection
    * and the recorded original value. This is needed because replacing the model discards the old
    * selection.
    */
   protected void refreshGageList() {
      SwingUtilities.invokeLater(() -> {
         if (!this.disposed) {
            String selected = (String)this.temperatureGageBox.getSelectedItem();
            String original = this.temperatureGageBox.getOriginalValue();
            List<DataEntry> gageRecords = DataStore.getGageData().getGages(GageType.TEMPERATURE_GAGE);
            Vector<String> gageNames = new Vector();
            Iterator records = gageRecords.iterator();

            while(records.hasNext()) {
               DataEntry record = (DataEntry)records.next();
               gageNames.add(record.getName());
            }

            gageNames.sort(DataUtil.getCollator());
            gageNames.add(0, Messages.getText("RSV_TemperatureGage_None"));
            this.temperatureGageBox.setModel(new DefaultComboBoxModel(gageNames));
            // If the previous choice came back empty or is no longer listed, "none" becomes both
            // selection and original. A stored original that is still listed then overrides that
            // original.
            if (selected != null && selected.length() > 0) {
               this.temperatureGageBox.setSelectedItem(selected);
               if (!selected.equals(this.temperatureGageBox.getSelectedItem())) {
                  this.temperatureGageBox.setSelectedItem(Messages.getText("RSV_TemperatureGage_None"));
                  this.temperatureGageBox.setOriginalValue(Messages.getText("RSV_TemperatureGage_None"));
               }
            } else {
               this.temperatureGageBox.setSelectedItem(Messages.getText("RSV_TemperatureGage_None"));
               this.temperatureGageBox.setOriginalValue(Messages.getText("RSV_TemperatureGage_None"));
            }

            // The original is restored only when it is still in the new list, so needsSave keeps
            // comparing against the value last loaded from the model.
            if (original != null && original.length() > 0 && gageNames.contains(original)) {
               this.temperatureGageBox.setOriginalValue(original);
            }

            this.updateGageEnabled(true);
         }

      });
   }

   /**
    * Reads the gage name from the model now and selects it, recording it as the original value. If
    * the box does not end up holding that name because it is not in the list, or if the name is
    * null or empty, the "none" entry becomes both the selection and the original.
    */
   protected void updateSelectedGage(boolean deterministic) {
      String gageName = this.reservoir.getTemperatureGageName();
      if (!deterministic) {
         SwingUtilities.invokeLater(() -> {
            if (!this.disposed) {
               if (gageName != null && gageName.length() > 0) {
                  this.temperatureGageBox.setSelectedItem(gageName);
                  this.temperatureGageBox.setOriginalValue(gageName);
                  if (!gageName.equals(this.temperatureGageBox.getSelectedItem())) {
                     this.temperatureGageBox.setSelectedItem(Messages.getText("RSV_TemperatureGage_None"));
                     this.temperatureGageBox.setOriginalValue(Messages.getText("RSV_TemperatureGage_None"));
                  }
               } else {
                  this.temperatureGageBox.setSelectedItem(Messages.getText("RSV_TemperatureGage_None"));
                  this.temperatureGageBox.setOriginalValue(Messages.getText("RSV_TemperatureGage_None"));
               }
            }

         });
      } else if (gageName != null && gageName.length() > 0) {
         this.temperatureGageBox.setSelectedItem(gageName);
         this.temperatureGageBox.setOriginalValue(gageName);
         if (!gageName.equals(this.temperatureGageBox.getSelectedItem())) {
            this.temperatureGageBox.setSelectedItem(Messages.getText("RSV_TemperatureGage_None"));
            this.temperatureGageBox.setOriginalValue(Messages.getText("RSV_TemperatureGage_None"));
         }
      } else {
         this.temperatureGageBox.setSelectedItem(Messages.getText("RSV_TemperatureGage_None"));
         this.temperatureGageBox.setOriginalValue(Messages.getText("RSV_TemperatureGage_None"));
      }

   }

   @Override
   public void actionPerformed(ActionEvent event) {
      String action = event.getActionCommand();
      if (action.compareTo("select_gage") == 0) {
         // Builds a collator-ordered map from gage name to B part for the chooser. The loop starts
         // at 1 to skip the "none" entry, and the assert runs only when assertions are enabled.
         TreeMap<String, String> gages = new TreeMap(DataUtil.getCollator());

         // Index 0 is the "none" entry
         for(int i = 1; i < this.temperatureGageBox.getModel().getSize(); ++i) {
            String gage = this.temperatureGageBox.getModel().getElementAt(i);
            DataEntry record = DataStore.getGageData().getGage(gage, GageType.TEMPERATURE_GAGE);

            assert record != null;

            gages.put(record.getName(), record.getBPart());
         }

         ChooserDialog view = null;
         // The fourth ancestor decides the dialog's owner. Inside an ExplorerPanel, the
         // application's main frame is used. Under another JPanel, the component three levels
         // further up is cast to Frame. In any other case no dialog opens.
         Component c = this.getParent().getParent().getParent().getParent();
         if (c instanceof ExplorerPanel) {
            view = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE, this.temperatureGageBox, gages);
         } else if (c instanceof JPanel) {
            Frame frame = (Frame)c.getParent().getParent().getParent();
            view = new ChooserDialog(frame, ChooserDialog.GAGE, this.temperatureGageBox, gages);
         }

         if (view != null) {
            view.open();
         }
      } else if (action.compareTo("temperature_method") == 0) {
         // A method change only rebuilds the rows; the model is not touched until apply.
         this.updateLayout(true);
      } else if (action.compareTo("update_reservoir_capacity") == 0) {
         // A capacity change is written to the model at once. updateDynamicCapacity(true) then
         // records the new value as the original, so this box no longer counts as modified for
         // needsSave. The grain rows are shown or hidden to match.
         String capacity = String.valueOf(this.dynamicCapacityBox.getSelectedItem());
         this.reservoir.setDynamicCapacity(capacity.equalsIgnoreCase(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes")));
         this.updateDynamicCapacity(true);
         this.updateLayout(true);
         this.repaint();
      }

   }
}
