/*
 * Edits one subbasin's canopy settings through a Swing form: the canopy value, the fixed storage
 * value, the crop coefficient method with its gage or grid, the wet/dry option and the plant
 * uptake method. The constructor picks the local or global canopy by mode, attaches watcher
 * objects, then builds the controls from the element's current values. Most reload and selection
 * methods read the element on the caller's thread and hand the result to a small updater through
 * SwingUtilities.invokeLater, while their immediate variants set the controls directly. apply()
 * detaches the element watchers, writes every control back into the element, re-creates the
 * watchers and reports parse or range failures. dispose() detaches every watcher and marks the
 * panel as disposed.
 */
package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.CropCoefficientCanopy;
import hms.model.basin.canopy.CropCoefficientMethod;
import hms.model.basin.canopy.CropCoefficientType;
import hms.model.basin.canopy.InterceptionCapacityMethod;
import hms.model.basin.canopy.InterceptionCapacityType;
import hms.model.basin.canopy.InterceptionModel;
import hms.model.basin.canopy.UptakeMethod;
import hms.model.basin.canopy.VariableGridCanopy;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CanopyPanel extends BasinPanelBase implements ActionListener
{
  /**
   * Canopy being edited. It is null when the constructor mode is neither 1 nor 2, after dispose(),
   * or after onBasinReplaced finds a canopy of another kind. Some methods test for null; others
   * catch the resulting NullPointerException.
   */
  CanopyElement element;

  /**
   * Set only by the constructor: 1 binds the local canopy, 2 binds the global canopy, and any
   * other value leaves it 0. onBasinReplaced returns early only when it is 1.
   */
  protected int mode;

  protected JLabel basinLabel;
  protected FormLabel canopyField;
  protected ValueField canopyValue;
  protected FormLabel storageField;
  protected ComboBox<String> storageMethodBox;
  protected FormLabel fixedStorageField;
  protected ValueField fixedStorageValue;
  protected FormLabel cropMethodField;
  protected ComboBox<String> cropMethodBox;
  protected FormLabel cropGageField;
  protected ComboBox<String> cropGageBox;
  protected JButton gageChooserButton;
  protected FormLabel cropGridField;
  protected ComboBox<String> cropGridBox;
  protected JButton gridChooserButton;
  protected FormLabel simultaneousField;
  protected ComboBox<String> simultaneousBox;
  protected FormLabel uptakeField;
  protected ComboBox<String> uptakeBox;

  /**
   * Each watcher is built with this panel passed twice plus a model or registry object, and is
   * released with detach(). Of the time series and grid series watchers, at most one is set at a
   * time, because refreshCropWatchers builds one or the other depending on the crop coefficient
   * type.
   */
  private CanopyWatcher canopyWatcher;
  private BasinFlagListener elementWatcher;
  private TimeSeriesWatcher timeSeriesWatcher;
  private CropGageWatcher cropGageWatcher;
  private GridSeriesWatcher gridSeriesWatcher;
  private CropGridWatcher cropGridWatcher;
  private FixedStorageWatcher fixedStorageWatcher;

  /**
   * Creates an editor for the associated Canopy model reference.
   *
   * @param basin
   * @param mode
   * @param model
   */
  public
    CanopyPanel(Subbasin basin, int mode, BasinModel2 model)
  {
    // this.basin is read right after this call, so the base constructor has to set it before the
    // element can be chosen.
    super(basin, model);
    // Example: mode 1 edits basin.getLocalCanopy() and mode 2 edits basin.getGlobalCanopy(). Mode
    // 3 skips both branches, so element stays null and mode stays 0.
    if (mode == 1)
    {
      this.element = (CanopyElement)this.basin.getLocalCanopy();
      this.mode = 1;
    }
    else if (mode == 2)
    {
      this.element = (CanopyElement)this.basin.getGlobalCanopy();
      this.mode = 2;
    }

    // The basin watcher and the two registry watchers do not depend on the element, so they are
    // created even when no canopy is bound.
    this.elementWatcher = new BasinFlagListener(this, this, this.basin);
    this.cropGageWatcher = new CropGageWatcher(this, this, ProjectDataRegistry.getGageData());
    this.cropGridWatcher = new CropGridWatcher(this, this, ProjectDataRegistry.getGridData());
    // Watchers that read the element are created only when one is bound. Both refresh methods read
    // the storage and crop coefficient methods, so they need a non-null element.
    if (this.element != null)
    {
      this.canopyWatcher = new CanopyWatcher(this, this, this.element);
      refreshFixedStorageWatcher();
      refreshCropWatchers();
    }

    // The controls are built last, so they read the element and the registry lists as they stand
    // after the watchers are in place.
    initComponents();
  }

  /**
   * Cleans resources used by the object.
   */
  @Override
  public void
    dispose()
  {
    // Every watcher is detached and cleared, so none of them keeps calling into a panel that is
    // gone. A second dispose() call finds only nulls and detaches nothing.
    super.dispose();
    if (this.elementWatcher != null)
    {
      this.elementWatcher.detach();
      this.elementWatcher = null;
    }
    if (this.canopyWatcher != null)
    {
      this.canopyWatcher.detach();
      this.canopyWatcher = null;
    }
    if (this.cropGageWatcher != null)
    {
      this.cropGageWatcher.detach();
      this.cropGageWatcher = null;
    }
    if (this.timeSeriesWatcher != null)
    {
      this.timeSeriesWatcher.detach();
      this.timeSeriesWatcher = null;
    }
    if (this.cropGridWatcher != null)
    {
      this.cropGridWatcher.detach();
      this.cropGridWatcher = null;
    }
    if (this.gridSeriesWatcher != null)
    {
      this.gridSeriesWatcher.detach();
      this.gridSeriesWatcher = null;
    }
    if (this.fixedStorageWatcher != null)
    {
      this.fixedStorageWatcher.detach();
      this.fixedStorageWatcher = null;
    }
    // updateVisibility checks the disposed flag and stops early, so deferred updaters that run
    // after disposal leave the controls alone.
    this.element = null;
    this.disposed = true;
  }

  /**
   * Adds observer for changes to the fixed storage value.
   */
  void
    refreshFixedStorageWatcher()
  {
    // The previous watcher is detached first, so each call leaves at most one fixed storage
    // watcher attached.
    if (this.fixedStorageWatcher != null)
    {
      this.fixedStorageWatcher.detach();
      this.fixedStorageWatcher = null;
    }
    if (this.element != null)
    {
      InterceptionCapacityMethod icm = this.element.getStorageMethod();
      // Only a FIXED storage method is cast to InterceptionModel and watched. Any other type
      // leaves the watcher null.
      if (icm.getType().equals(InterceptionCapacityType.FIXED))
      {
        InterceptionModel im = (InterceptionModel)icm;
        this.fixedStorageWatcher = new FixedStorageWatcher(this, this, im);
      }
    }
  }

  /**
   * Adds observers for changes to the crop coefficient model.
   */
  final void
    refreshCropWatchers()
  {
    // Both crop coefficient watchers are dropped before one is rebuilt, so switching from time
    // series to grid leaves no stale time series watcher behind.
    if (this.timeSeriesWatcher != null)
    {
      this.timeSeriesWatcher.detach();
      this.timeSeriesWatcher = null;
    }
    if (this.gridSeriesWatcher != null)
    {
      this.gridSeriesWatcher.detach();
      this.gridSeriesWatcher = null;
    }

    if (this.element != null)
    {
      // TIME_SERIES is cast to CropCoefficientCanopy and VARIABLE_GRID to VariableGridCanopy. Any
      // other type, such as NONE or FIXED, gets no crop watcher.
      CropCoefficientType cct = this.element.getCropCoefficientMethod().getType();
      if (cct.equals(CropCoefficientType.TIME_SERIES))
      {
        CropCoefficientCanopy cc = (CropCoefficientCanopy)this.element.getCropCoefficientMethod();
        this.timeSeriesWatcher = new TimeSeriesWatcher(this, this, cc);
      }
      else if (cct.equals(CropCoefficientType.VARIABLE_GRID))
      {
        VariableGridCanopy vgc = (VariableGridCanopy)this.element.getCropCoefficientMethod();
        this.gridSeriesWatcher = new GridSeriesWatcher(this, this, vgc);
      }
    }
  }

  @Override
  public CanopyMethod
    getCanopyMethod()
  {
    // onBasinReplaced compares the new canopy's method against this value to decide whether this
    // editor can keep editing it.
    return CanopyMethod.DYNAMIC;
  }

  /**
   * Draws the content panel.
   */
  @Override
  public void
    initComponents()
  {
    // The base class supplies titleLabel, nameLabel and hiddenButton, which fill the first table
    // row below, so super.initComponents() has to run first.
    super.initComponents();

    // Create labels using a Bold font.
    Font lf = this.getFont();
    // The bold font is derived from the panel's own font name and size, so the labels keep the
    // current look and only change weight.
    lf = new java.awt.Font(lf.getName(), Font.BOLD, lf.getSize());
    JLabel eln = new JLabel(Messages.getString("Element_Name_L"));
    eln.setHorizontalTextPosition(SwingConstants.RIGHT);
    eln.setToolTipText(Messages.getString("Element_Name_TT"));
    eln.setFont(lf);

    // Fill basin label using the graphics setup before.
    this.basinLabel = new JLabel(this.basin.getName());
    this.basinLabel.setHorizontalAlignment(SwingConstants.LEADING);
    this.basinLabel.setFont(lf);

    // Each invisible placeholder button fills the third column of a row that has no chooser
    // button, which keeps the components in groups of three per row.
    JButton tmp1 = new JButton();
    tmp1.setVisible(false);

    // The unit is appended in parentheses, for example "Canopy (units)". With no element the label
    // ends in an empty "()".
    String label = Messages.getString("CDY_Canopy_L");
    if (this.element != null)
      label = label.concat(" (").concat(this.element.getCanopyValue().getUnits()).concat(")");
    else
      label = label.concat(" ()");
    this.canopyField = new FormLabel(label, true);
    this.canopyField.setToolTipText(Messages.getString("CDY_Canopy_TT"));
    // The field starts empty when there is no element or the canopy value is not defined.
    if (this.element != null && this.element.getCanopyValue().isDefined())
      this.canopyValue = new ValueField(this.element.getCanopyValue().toString(), hms.model.data.DataFormats.DateTextFilter
          .getInstance());
    else
      this.canopyValue = new ValueField("", hms.model.data.DataFormats.DateTextFilter.getInstance());

    JButton tmp2 = new JButton();
    tmp2.setVisible(false);

    this.storageField = new FormLabel(Messages.getString("CDY_StorageMethod_L"), false);
    this.storageField.setToolTipText(Messages.getString("CDY_StorageMethod_TT"));
    // The storage list holds a single entry, so the fixed method is the only choice a user can
    // make here.
    this.storageMethodBox = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
    Vector list = new Vector(1);
    list.add(Messages.getString("CDY_StorageMethod_Fixed"));
    this.storageMethodBox.setModel(new DefaultComboBoxModel<String>(list));
    // The selection is made before the action listener is added, so setting the initial value does
    // not call actionPerformed and applyStorageMethod.
    setStorageMethodSelection(true);
    this.storageMethodBox.setActionCommand("storage_method");
    this.storageMethodBox.addActionListener(this);

    JButton tmp3 = new JButton();
    tmp3.setVisible(false);

    // Units come from the fixed storage value only when the storage method is FIXED; otherwise the
    // label ends in "()".
    label = Messages.getString("CDY_FixedStorage_L");
    if (this.element != null)
    {
      InterceptionCapacityMethod icm = this.element.getStorageMethod();
      if (icm.getType().equals(InterceptionCapacityType.FIXED))
      {
        InterceptionModel im = (InterceptionModel)icm;
        label = label.concat(" (").concat(im.getFixedStorage().getUnits()).concat(")");
      }
      else
        label = label.concat(" ()");
    }
    else
      label = label.concat(" ()");
    this.fixedStorageField = new FormLabel(label, true);
    this.fixedStorageField.setToolTipText(Messages.getString("CDY_FixedStorage_TT"));
    // The fixed storage text is filled only for a FIXED storage method with a defined value; every
    // other case starts with an empty field.
    if (this.element != null)
    {
      InterceptionCapacityMethod icm = this.element.getStorageMethod();
      if (icm.getType().equals(InterceptionCapacityType.FIXED))
      {
        InterceptionModel im = (InterceptionModel)icm;
        if (im.getFixedStorage().isDefined())
          this.fixedStorageValue = new ValueField(im.getFixedStorage().toString(),
              hms.model.data.DataFormats.DateTextFilter.getInstance());
        else
          this.fixedStorageValue = new ValueField("", hms.model.data.DataFormats.DateTextFilter.getInstance());
      }
      else
        this.fixedStorageValue = new ValueField("", hms.model.data.DataFormats.DateTextFilter.getInstance());
    }
    else
      this.fixedStorageValue = new ValueField("", hms.model.data.DataFormats.DateTextFilter.getInstance());

    JButton tmp4 = new JButton();
    tmp4.setVisible(false);

    // NOTE that "None" will always be available/enabled.
    this.cropMethodField = new FormLabel(Messages.getString("CDY_CropMethod_L"), false);
    this.cropMethodField.setToolTipText(Messages.getString("CDY_CropMethod_TT"));
    this.cropMethodBox = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
    // The two real methods are sorted by the name comparator first, and "None" is then inserted at
    // index 0, so it stays first whatever the sort order.
    list = new Vector(3);
    list.add(Messages.getString("CDY_CropMethod_TimeSeries"));
    list.add(Messages.getString("CDY_CropMethod_GridSeries"));
    Collections.sort(list, hms.model.data.DataUtil.nameComparator());
    list.add(0, Messages.getString("CDY_CropMethod_None"));
    this.cropMethodBox.setModel(new DefaultComboBoxModel<String>(list));
    // A DefaultComboBoxModel built from a non-empty vector selects its first item, so
    // setCropMethodSelection reads a non-null item here even before any choice is made.
    setCropMethodSelection(true);
    this.cropMethodBox.setActionCommand("crop_method");
    this.cropMethodBox.addActionListener(this);

    JButton tmp5 = new JButton();
    tmp5.setVisible(false);

    label = Messages.getString("CDY_CropGage_L");
    this.cropGageField = new FormLabel(label, false);
    this.cropGageField.setToolTipText(Messages.getString("CDY_CropGage_TT"));
    this.cropGageBox = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
    this.gageChooserButton = new JButton(hms.IconStore.getIcon("DIALOG_GageChooser"));
    // The chooser button is sized as a square matching the combo box height: maximum, minimum,
    // preferred and current size each use the box's matching height.
    int gp = (int)this.cropGageBox.getMaximumSize().getHeight();
    int size = (int)this.cropGageBox.getMinimumSize().getHeight();
    this.gageChooserButton.setMaximumSize(new Dimension(gp, gp));
    this.gageChooserButton.setMinimumSize(new Dimension(size, size));
    gp = (int)this.cropGageBox.getPreferredSize().getHeight();
    this.gageChooserButton.setPreferredSize(new Dimension(gp, gp));
    gp = (int)this.cropGageBox.getSize().getHeight();
    this.gageChooserButton.setSize(gp, gp);
    this.gageChooserButton.setToolTipText(Messages.getString("CDY_CropGage_Button_TT"));
    this.gageChooserButton.setActionCommand("select_crop_gage");
    this.gageChooserButton.addActionListener(this);
    // The list has to be loaded before the selection is set, because setCropGageSelection looks
    // for the stored gage name among the entries.
    refreshCropGageList();
    setCropGageSelection(true);

    label = Messages.getString("CDY_CropGrid_L");
    this.cropGridField = new FormLabel(label, false);
    this.cropGridField.setToolTipText(Messages.getString("CDY_CropGrid_TT"));
    this.cropGridBox = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
    this.gridChooserButton = new JButton(hms.IconStore.getIcon("DIALOG_GridChooser"));
    gp = (int)this.cropGridBox.getMaximumSize().getHeight();
    size = (int)this.cropGridBox.getMinimumSize().getHeight();
    this.gridChooserButton.setMaximumSize(new Dimension(gp, gp));
    this.gridChooserButton.setMinimumSize(new Dimension(size, size));
    gp = (int)this.cropGridBox.getPreferredSize().getHeight();
    this.gridChooserButton.setPreferredSize(new Dimension(gp, gp));
    gp = (int)this.cropGridBox.getSize().getHeight();
    this.gridChooserButton.setSize(gp, gp);
    this.gridChooserButton.setToolTipText(Messages.getString("CDY_CropGrid_Button_TT"));
    this.gridChooserButton.setActionCommand("select_crop_grid");
    this.gridChooserButton.addActionListener(this);
    // As with gages, the grid names are loaded first so that setCropGridSelection can find the
    // stored grid name.
    refreshCropGridList();
    setCropGridSelection(true);

    // This list is not sorted, so "dry only" stays first and is the default selection of the new
    // model.
    this.simultaneousField = new FormLabel(Messages.getString("CSM_Simultaneous_L"), false);
    this.simultaneousField.setToolTipText(Messages.getString("CSM_Simultaneous_TT"));
    list = new Vector();
    list.add(Messages.getString("CSM_Simultaneous_DryOnly"));
    list.add(Messages.getString("CSM_Simultaneous_WetDry"));
    this.simultaneousBox = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
    this.simultaneousBox.setModel(new DefaultComboBoxModel<String>(list));
    setSimultaneousSelection(true);

    JButton tmp6 = new JButton();
    tmp6.setVisible(false);

    this.uptakeField = new FormLabel(Messages.getString("CSM_PlantUptake_L"), false);
    this.uptakeField.setToolTipText(Messages.getString("CSM_PlantUptake_TT"));
    // Uptake methods are sorted and "None" is then inserted at index 0, matching the crop method
    // list.
    list = new Vector();
    list.add(Messages.getString("CDY_PlantUptake_Simple"));
    list.add(Messages.getString("CDY_PlantUptake_Tension"));
    Collections.sort(list, hms.model.data.DataUtil.nameComparator());
    list.add(0, Messages.getString("CDY_PlantUptake_None"));
    this.uptakeBox = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
    this.uptakeBox.setModel(new DefaultComboBoxModel<String>(list));
    setUptakeSelection(true);

    JButton tmp7 = new JButton();
    tmp7.setVisible(false);

    // Ten rows of three columns. Column 1 has weight 1.0 and column 0 and column 2 have weight 0,
    // so extra width goes to the value controls.
    TableLayout tl = new TableLayout(10, 3);
    tl.setColumnSize(0, 0.75);
    tl.setColumnSize(1, 0.5);
    tl.setColumnSize(2, 1.0);
    tl.setColumnAlignment(0, TableLayout.LEFT);
    tl.setColumnAlignment(1, TableLayout.FILL);
    tl.setColumnAlignment(2, TableLayout.CENTER);
    tl.setRowSize(0, TableLayout.PREFERRED);
    tl.setRowSize(1, TableLayout.PREFERRED);
    tl.setRowSize(2, TableLayout.PREFERRED);
    tl.setRowSize(3, TableLayout.PREFERRED);
    tl.setRowSize(4, TableLayout.PREFERRED);
    tl.setRowSize(5, TableLayout.PREFERRED);
    tl.setRowSize(6, TableLayout.PREFERRED);
    tl.setRowSize(7, TableLayout.PREFERRED);
    tl.setRowSize(8, TableLayout.PREFERRED);
    tl.setRowSize(9, TableLayout.PREFERRED);
    tl.setInsets(12, 4, 4, 4);
    tl.setHorizontalGap(2);
    tl.setVerticalGap(4);

    // The first cell of every row is aligned top-left, so the form labels line up on the left
    // edge.
    tl.setCellAlignment(0, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(1, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(2, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(3, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(4, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(5, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(6, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(7, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(8, 0, TableLayout.TOP_LEFT);
    tl.setCellAlignment(9, 0, TableLayout.TOP_LEFT);
    tl.setCellFill(0, 0, TableLayout.TOP_LEFT);
    tl.setColumnWeight(0, 0.0);
    tl.setColumnWeight(1, 1.0);
    tl.setColumnWeight(2, 0.0);

    // The components are added in groups of three, in order: title, element name, canopy, storage
    // method, fixed storage, crop method, crop gage, crop grid, simultaneous, and plant uptake.
    this.setLayout(tl);
    this.add(this.titleLabel);
    this.add(this.nameLabel);
    this.add(this.hiddenButton);
    this.add(eln);
    this.add(this.basinLabel);
    this.add(tmp1);
    this.add(this.canopyField);
    this.add(this.canopyValue);
    this.add(tmp2);
    this.add(this.storageField);
    this.add(this.storageMethodBox);
    this.add(tmp3);
    this.add(this.fixedStorageField);
    this.add(this.fixedStorageValue);
    this.add(tmp4);
    this.add(this.cropMethodField);
    this.add(this.cropMethodBox);
    this.add(tmp5);
    this.add(this.cropGageField);
    this.add(this.cropGageBox);
    this.add(this.gageChooserButton);
    this.add(this.cropGridField);
    this.add(this.cropGridBox);
    this.add(this.gridChooserButton);
    this.add(this.simultaneousField);
    this.add(this.simultaneousBox);
    this.add(tmp6);
    this.add(this.uptakeField);
    this.add(this.uptakeBox);
    this.add(tmp7);

    // These calls run after every control exists, so updateEnabled(true) reaches all fields here.
    // Earlier calls from the list refresh methods find some fields still null.
    updateVisibility(true);
    updateEnabled(true);
  }

  /**
   * Selects the plant uptake method of the current element, or "None" when
   * there is no element.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  protected void
    setUptakeSelection(boolean immediate)
  {
    // The immediate branch sets both the selection and the original value to the loaded choice.
    if (immediate)
    {
      UptakeMethod puc = null;
      if (this.element == null)
        puc = UptakeMethod.NONE;
      else
        puc = this.element.getPlantUptake().getType();

      // An uptake type that matches none of the three branches leaves the box as it is.
      if (puc.equals(UptakeMethod.NONE))
      {
        this.uptakeBox.setSelectedItem(Messages.getString("CDY_PlantUptake_None"));
        this.uptakeBox.setOriginalValue(Messages.getString("CDY_PlantUptake_None"));
      }
      else if (puc.equals(UptakeMethod.SIMPLE))
      {
        this.uptakeBox.setSelectedItem(Messages.getString("CDY_PlantUptake_Simple"));
        this.uptakeBox.setOriginalValue(Messages.getString("CDY_PlantUptake_Simple"));
      }
      else if (puc.equals(UptakeMethod.DEFAULT_TENSION_FACTOR))
      {
        this.uptakeBox.setSelectedItem(Messages.getString("CDY_PlantUptake_Tension"));
        this.uptakeBox.setOriginalValue(Messages.getString("CDY_PlantUptake_Tension"));
      }
    }
    else
    {
      UptakeMethod puc = null;
      if (this.element == null)
        puc = UptakeMethod.NONE;
      else
        puc = this.element.getPlantUptake().getType();

      // The uptake type is read now, on the caller's thread, and UptakeUpdater applies it to the
      // box later on the event thread.
      SwingUtilities.invokeLater(new UptakeUpdater(this, puc));
    }
  }

  /**
   * Reloads the list of crop coefficient gage names, with the "no gage" entry
   * first.
   */
  protected void
    refreshCropGageList()
  {
    try // NOTE that this can throw a NullPointerException.
    {
      // Names of all crop coefficient gages in the registry are collected and sorted. The "no
      // gage" entry then goes to index 0. Example: gages B and A give [no gage, A, B] when the
      // comparator orders A first.
      List list = ProjectDataRegistry.getGageData().listElements(GageType.CROP_COEFFICIENT);
      Vector gages = new Vector();
      int size = list.size();
      for (int i = 0; i < size; i++)
      {
        DataEntry de = (DataEntry)list.get(i);
        gages.add(de.getName());
      }
      Collections.sort(gages, hms.model.data.DataUtil.nameComparator());
      gages.add(0, Messages.getString("CDY_No_CropGage_Name"));
      this.cropGageBox.setModel(new DefaultComboBoxModel<String>(gages));
      // Refreshing the list also refreshes the enabled state, because the gage box is enabled only
      // when it holds more than the "no gage" entry.
      updateEnabled(true);
    }
    catch (NullPointerException ex)
    {
    }
  }

  /**
   * Selects one of the crop gage names in the editor based on the time series
   * refrence for the subbasin. This method does not modify the current watch
   * list.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  protected void
    setCropGageSelection(boolean immediate)
  {
    if (immediate)
    {
      // The name stays empty unless the element uses a time series crop coefficient method. In
      // that case it is the method's gage name, which may be null or empty.
      String str = "";
      if (this.element != null)
      {
        CropCoefficientMethod cc = this.element.getCropCoefficientMethod();
        if (cc.getType().equals(CropCoefficientType.TIME_SERIES))
        {
          CropCoefficientCanopy cc2 = (CropCoefficientCanopy)cc;
          str = cc2.getGageName();
        }
      }
      // A null or empty gage name falls through to the "no gage" entry.
      if (str != null && str.length() > 0)
      {
        this.cropGageBox.setSelectedItem(str);
        this.cropGageBox.setOriginalValue(str);
        // If the box reports no selection after trying the stored name, the "no gage" entry is
        // used as both the selection and the original value.
        if (this.cropGageBox.getSelectedItem() == null)
        {
          this.cropGageBox.setSelectedItem(Messages.getString("CDY_No_CropGage_Name"));
          this.cropGageBox.setOriginalValue(Messages.getString("CDY_No_CropGage_Name"));
        }
      }
      else
      {
        this.cropGageBox.setSelectedItem(Messages.getString("CDY_No_CropGage_Name"));
        this.cropGageBox.setOriginalValue(Messages.getString("CDY_No_CropGage_Name"));
      }
    }
    else
    {
      String str = "";
      if (this.element != null)
      {
        CropCoefficientMethod cc = this.element.getCropCoefficientMethod();
        if (cc.getType().equals(CropCoefficientType.TIME_SERIES))
        {
          CropCoefficientCanopy cc2 = (CropCoefficientCanopy)cc;
          str = cc2.getGageName();
        }
      }
      // The gage name is captured now and may be "" or null; CropGageUpdater applies it on the
      // event thread.
      SwingUtilities.invokeLater(new CropGageUpdater(this, str));
    }
  }

  /**
   * Selects the method used to specify crop coefficients. This can be time
   * series specific; grid series specific; or not applicable.
   */
  protected void
    refreshCropMethod()
  {
    // The crop method box update is always deferred to the event thread, whichever thread calls
    // this.
    SwingUtilities.invokeLater(new CropMethodUpdater(this));
  }

  /**
   * Reloads the list of crop coefficient grid names, with the "no grid" entry
   * first.
   */
  protected void
    refreshCropGridList()
  {
    try // NOTE that this can throw a NullPointerException.
    {
      // Same pattern as the gage list: grid names are sorted and the "no grid" entry goes first at
      // index 0.
      List list = ProjectDataRegistry.getGridData().listElements(DataType.CROP_COEFFICIENT);
      Vector grids = new Vector();
      int size = list.size();
      for (int i = 0; i < size; i++)
      {
        CropGrid ag = (CropGrid)list.get(i);
        grids.add(ag.getName());
      }
      Collections.sort(grids, hms.model.data.DataUtil.nameComparator());
      grids.add(0, Messages.getString("CDY_No_CropGrid_Name"));
      this.cropGridBox.setModel(new DefaultComboBoxModel<String>(grids));
      updateEnabled(true);
    }
    catch (NullPointerException ex)
    {
    }
  }

  /**
   * Selects one of the crop grid names in the editor based on the crop
   * coefficient grid reference for the subbasin. This method does not modify
   * the current watch list.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  protected void
    setCropGridSelection(boolean immediate)
  {
    if (immediate)
    {
      // The name stays empty unless the crop coefficient method is a variable grid; the grid name
      // may itself be null or empty.
      String str = "";
      if (this.element != null)
      {
        CropCoefficientMethod cc = this.element.getCropCoefficientMethod();
        if (cc.getType().equals(CropCoefficientType.VARIABLE_GRID))
        {
          VariableGridCanopy cc2 = (VariableGridCanopy)cc;
          str = cc2.getGridName();
        }
      }
      if (str != null && str.length() > 0)
      {
        this.cropGridBox.setSelectedItem(str);
        this.cropGridBox.setOriginalValue(str);
        // The "no grid" entry replaces the stored name when the box reports no selection
        // afterwards.
        if (this.cropGridBox.getSelectedItem() == null)
        {
          this.cropGridBox.setSelectedItem(Messages.getString("CDY_No_CropGrid_Name"));
          this.cropGridBox.setOriginalValue(Messages.getString("CDY_No_CropGrid_Name"));
        }
      }
      else
      {
        this.cropGridBox.setSelectedItem(Messages.getString("CDY_No_CropGrid_Name"));
        this.cropGridBox.setOriginalValue(Messages.getString("CDY_No_CropGrid_Name"));
      }
    }
    else
    {
      String str = "";
      if (this.element != null)
      {
        CropCoefficientMethod cc = this.element.getCropCoefficientMethod();
        if (cc.getType().equals(CropCoefficientType.VARIABLE_GRID))
        {
          VariableGridCanopy cc2 = (VariableGridCanopy)cc;
          str = cc2.getGridName();
        }
      }
      // The grid name is captured now and applied to the box by CropGridUpdater on the event
      // thread.
      SwingUtilities.invokeLater(new CropGridUpdater(this, str));
    }
  }

  /**
   * Refreshes the crop grid view on the Swing event thread.
   */
  protected void
    refreshCropGridView()
  {
    // The grid view update is always deferred to the event thread, whichever thread calls this.
    SwingUtilities.invokeLater(new CropGridViewUpdater(this));
  }

  /**
   * Sets the element name text.
   *
   * @param name
   *          Name of the elements editor.
   */
  @Override
  public void
    setNameText(String name)
  {
    // The caption is changed on the event thread even when this is called from another thread.
    SwingUtilities.invokeLater(new CaptionUpdater(this, name));
  }

  /**
   * Rebinds the editor to the canopy of the new basin object and reloads the
   * editor.
   */
  @Override
  protected void
    onBasinReplaced(Subbasin basin)
  {
    // With mode 1 the panel keeps its current element and watchers, and the new basin is ignored.
    if (this.mode == 1)
    {
      // The element editor is not rebound to the new basin.
      return;
    }

    // Only the watchers that read the element are dropped. The basin watcher and the registry
    // watchers stay attached, since they do not depend on which canopy is bound.
    if (this.canopyWatcher != null)
    {
      this.canopyWatcher.detach();
      this.canopyWatcher = null;
    }
    if (this.timeSeriesWatcher != null)
    {
      this.timeSeriesWatcher.detach();
      this.timeSeriesWatcher = null;
    }
    if (this.gridSeriesWatcher != null)
    {
      this.gridSeriesWatcher.detach();
      this.gridSeriesWatcher = null;
    }
    if (this.fixedStorageWatcher != null)
    {
      this.fixedStorageWatcher.detach();
      this.fixedStorageWatcher = null;
    }

    // Take the new canopy only if it uses this editor's method.
    Canopy ce = basin.getGlobalCanopy();
    // The new global canopy is bound only when it reports fixed storage and a DYNAMIC method;
    // otherwise element becomes null, and the later updateEnabled call disables the controls.
    if (ce.isFixedStorage() && ce.getMethod().equals(getCanopyMethod()))
      this.element = (CanopyElement)ce;
    else
      this.element = null;

    // Then re-attach the watchers.
    if (this.element != null)
    {
      this.canopyWatcher = new CanopyWatcher(this, this, this.element);
      refreshFixedStorageWatcher();
      refreshCropWatchers();
    }

    // Finally update the views.
    updateViews();
    // reload() queues one updater per control, and updateEnabled(false) queues the enabled state
    // after them.
    reload();
    updateEnabled(false);
  }

  /**
   * Returns a flag indicating whether any basin field in the editor has been
   * modified.
   *
   * @param nt
   * @return True if a field was modified; or false if not.
   */
  @Override
  public boolean
    needsSave(NodeType nt)
  {
    // Only the BASIN node type can report unsaved changes. For BASIN, any single modified control
    // makes the result true.
    if (nt.equals(NodeType.BASIN))
    {
      if (this.canopyValue.isModified() == false && this.storageMethodBox.isModified() == false &&
          this.fixedStorageValue.isModified() == false && this.cropMethodBox.isModified() == false &&
          this.cropGageBox.isModified() == false && this.cropGridBox.isModified() == false &&
          this.simultaneousBox.isModified() == false && this.uptakeBox.isModified() == false)
        return false;
      else
        return true;
    }
    else
      return false;
  }

  /**
   * Selects fixed as the storage method.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  void
    setStorageMethodSelection(boolean immediate)
  {
    // Both branches select the fixed method, the only entry in the list, whatever the element
    // holds.
    if (immediate)
    {
      this.storageMethodBox.setSelectedItem(Messages.getString("CDY_StorageMethod_Fixed"));
      this.storageMethodBox.setOriginalValue(Messages.getString("CDY_StorageMethod_Fixed"));
    }
    else
      SwingUtilities.invokeLater(new StorageMethodUpdater(this));
  }

  /**
   * Selects the crop coefficient method of the current element; "None" is
   * chosen when there is no element or no matching method.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  final void
    setCropMethodSelection(boolean immediate)
  {
    if (immediate)
    {
      // A null element throws inside the try. The caught exception sets FIXED, which matches
      // neither branch below, so "None" is selected.
      CropCoefficientType cct = null;
      try
      {
        cct = this.element.getCropCoefficientMethod().getType();
      }
      catch (NullPointerException ex)
      {
        cct = CropCoefficientType.FIXED;
      }
      if (cct.equals(CropCoefficientType.TIME_SERIES))
      {
        // The box is changed only when it shows another choice. JComboBox.setSelectedItem fires an
        // action event even for the same item, and that event would reach applyCropMethod through
        // actionPerformed.
        String sv = (String)this.cropMethodBox.getSelectedItem();
        if (sv.compareTo(Messages.getString("CDY_CropMethod_TimeSeries")) != 0)
          this.cropMethodBox.setSelectedItem(Messages.getString("CDY_CropMethod_TimeSeries"));
        this.cropMethodBox.setOriginalValue(Messages.getString("CDY_CropMethod_TimeSeries"));
      }
      else if (cct.equals(CropCoefficientType.VARIABLE_GRID))
      {
        String sv = (String)this.cropMethodBox.getSelectedItem();
        if (sv.compareTo(Messages.getString("CDY_CropMethod_GridSeries")) != 0)
          this.cropMethodBox.setSelectedItem(Messages.getString("CDY_CropMethod_GridSeries"));
        this.cropMethodBox.setOriginalValue(Messages.getString("CDY_CropMethod_GridSeries"));
      }
      else
      {
        String sv = (String)this.cropMethodBox.getSelectedItem();
        if (sv.compareTo(Messages.getString("CDY_CropMethod_None")) != 0)
          this.cropMethodBox.setSelectedItem(Messages.getString("CDY_CropMethod_None"));
        // The original value is recorded even when the selection is left alone, so the loaded
        // choice becomes the baseline in every branch.
        this.cropMethodBox.setOriginalValue(Messages.getString("CDY_CropMethod_None"));
      }
    }
    else
    {
      CropCoefficientType cct = null;
      try
      {
        cct = this.element.getCropCoefficientMethod().getType();
      }
      catch (NullPointerException ex)
      {
        cct = CropCoefficientType.FIXED;
      }
      // The type is read now, with the same null fallback to FIXED, and CropMethodRefresher
      // applies it on the event thread.
      SwingUtilities.invokeLater(new CropMethodRefresher(this, cct));
    }
  }

  /**
   * Updates the series and GUI components for this subbasin.
   */
  void
    updateViews()
  {
    // The view reload runs later on the event thread through ViewReloader.
    SwingUtilities.invokeLater(new ViewReloader(this));
  }

  @Override
  public void
    reload()
  {
    // Every step uses its deferred form, so reload() can be called off the event thread. The
    // values are read now and the controls are set when the queued updaters run in order.
    updateCanopyField();
    setStorageMethodSelection(false);
    updateFixedStorageField();
    setCropMethodSelection(false);
    setCropGageSelection(false);
    setCropGridSelection(false);
    setSimultaneousSelection(false);
    setUptakeSelection(false);
  }

  /**
   * Updates the canopy value field from the current element; the field is
   * cleared when there is no value.
   */
  final void
    updateCanopyField()
  {
    String svText = "";
    // The canopy text is filled only for an element with fixed storage and a defined canopy value;
    // every other case clears the field.
    if (this.element != null && this.element.isFixedStorage())
    {
      if (this.element.getCanopyValue().isDefined())
        svText = this.element.getCanopyValue().toString();
    }
    SwingUtilities.invokeLater(new CanopyNameUpdater(this, svText));
  }

  /**
   * Updates the fixed storage value field from the current element; the field
   * is cleared when the storage is not fixed or has no value.
   */
  final void
    updateFixedStorageField()
  {
    String svText = "";
    if (this.element != null)
    {
      InterceptionCapacityMethod icm = this.element.getStorageMethod();
      // Text is produced only for a FIXED storage method with a defined value, matching how
      // initComponents fills the field.
      if (icm.getType().equals(InterceptionCapacityType.FIXED))
      {
        InterceptionModel im = (InterceptionModel)icm;
        if (im.getFixedStorage().isDefined())
          svText = im.getFixedStorage().toString();
      }
    }
    SwingUtilities.invokeLater(new FixedStorageNameUpdater(this, svText));
  }

  /**
   * Selects the element simultaneous (wet/dry) option based on the current
   * element or "dry only" if not specified.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  final void
    setSimultaneousSelection(boolean immediate)
  {
    if (immediate)
    {
      // A null element is caught and treated as not simultaneous, which selects "dry only".
      boolean bv = false;
      try
      {
        bv = this.element.isSimultaneous();
      }
      catch (NullPointerException ex)
      {
        bv = false;
      }
      if (bv == true)
      {
        this.simultaneousBox.setSelectedItem(Messages.getString("CSM_Simultaneous_WetDry"));
        this.simultaneousBox.setOriginalValue(Messages.getString("CSM_Simultaneous_WetDry"));
      }
      else
      {
        this.simultaneousBox.setSelectedItem(Messages.getString("CSM_Simultaneous_DryOnly"));
        this.simultaneousBox.setOriginalValue(Messages.getString("CSM_Simultaneous_DryOnly"));
      }
    }
    else
    {
      boolean bv = false;
      try
      {
        bv = this.element.isSimultaneous();
      }
      catch (NullPointerException ex)
      {
        bv = false;
      }
      // The flag is read now and SimultaneousUpdater selects the matching entry on the event
      // thread.
      SwingUtilities.invokeLater(new SimultaneousUpdater(this, bv));
    }
  }

  /**
   * Applies all changes in the editor to the canopy element and re-attaches
   * the watchers. Returns false when a value could not be set.
   */
  @Override
  public boolean
    apply()
  {
    boolean valid = true;

    // With nothing to write, apply() reports success without detaching or re-creating any watcher.
    if (this.element == null || this.element.isFixedStorage() == false)
      return true;

    // Detach the watchers while the element is being changed.
    if (this.canopyWatcher != null)
    {
      this.canopyWatcher.detach();
      this.canopyWatcher = null;
    }
    if (this.timeSeriesWatcher != null)
    {
      this.timeSeriesWatcher.detach();
      this.timeSeriesWatcher = null;
    }
    if (this.gridSeriesWatcher != null)
    {
      this.gridSeriesWatcher.detach();
      this.gridSeriesWatcher = null;
    }
    if (this.fixedStorageWatcher != null)
    {
      this.fixedStorageWatcher.detach();
      this.fixedStorageWatcher = null;
    }

    int counterror = 0;
    int rangeerror = 0;
    // The canopy value is parsed from the field text; a nonzero return marks a failure and is
    // checked at the end.
    int parsererror = this.element.setCanopyValue(this.canopyValue.getText());

    // Apply the selected storage method and its value.
    String sv = (String)this.storageMethodBox.getSelectedItem();
    // The storage type is set before the cast below, so getStorageMethod returns the
    // InterceptionModel for FIXED. applyStorageMethod also rebuilds the fixed storage watcher at
    // this point.
    applyStorageMethod(sv);
    if (sv.compareTo(Messages.getString("CDY_StorageMethod_Fixed")) == 0)
    {
      InterceptionModel im = (InterceptionModel)this.element.getStorageMethod();
      // The fixed storage setter's return adds to counterror; a nonzero total makes apply() return
      // false.
      counterror += im.setFixedStorage(this.fixedStorageValue.getText());
    }

    // Apply the crop coefficient method and its gage or grid.
    sv = (String)this.cropMethodBox.getSelectedItem();
    // The crop coefficient type is set first, so the method read back has the class each cast
    // below expects. applyCropMethod also rebuilds the crop watchers at this point.
    applyCropMethod(sv);
    if (sv.compareTo(Messages.getString("CDY_CropMethod_TimeSeries")) == 0)
    {
      CropCoefficientCanopy cc = (CropCoefficientCanopy)this.element.getCropCoefficientMethod();
      sv = (String)this.cropGageBox.getSelectedItem();
      // The "no gage" entry is stored as an empty gage name, and the same holds for "no grid"
      // below; setCropGageSelection maps an empty name back to that entry.
      if (sv.compareTo(Messages.getString("CDY_No_CropGage_Name")) == 0)
        cc.setGageName("");
      else
        cc.setGageName(sv);
    }
    else if (sv.compareTo(Messages.getString("CDY_CropMethod_GridSeries")) == 0)
    {
      VariableGridCanopy vgc = (VariableGridCanopy)this.element.getCropCoefficientMethod();
      sv = (String)this.cropGridBox.getSelectedItem();
      if (sv.compareTo(Messages.getString("CDY_No_CropGrid_Name")) == 0)
        vgc.setGridName("");
      else
        vgc.setGridName(sv);
    }

    // Apply the simultaneous option.
    sv = (String)this.simultaneousBox.getSelectedItem();
    // Any entry other than wet/dry, including "dry only", stores false.
    if (sv.compareTo(Messages.getString("CSM_Simultaneous_WetDry")) == 0)
      this.element.setSimultaneous(true);
    else
      this.element.setSimultaneous(false);

    // A selection matching none of the three uptake names leaves the element's uptake method
    // unchanged.
    sv = (String)this.uptakeBox.getSelectedItem();
    if (sv.compareTo(Messages.getString("CDY_PlantUptake_None")) == 0)
      this.element.setUptakeMethod(UptakeMethod.NONE);
    else if (sv.compareTo(Messages.getString("CDY_PlantUptake_Simple")) == 0)
      this.element.setUptakeMethod(UptakeMethod.SIMPLE);
    else if (sv.compareTo(Messages.getString("CDY_PlantUptake_Tension")) == 0)
      this.element.setUptakeMethod(UptakeMethod.DEFAULT_TENSION_FACTOR);

    // Re-attach the watchers after the changes are applied.
    this.canopyWatcher = new CanopyWatcher(this, this, this.element);
    // The refresh calls detach any watchers that applyStorageMethod and applyCropMethod built
    // earlier, so at most one of each kind is attached afterwards.
    refreshFixedStorageWatcher();
    refreshCropWatchers();

    // Finally report value parsing errors and out-of-range values.
    if (parsererror != 0 || rangeerror != 0 || counterror != 0)
      valid = false;

    // Example: canopy text that parses with a fixed storage setter returning 1 leaves parsererror
    // 0 and counterror 1, so apply() returns false.
    return valid;
  }

  /**
   * Shows the fields that belong to the storage and crop coefficient methods
   * currently selected in the combo-box controls.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  public void
    updateVisibility(boolean immediate)
  {
    if (immediate)
    {
      // After dispose() the panel changes no visibility at all.
      if (this.disposed)
        return;

      // Every dependent row is hidden first and then the matching one is shown. Example: crop
      // method "None" leaves both the gage row and the grid row hidden.
      String sv = (String)this.storageMethodBox.getSelectedItem();
      this.fixedStorageField.setVisible(false);
      this.fixedStorageValue.setVisible(false);
      if (sv.compareTo(Messages.getString("CDY_StorageMethod_Fixed")) == 0)
      {
        this.fixedStorageField.setVisible(true);
        this.fixedStorageValue.setVisible(true);
      }

      sv = (String)this.cropMethodBox.getSelectedItem();
      this.cropGageField.setVisible(false);
      this.cropGageBox.setVisible(false);
      this.gageChooserButton.setVisible(false);
      this.cropGridField.setVisible(false);
      this.cropGridBox.setVisible(false);
      this.gridChooserButton.setVisible(false);
      if (sv.compareTo(Messages.getString("CDY_CropMethod_TimeSeries")) == 0)
      {
        this.cropGageField.setVisible(true);
        this.cropGageBox.setVisible(true);
        this.gageChooserButton.setVisible(true);
      }
      else if (sv.compareTo(Messages.getString("CDY_CropMethod_GridSeries")) == 0)
      {
        this.cropGridField.setVisible(true);
        this.cropGridBox.setVisible(true);
        this.gridChooserButton.setVisible(true);
      }

      // Plant uptake is always shown.
      this.uptakeField.setVisible(true);
      // The uptake row is shown in every case, whatever the other selections are.
      this.uptakeBox.setVisible(true);
    }
    else
    {
      String sv1 = (String)this.storageMethodBox.getSelectedItem();
      String sv2 = (String)this.cropMethodBox.getSelectedItem();
      // Both selections are read now, and CanopyVisibilityUpdater applies the matching visibility
      // on the event thread.
      SwingUtilities.invokeLater(new CanopyVisibilityUpdater(this, sv1, sv2));
    }
  }

  /**
   * Enables the editor controls when the element can be edited and saving is
   * permitted; otherwise disables them.
   *
   * @param immediate
   *          Flag indicating processing is occurring in Swing's GUI thread.
   */
  public void
    updateEnabled(boolean immediate)
  {
    // Whether saving is permitted is read on the caller's thread, so the deferred updater gets the
    // value as it was at this call.
    boolean flag = this.model.savePermitted();

    if (immediate)
    {
      // Every control is disabled when no element is bound, when the element lacks fixed storage,
      // or when saving is not permitted.
      if (this.element == null || this.element.isFixedStorage() == false || flag == false)
      {
        // Each control has its own try block, so a control that is still null while initComponents
        // runs skips only that control and the rest are still updated.
        try
        {
          this.canopyValue.setEnabled(false);
          this.canopyValue.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.storageMethodBox.setEnabled(false);
          this.storageMethodBox.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.fixedStorageValue.setEnabled(false);
          this.fixedStorageValue.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.cropMethodBox.setEnabled(false);
          this.cropMethodBox.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.cropGageBox.setEnabled(false);
          this.cropGageBox.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.cropGridBox.setEnabled(false);
          this.cropGridBox.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.simultaneousBox.setEnabled(false);
          this.simultaneousBox.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.uptakeBox.setEnabled(false);
          this.uptakeBox.setOpaque(false);
        }
        catch (NullPointerException ex)
        {
        }
      }
      else
      {
        try
        {
          this.canopyValue.setEnabled(true);
          this.canopyValue.setOpaque(true);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.storageMethodBox.setEnabled(false);
          this.storageMethodBox.setOpaque(true);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.fixedStorageValue.setEnabled(true);
          this.fixedStorageValue.setOpaque(true);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.cropMethodBox.setEnabled(true);
          this.cropMethodBox.setOpaque(true);
        }
        catch (NullPointerException ex)
        {
        }
        // The gage box and its chooser are enabled only when the list holds a real gage besides
        // the "no gage" entry. Example: a model of size 1 disables both; size 3 enables both.
        try
        {
          if (this.cropGageBox.getModel().getSize() > 1) // "None" in list!
          {
            this.cropGageBox.setEnabled(true);
            this.gageChooserButton.setEnabled(true);
          }
          else
          {
            this.cropGageBox.setEnabled(false);
            this.gageChooserButton.setEnabled(false);
          }
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          // The grid box follows the same rule as the gage box, and its opaque state follows its
          // enabled state.
          if (this.cropGridBox.getModel().getSize() > 1) // "None" in list!
          {
            this.cropGridBox.setEnabled(true);
            this.cropGridBox.setOpaque(true);
            this.gridChooserButton.setEnabled(true);
          }
          else
          {
            this.cropGridBox.setEnabled(false);
            this.cropGridBox.setOpaque(false);
            this.gridChooserButton.setEnabled(false);
          }
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.simultaneousBox.setEnabled(true);
          this.simultaneousBox.setOpaque(true);
        }
        catch (NullPointerException ex)
        {
        }
        try
        {
          this.uptakeBox.setEnabled(true);
          this.uptakeBox.setOpaque(true);
        }
        catch (NullPointerException ex)
        {
        }
      }
    }
    else
      SwingUtilities.invokeLater(new CanopyEnabledUpdater(this, flag));
  }

  /**
   * Applies the storage method currently selected in the editor.
   *
   * @param choice
   *          String name of the selected storage method.
   */
  void
    applyStorageMethod(String choice)
  {
    // With no element only the watcher refresh runs. Any choice other than the fixed entry sets
    // the storage type to NONE.
    if (this.element != null)
    {
      if (choice.compareTo(Messages.getString("CDY_StorageMethod_Fixed")) == 0)
        this.element.setStorageType(InterceptionCapacityType.FIXED);
      else
        this.element.setStorageType(InterceptionCapacityType.NONE);
    }

    // Re-attach the fixed storage watcher.
    refreshFixedStorageWatcher();
  }

  /**
   * Applies the crop coefficient method currently selected in the editor.
   *
   * @param choice
   *          String name of the selected crop coefficient method.
   */
  void
    applyCropMethod(String choice)
  {
    // Any choice other than time series or grid series, including "None", sets the crop
    // coefficient type to NONE.
    if (this.element != null)
    {
      if (choice.compareTo(Messages.getString("CDY_CropMethod_TimeSeries")) == 0)
        this.element.setCropCoefficientType(CropCoefficientType.TIME_SERIES);
      else if (choice.compareTo(Messages.getString("CDY_CropMethod_GridSeries")) == 0)
        this.element.setCropCoefficientType(CropCoefficientType.VARIABLE_GRID);
      else
        this.element.setCropCoefficientType(CropCoefficientType.NONE);
    }

    // Re-attach the crop coefficient watchers.
    refreshCropWatchers();
  }

  /**
   * Handles action completion events to control the properties for the specific
   * basin being edited. The event is one of:
   *
   * <li>storage_method - current storage method changed</li> <li>crop_method -
   * current crop method changed</li> <li>select_crop_gage - choose crop
   * gage</li> <li>select_crop_grid - choose crop grid</li>
   *
   * @param event
   */
  @Override
  public void
    actionPerformed(ActionEvent event)
  {
    // The commands are the strings set in initComponents: a change in either method box is written
    // to the element at once, and the two chooser buttons open a selection dialog.
    if (event.getActionCommand().compareTo("storage_method") == 0)
    {
      String choice = (String)this.storageMethodBox.getSelectedItem();
      applyStorageMethod(choice);
    }
    else if (event.getActionCommand().compareTo("crop_method") == 0)
    {
      String choice = (String)this.cropMethodBox.getSelectedItem();
      applyCropMethod(choice);
    }
    else if (event.getActionCommand().compareTo("select_crop_grid") == 0)
    {
      // Maps each real grid name to its location, sorted by the name comparator. The loop starts
      // at 1 to skip the "no grid" entry at index 0.
      TreeMap dataLoc = new TreeMap(hms.model.data.DataUtil.nameComparator());
      for (int i = 1; i < this.cropGridBox.getModel().getSize(); i++)
      {
        String sv = this.cropGridBox.getModel().getElementAt(i);
        CropGrid tsdse = ProjectDataRegistry.getGridData()
            .getElementFor(sv, DataType.CROP_COEFFICIENT);
        dataLoc.put(tsdse.getName(), tsdse.getLocation());
      }

      ChooserDialog chooser = null;
      // The container four levels up decides the dialog owner. An ExplorerPanel uses the main
      // frame, a plain JPanel uses the frame three levels above it, and any other container opens
      // no dialog.
      Component bar = this.getParent().getParent().getParent().getParent();
      if (bar instanceof ExplorerPanel)
        chooser = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GRID_SELECTION, this.cropGridBox,
            dataLoc);
      else if (bar instanceof JPanel)
        chooser = new ChooserDialog((Frame)bar.getParent().getParent().getParent(),
            ChooserDialog.GRID_SELECTION, this.cropGridBox, dataLoc);
      // The dialog receives the grid box itself along with the name map.
      if (chooser != null)
        chooser.showDialog();
    }
    else if (event.getActionCommand().compareTo("select_crop_gage") == 0)
    {
      // Maps each real gage name to its B part, skipping the "no gage" entry at index 0.
      TreeMap dataLoc = new TreeMap(hms.model.data.DataUtil.nameComparator());
      for (int i = 1; i < this.cropGageBox.getModel().getSize(); i++)
      {
        String sv = this.cropGageBox.getModel().getElementAt(i);
        DataEntry tsde = ProjectDataRegistry.getGageData().getTypedElement(sv,
            GageType.CROP_COEFFICIENT);
        dataLoc.put(tsde.getName(), tsde.getBPart());
      }

      ChooserDialog chooser = null;
      Component bar = this.getParent().getParent().getParent().getParent();
      if (bar instanceof ExplorerPanel)
        chooser = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_SELECTION, this.cropGageBox,
            dataLoc);
      else if (bar instanceof JPanel)
        chooser = new ChooserDialog((Frame)bar.getParent().getParent().getParent(),
            ChooserDialog.GAGE_SELECTION, this.cropGageBox, dataLoc);
      // The chooser opens only when one of the two container cases matched; it receives the gage
      // box itself along with the name map.
      if (chooser != null)
        chooser.showDialog();
    }
  }

}
