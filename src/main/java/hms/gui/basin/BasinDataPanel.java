/*
 * Edits a diversion element whose diverter is a weir. The panel shows the method, a diverted
 * rating curve and a tailwater curve chosen from the project's stage-flow tables, and the crest
 * elevation, length and coefficient as text fields. initComponents fills the fields from the
 * WeirDiverter model and lays them out in an eight-row, three-column table. apply writes the field
 * values back, and reload reads them out again through tasks queued on the Swing event thread.
 * Three listeners created with the panel react to element, table and paired-data changes; dispose
 * releases them and sets the disposed flag that every queued task except EnabledStateTask checks
 * first.
 */
package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.IconStore;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.WeirDiverter;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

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
import javax.swing.SwingUtilities;

public class BasinDataPanel
    extends BasinEditorPanel
    implements ActionListener
{
  /** the diverter model configured here */
  protected WeirDiverter model = (WeirDiverter) element.getDiverter();

  /** the name of the element (diversion) */
  protected JLabel elementNameLabel;

  /** the diversion method */
  protected ComboBox<String> methodCombo;

  /** the weir length */
  protected ValueField lengthField;

  /** the crest elevation */
  protected ValueField crestField;

  /** the weir coefficient */
  protected ValueField coefficientField;

  /** field to select a diverted rating curve */
  protected ComboBox<String> ratingCombo;

  /**
   * Opens the paired-data chooser for the diverted rating curve; it uses the action command
   * "select_rating", which actionPerformed matches.
   */
  protected JButton ratingChooserButton;

  /** field to select the tailwater */
  protected ComboBox<String> tailwaterCombo;

  /** tailwater rating curve chooser button */
  protected JButton tailwaterChooserButton;

  /**
   * listens for changes to this element
   */
  private BasinListener2 basinListener = new BasinListener2 (this, this, element);

  /**
   * listens for changes to the table state
   */
  private TableListener tableListener = new TableListener (this, this,
                                                                model);

  /**
   * listens for changes to paired data
   */
  private BasinDataListener dataListener = new BasinDataListener (this, this,
      ProjectDataRegistry.getPairedDataContainer());

  /**
   * Construct a <code>BasinDataPanel</code>.
   *
   * @param diversion the diversion element
   * @param basinModel the basin model
   */
  public BasinDataPanel (Diversion diversion, BasinModel2 basinModel)
  {
    super (diversion, basinModel);

    // Called only after the superclass constructor and this class's field initialisers, so model
    // and the three listeners already exist when the fields are filled.
    initComponents();
  }

  /**
   * Determine if the particular content on this panel requires a save
   * operation if it were to change.  
   * @param nodeType The node type that would be affected by the save
   * operation.
   * @return boolean true if a save is required
   */
  @Override
  public boolean needsSave (NodeType nodeType)
  {

    // Only basin saves are affected by this panel; for any other node type the answer is false
    // whatever has been edited.
    if (nodeType.equals (NodeType.BASIN))
    {
      // One modified editor out of the six is enough to require a save.
      if (coefficientField.isModified() || 
          crestField.isModified() ||
          lengthField.isModified() ||
          ratingCombo.isModified() ||
          tailwaterCombo.isModified() ||
          methodCombo.isModified())
      {
        return true;
      }
      else return false;
    }
    else return false;
  }

  /**
   * Release local resources.
   */
  @Override
  public void dispose()
  {
    super.dispose();
    // Each listener is released once and its field set to null, so a repeated dispose skips them.
    if (basinListener != null)
    {
      basinListener.detach();
      basinListener = null;
    }
    if (tableListener != null)
    {
      tableListener.release();
      tableListener = null;
    }
    if (dataListener != null)
    {
      // refresh here does no rebuilding; it only clears the listener's panel reference.
      dataListener.refresh();
      dataListener = null;
    }

    model = null;
    // Queued Set and Refresh tasks test this flag and return without touching the fields once it
    // is set.
    disposed = true;
  }

  /**
   * Create components, configure layout and place components on
   * content panel.
   */
  @Override
  public void initComponents()
  {
    super.initComponents();

    // for text which should be bold
    Font f = getFont();
    // A bold copy of the panel font, with the same name and size, used for the element-name row.
    Font b = new Font(f.getName(), Font.BOLD, f.getSize());

    Font bold = b;

    JLabel label;
    FormLabel methodLabel;
    FormLabel ratingLabel;
    FormLabel crestLabel;
    FormLabel lengthLabel;
    FormLabel coefficientLabel;
    FormLabel tailwaterLabel;

    label = new JLabel(Messages.getText("Element_Name_L"));
    label.setHorizontalTextPosition(JLabel.RIGHT);
    label.setToolTipText(Messages.getText("Element_Name_TT"));
    label.setFont(bold);

    elementNameLabel = new JLabel(element.getName());
    elementNameLabel.setHorizontalAlignment(JLabel.LEADING);
    elementNameLabel.setFont(bold);

    // spacer button
    JButton btn = new JButton();
    // Hidden buttons fill the third column of rows that have no chooser, so each row added below
    // contributes exactly three components.
    btn.setVisible(false);

    methodLabel = new FormLabel(Messages.getText("DLW_Method_L"), false);
    methodLabel.setToolTipText(Messages.getText("DLW_Method_TT"));

    Vector methodChoices = new Vector();
    // Only one method is offered, so the sort leaves the list unchanged and the method combo is
    // disabled in every enabled state.
    methodChoices.add(Messages.getText("DLW_Method_BR"));

    // sort the methods in locale-specific alphabetical order
    Collections.sort(methodChoices,
                     DataUtil.getCollator());

    // create the method combo box
    methodCombo = new ComboBox<String>(DataFormats.TEXT.getFilter());
    methodCombo.setModel(new DefaultComboBoxModel<String>(methodChoices));
    methodCombo.setEnabled(false);

    // spacer button
    JButton btn1 = new JButton();
    btn1.setVisible(false);
    
    ratingLabel = new FormLabel(Messages.getText("DBR_Rating_L"), true);
    ratingLabel.setToolTipText(Messages.getText("DBR_Rating_TT"));

    ratingCombo = new ComboBox<String>(DataFormats.TEXT.getFilter());
    
    ratingChooserButton = new JButton (IconStore.getIcon ("DIALOG_PairedDataChooser"));
    // The chooser button is made square with sides equal to the combo's maximum, minimum and
    // preferred heights, so it matches the height of the field beside it.
    int maxheight = (int) ((ratingCombo.getMaximumSize()).getHeight());
    int minheight = (int) ((ratingCombo.getMinimumSize()).getHeight());
    int prefheight = (int) ((ratingCombo.getPreferredSize()).getHeight());
    ratingChooserButton.setMaximumSize (new Dimension (maxheight, maxheight));
    ratingChooserButton.setMinimumSize (new Dimension (minheight, minheight));
    ratingChooserButton.setPreferredSize (new Dimension (prefheight, prefheight));
    int comboHeight = (int)(ratingCombo.getSize()).getHeight();
    ratingChooserButton.setSize (comboHeight, comboHeight);
    ratingChooserButton.setToolTipText (Messages.getText ("DBR_RatingChooser"));
    ratingChooserButton.setActionCommand ("select_rating");
    ratingChooserButton.addActionListener (this);
    // The list is filled first so the model's stored name can be matched against it; true makes
    // selectRatingCurve select directly on this thread and record the selection as the original
    // value.
    populateRatingCurves();
    selectRatingCurve (true);
    
    tailwaterLabel = new FormLabel (Messages.getText ("DBR_Tailwater_L"), false);
    tailwaterLabel.setToolTipText (Messages.getText ("DBR_Tailwater_TT"));
    
    tailwaterCombo = new ComboBox <String> (DataFormats.TEXT.getFilter());
    
    tailwaterChooserButton  = new JButton (IconStore.getIcon ("DIALOG_PairedDataChooser"));
    maxheight = (int) ((tailwaterCombo.getMaximumSize()).getHeight());
    minheight = (int) ((tailwaterCombo.getMinimumSize()).getHeight());
    prefheight = (int) ((tailwaterCombo.getPreferredSize()).getHeight());
    tailwaterChooserButton.setMaximumSize (new Dimension (maxheight, maxheight));
    tailwaterChooserButton.setMinimumSize (new Dimension (minheight, minheight));
    tailwaterChooserButton.setPreferredSize (new Dimension (prefheight, prefheight));
    comboHeight = (int )((tailwaterCombo.getSize()).getHeight());
    tailwaterChooserButton.setSize (comboHeight, comboHeight);
    tailwaterChooserButton.setToolTipText (Messages.getText("DBR_TailwaterChooser"));
    tailwaterChooserButton.setActionCommand ("select_tailwater");
    tailwaterChooserButton.addActionListener (this);
    // Same order as for the rating curve: fill the stage-flow list, then select the model's
    // tailwater curve directly.
    populateTailwaterCurves();
    selectTailwaterCurve (true);
    

    String crestLab = Messages.getText("DBR_Crest_L");
    // The label gains the model's units in parentheses; for example, label text L with units U
    // becomes "L (U)".
    crestLab = crestLab.concat(" (" +
                               model.getElevationData().getUnits() + ")");
    crestLabel = new FormLabel(crestLab, true);
    crestLabel.setToolTipText(Messages.getText("DBR_Crest_TT"));

    // A crest elevation without a value shows as an empty field rather than the data object's
    // text.
    if (model.getElevationData().hasValue())
    {
      crestField =
          new ValueField(model.getElevationData().toString(),
                         DataFormats.DECIMAL.getFilter());
    }
    else
    {
      crestField =
          new ValueField("",
                         DataFormats.DECIMAL.getFilter());
    }
    
    // spacer button
    JButton btn2 = new JButton();
    btn2.setVisible(false);
    
    String lengthLab = Messages.getText("DBR_Length_L");
    lengthLab = lengthLab.concat(" (" +
                                 model.getLengthData().getUnits() + ")");

    lengthLabel = new FormLabel(lengthLab, true);
    lengthLabel.setToolTipText(Messages.getText("DBR_Length_TT"));

    // Same rule as the crest: no value gives an empty length field.
    if (model.getLengthData().hasValue())
    {
      lengthField =
          new ValueField(model.getLengthData().toString(),
                         DataFormats.DECIMAL.getFilter());
    }
    else
    {
      lengthField =
          new ValueField("",
                         DataFormats.DECIMAL.getFilter());
    }

    // spacer button
    JButton btn3 = new JButton();
    btn3.setVisible(false);

    String coefficientLab = Messages.getText("DBR_Coef_L");
    coefficientLab = coefficientLab.concat(" (" +
                          model.getCoefficientData().getUnits() + ")");

    coefficientLabel = new FormLabel(coefficientLab, true);
    coefficientLabel.setToolTipText(Messages.getText("DBR_Coef_TT"));

    // Same rule again: no value gives an empty coefficient field.
    if (model.getCoefficientData().hasValue())
    {
      coefficientField =
          new ValueField(model.getCoefficientData().toString(),
                         DataFormats.DECIMAL.getFilter());
    }
    else
    {
      coefficientField =
          new ValueField("",
                         DataFormats.DECIMAL.getFilter());
    }

    // spacer button
    JButton btn4 = new JButton();
    btn4.setVisible(false);
   
    // setup layout
    TableLayout layout = new TableLayout(8, 3);

    layout.setColumnFraction(0, 0.75);
    layout.setColumnFraction(1, 0.5);
    layout.setColumnFraction(2, 1.0);

    layout.setColumnAlignment(0, TableLayout.RIGHT);
    layout.setColumnAlignment(1, TableLayout.FILL);
    layout.setColumnAlignment(2, TableLayout.LEFT);

    layout.setRowAlignment(0, TableLayout.CENTER);
    layout.setRowAlignment(1, TableLayout.CENTER);
    layout.setRowAlignment(2, TableLayout.CENTER);
    layout.setRowAlignment(3, TableLayout.CENTER);
    layout.setRowAlignment(4, TableLayout.CENTER);
    layout.setRowAlignment(5, TableLayout.CENTER);
    layout.setRowAlignment(6, TableLayout.CENTER);
    layout.setRowAlignment(7, TableLayout.CENTER);

    layout.setMargins(12, 4, 4, 4);

    layout.setHGap(2);
    layout.setVGap(4);

    layout.setCellHorizontalAlignment(0, 0, TableLayout.DEFAULT);
    layout.setCellHorizontalAlignment(1, 0, TableLayout.DEFAULT);
    layout.setCellHorizontalAlignment(2, 0, TableLayout.DEFAULT);
    layout.setCellHorizontalAlignment(3, 0, TableLayout.DEFAULT);
    layout.setCellHorizontalAlignment(4, 0, TableLayout.DEFAULT);
    layout.setCellHorizontalAlignment(5, 0, TableLayout.DEFAULT);
    layout.setCellHorizontalAlignment(6, 0, TableLayout.DEFAULT);
    layout.setCellHorizontalAlignment(7, 0, TableLayout.DEFAULT);
    layout.setCellVerticalAlignment(0, 0, TableLayout.DEFAULT);

    layout.setColumnWeight(0, 0.0);
    // Only the middle column, which holds the editors, takes a weight, so it receives the extra
    // width when the panel grows.
    layout.setColumnWeight(1, 1.0);
    layout.setColumnWeight(2, 0.0);

    setLayout(layout);

    // add header, label and element name
    add(headerLabel);
    add(headerValue);
    add(headerButton);

    add(label);
    add(elementNameLabel);
    add(btn);

    // add method
    add(methodLabel);
    add(methodCombo);
    add(btn1);
    
    add (ratingLabel);
    add (ratingCombo);
    add (ratingChooserButton);
    
    add (tailwaterLabel);
    add (tailwaterCombo);
    add (tailwaterChooserButton);
    
    // add crest elevation
    add(crestLabel);
    add(crestField);
    add(btn2);
    
    // add length
    add(lengthLabel);
    add(lengthField);
    add(btn3);

    // add coefficient
    add(coefficientLabel);
    add(coefficientField);
    add(btn4);

    // update the enabled state for the panel's fields
    updateEnabledState(true);
  }

  /**
   * Update the enabled state of the fields, either directly or later on
   * the event dispatch thread.
   */
  public void updateEnabledState (boolean fromController)
  {
    // savePermitted decides whether the editors may be used; the method combo stays disabled in
    // both branches because only one method exists.
    boolean enabled = basinModel.savePermitted();

    // With false, the permission read here is passed to an EnabledStateTask, which applies the
    // same rules later through invokeLater.
    if (fromController)
    {
      if (enabled == true)
      {
        methodCombo.setEnabled(false);
        // A size below 2 means the list holds only "No Curve"; with nothing to pick, the combo and
        // its chooser button are disabled.
        if (ratingCombo.getModel().getSize() < 2)
        {
          ratingCombo.setEnabled(false);
          ratingChooserButton.setEnabled(false);
        }
        else
        {
          ratingCombo.setEnabled(true);
          ratingChooserButton.setEnabled(true);
        }
        if (tailwaterCombo.getModel().getSize() < 2)
        {
          tailwaterCombo.setEnabled(false);
          tailwaterChooserButton.setEnabled(false);
        }
        else
        {
          tailwaterCombo.setEnabled(true);
          tailwaterChooserButton.setEnabled(true);
        }
        crestField.setEnabled(true);
        lengthField.setEnabled(true);
        coefficientField.setEnabled(true);
      }
      else
      {
        methodCombo.setEnabled(false);
        ratingCombo.setEnabled(false);
        ratingChooserButton.setEnabled (false);
        tailwaterCombo.setEnabled(false);
        tailwaterChooserButton.setEnabled(false);
        crestField.setEnabled(false);
        coefficientField.setEnabled(false);
        lengthField.setEnabled(false);
      }
    }
    else
    {
      SwingUtilities.invokeLater(new EnabledStateTask (this, enabled));
    }
  }

  /**
   * Apply the field values to the model.
   * @return true if every value was accepted
   */
  @Override
  public boolean apply()
  {
    // remove the old tableListener
    if (tableListener != null)
    {
      // Released before the setters below run; a new listener is attached after them.
      tableListener.release();
      tableListener = null;
    }

    boolean def = true;

    // Each setter returns an int status. The statuses are ORed together, so every setter runs and
    // any non-zero result makes apply return false; for example, 0 | 2 | 0 gives 2 and the result
    // is false.
    int temp1 = 0;
    int temp2 = 0;

    // look up paired data
    String patternName = (String) ratingCombo.getSelectedItem();

    // check for no curve
    if (patternName.
        compareTo(Messages.getText("DBR_No_Curve")) == 0)
    {
      // "No Curve" is stored as an empty table name, which selectRatingCurve turns back into "No
      // Curve" when the fields are reloaded.
      temp1 = model.setDivertedRatingTableName("");
    }
    else
    {
      temp1 = model.setDivertedRatingTableName(patternName);
    }

    temp2 = model.setElevationFromText(crestField.getText());

    temp2 |=model. setLengthFromText(lengthField.getText());

    temp2 |= model.setCoefficientFromText(coefficientField.getText());

    patternName = (String) tailwaterCombo.getSelectedItem();

    // The tailwater selection is handled the same way, and its status joins the rating curve's in
    // temp1.
    if (patternName.compareTo(Messages.getText("DBR_No_Curve")) == 0)
    {
      temp1 |= this.model.setTailwaterRatingTableName("");
    }
    else
    {
      temp1 |= this.model.setTailwaterRatingTableName(patternName);
    }

    // construct a new table listener with the new state
    tableListener = new TableListener (this, this, this.model);

    // true is returned only when both combined statuses are zero.
    if ( (temp1 != 0) || (temp2 != 0))
    {

      def = false;
    }

    return def;
  }

  /**
   * Reload the fields from the model.
   */
  @Override
  public void reload()
  {
    // reset the rating curve
    selectRatingCurve (false);

    // reset the crest elevation
    updateCrest();

    // reset the length
    updateLength();

    // reset the coefficient
    updateCoefficient();

    // reset the tailwater rating curve
    selectTailwaterCurve (false);
  }
  
  /**
   * Set the text of the element name label.
   */
  @Override
  public void showStatus (String status)
  {
    // The status text replaces the element name label on the event thread, and is ignored once the
    // panel is disposed.
    SwingUtilities.invokeLater (new SetLabelTextTask4 (this, status));
  }

  /**
   * The model is read now and the text is applied later by SetCrestTask; an unset elevation
   * becomes an empty field.
   */
  final void updateCrest()
  {
    // get the model crest elevation
    String elevation = "";

    if (model.getElevationData().hasValue())
    {
      elevation = model.getElevationData().toString();
    }

    SwingUtilities.invokeLater (new SetCrestTask (this, elevation));
  }

  /**
   * Mirrors updateCrest for the weir length, which is applied through SetLengthTask.
   */
  final void updateLength()
  {
    // get the model length
    String lengthLab = "";
    
    if (model.getLengthData().hasValue())
    {
      lengthLab = model.getLengthData().toString();
    }
    
    SwingUtilities.invokeLater (new SetLengthTask (this, lengthLab));
  }
  
  /**
   * Mirrors updateCrest for the coefficient, which is applied through SetCoefficientTask.
   */
  final void updateCoefficient()
  {
    // get the model coefficient
    String coefficientLab = "";
    
    if (model.getCoefficientData().hasValue())
    {
      coefficientLab = model.getCoefficientData().toString();
    }
  
    SwingUtilities.invokeLater (new SetCoefficientTask (this, 
                                coefficientLab));
  }

  /**
   * Builds the choices from the stage-flow table pattern names, sorted with the locale collator
   * and with "No Curve" inserted at index 0. For example, tables B and A give [No Curve, A, B].
   * The null check lets this run before the combo has been created.
   */
  private void populateTailwaterCurves()
  {
    if (tailwaterCombo != null)
    {
      // generate the tailwater choices
      List tempList = ProjectDataRegistry.getPairedDataContainer().
                                    listElements(PairedDataType.STAGE_FLOW_TABLE);

      Vector items = new Vector(tempList.size());

      for (int elementCount = 0; elementCount < tempList.size(); ++elementCount)
      {
        items.add(((DataObserver) tempList.get(elementCount)).
                  getPatternName());
      }

      // sort the rating curve choices in locale-specific alphabetical order
      Collections.sort(items,
                       DataUtil.getCollator());

      // add "no curve" to the top of the list
      items.add(0, Messages.getText("DBR_No_Curve"));

      tailwaterCombo.setModel(new DefaultComboBoxModel (items));
    }
  }
  
  /**
   * Builds the same list as populateTailwaterCurves, so both combos offer every stage-flow table.
   */
  private void populateRatingCurves()
  {
    if (ratingCombo != null)
    {
      // generate the default rating curve choices
      List tempList = ProjectDataRegistry.getPairedDataContainer().
                                    listElements(PairedDataType.STAGE_FLOW_TABLE);
  
      Vector items = new Vector(tempList.size());
  
      for (int elementCount = 0; elementCount < tempList.size(); ++elementCount)
      {
        items.add(((DataObserver) tempList.get(elementCount)).
                  getPatternName());
      }
  
      // sort the rating curve choices in locale-specific alphabetical order
      Collections.sort(items,
                       DataUtil.getCollator());
  
      // add "no curve" to the top of the list
      items.add(0, Messages.getText("DBR_No_Curve"));
  
      ratingCombo.setModel(new DefaultComboBoxModel(items));
    }
  }
  
  /**
   * With true, the model's name is selected directly and recorded as the combo's original value.
   * With false, the name is read now and a SetTailwaterCurveTask applies it on the event thread.
   */
  private void selectTailwaterCurve (boolean fromHereTo)
  {
    if (fromHereTo)
    {
      String pattern = model.getTailwaterRatingTableName();
      
      if ((pattern != null) && (pattern.length() > 0))
      {
        tailwaterCombo.setSelectedItem(pattern);
        tailwaterCombo.setOriginalValue(pattern);

        // set to 'No Curve' if the curve no longer exists
        if (tailwaterCombo.getSelectedItem() == null)
        {
          // If the stored name could not be selected, getSelectedItem returns null, so "No Curve"
          // becomes both the selection and the original value.
          tailwaterCombo.setSelectedItem(Messages.getText("DBR_No_Curve"));
          tailwaterCombo.setOriginalValue(Messages.
              getText("DBR_No_Curve"));         
        }
      }
      else
      {
        // set to 'No Curve'
        tailwaterCombo.setSelectedItem(Messages.getText("DBR_No_Curve"));
        tailwaterCombo.setOriginalValue(Messages.getText("DBR_No_Curve")); 
      }
    }
    else
    {
      // get the model rating curve name
      String curve = model.getTailwaterRatingTableName();

      SwingUtilities.invokeLater
            (new SetTailwaterCurveTask (this, curve));
    }
  }

  /**
   * The rating curve counterpart of selectTailwaterCurve. It is package-visible and follows the
   * same true/false rules, using SetRatingCurveTask for the deferred case.
   */
  final void selectRatingCurve (boolean fromHereTo)
  {
    if (fromHereTo)
    {
      String pattern = model.getDivertedRatingTableName();

      if ((pattern != null) && (pattern.length() > 0))
      {
        ratingCombo.setSelectedItem(pattern);
        ratingCombo.setOriginalValue(pattern);

        // set to 'No Curve' if the curve no longer exists
        if (ratingCombo.getSelectedItem() == null)
        {
          ratingCombo.setSelectedItem(Messages.getText("DBR_No_Curve"));
          ratingCombo.setOriginalValue(Messages.getText("DBR_No_Curve"));
        }
      }
      else
      {
        ratingCombo.setSelectedItem(Messages.getText("DBR_No_Curve"));
        ratingCombo.setOriginalValue(Messages.getText("DBR_No_Curve"));
      }
    }
    else
    {
      // get the model rating curve name
      String curve = model.getDivertedRatingTableName();

      SwingUtilities.invokeLater
            (new SetRatingCurveTask (this, curve));
    }
  }
  
  /**
   * RefreshTailwaterTask rebuilds the list on the event thread, tries to select the previous
   * selection again, restores a non-empty original value and then recomputes the enabled state.
   */
  final void refreshTailwaterCurves()
  {
     SwingUtilities.invokeLater (new RefreshTailwaterTask (this));
  }
  
  final void refreshRatingCurves()
  {
    // Deferred in the same way as the tailwater list, so the paired-data listener can call this
    // from any thread.
    SwingUtilities.invokeLater (new RefreshRatingTask (this));
  }
  
  @Override
  public void actionPerformed (ActionEvent e)
  {
    if (e.getActionCommand().compareTo ("select_rating") == 0)
    {
      //load paired data choices
      TreeMap dataMap = new TreeMap (DataUtil.getCollator());

      String name;

      // The loop starts at index 1 to skip the "No Curve" entry. The map uses the collator for
      // ordering and maps each table's pattern name to its label.
      for (int i = 1; i < ratingCombo.getModel().getSize(); ++i)
      {
        name = ratingCombo.getModel().getElementAt(i);

        DataObserver container = ProjectDataRegistry.getTypedElement(name,
              PairedDataType.STAGE_FLOW_TABLE);

        String pattern = container.getPatternName();

        dataMap.put(pattern, container.getLabel());
      }

      PairedDataDialog2 dlg = null;
      // Four levels up decides who owns the dialog. Inside an ExplorerPanel the application frame
      // owns it; for any other JPanel, the component three more levels up is cast to a Frame. Any
      // other host opens no dialog.
      Component comp =
          ( (Component) this).getParent().getParent().getParent().getParent();

      if (comp instanceof ExplorerPanel)
      {
        // load the paired data chooser dialog
        dlg = new PairedDataDialog2(
                  Hms.hmsFrame(),
                  ChooserDialog.PD_TYPE, ratingCombo, dataMap,
                        PairedDataType.STAGE_FLOW_TABLE);
      }
      else if (comp instanceof JPanel)
      {
        Frame f0 = (Frame) (comp.getParent().getParent().getParent());

        // load the paired data chooser dialog
        dlg = new PairedDataDialog2(f0,
                                   ChooserDialog.PD_TYPE,
                                   ratingCombo,
                                   dataMap,
                                         PairedDataType.STAGE_FLOW_TABLE);
      }

      if (dlg != null)
      {  
        dlg.showDialog();
      }
    }
    // This is a second if rather than else-if, but the two commands differ, so at most one branch
    // runs for an event.
    if (e.getActionCommand().compareTo ("select_tailwater") == 0)
    {
      //load paired data choices
      TreeMap dataMap = new TreeMap (DataUtil.getCollator());
      
      String name;
      
      for (int i = 1; i < tailwaterCombo.getModel().getSize(); ++i)
      {
        name = tailwaterCombo.getModel().getElementAt(i);
        
        DataObserver container = ProjectDataRegistry.getTypedElement(name, 
                               PairedDataType.STAGE_FLOW_TABLE);
        String pattern = container.getPatternName();
        
        dataMap.put (pattern, container.getLabel());
      }
      
      PairedDataDialog2 dlg = null;
      Component comp = ((Component) this).getParent().getParent().getParent().getParent();
      
      if (comp instanceof ExplorerPanel)
      {
        // load the paired data chooser dialog
        dlg = new PairedDataDialog2(Hms.hmsFrame(),
                                    ChooserDialog.PD_TYPE,
                                    tailwaterCombo,
                                    dataMap,
                                    PairedDataType.STAGE_FLOW_TABLE);
      }
      else if (comp instanceof JPanel)
      {
        Frame f0 = (Frame) (comp.getParent().getParent().getParent());
        
        // load the paired data chooser dialog
        dlg = new PairedDataDialog2(f0,
                                    ChooserDialog.PD_TYPE,
                                    tailwaterCombo,
                                    dataMap,
                                    PairedDataType.STAGE_FLOW_TABLE);
      }
      
      if (dlg != null)
      { 
        dlg.showDialog();
      }
    }
  }
}
