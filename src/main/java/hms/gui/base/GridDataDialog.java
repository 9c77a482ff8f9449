/*
 * Shows the gridded data items of one chosen data type from a DataSetCollection and lets the user
 * act on the selected item. Picking a type in the combo maps its text to a DataType and rebuilds a
 * name-sorted list. Selecting a row enables the action buttons. Each button, directly or through a
 * small listener class, calls a method that finds the selected name in the store and then opens a
 * dialog or posts a delete task. The constructors set the store and the type, create the change
 * listeners, position the window and then call buildUi. releaseListeners detaches those listeners
 * and clears the store reference.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.gui.CopyComponentDialog;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.ItemValidationDialog;
import hms.gui.NewGridDataDialog;
import hms.gui.actions2.MainFrame;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;
import hms.model.data.dss.DataStore;
import hms.task.DeleteTask;
import hms.util.EventBus;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class that implements the component edit dialog.
 */
public class GridDataDialog extends ManagedWindow implements ActionListener, ListSelectionListener{

   
   /**
   * Data store used by dialog.
   */
   private DataSetCollection store;

   /**
   * Type of data shown in the list.
   */
   private DataType dataType;

   /**
    * Package-private, unlike the other widgets; it holds the sorted item names for the current
    * dataType, and its model is replaced on every type change.
    */
   JList<String> list;
   private JComboBox<String> typeCombo;
   /**
    * The five action buttons from here to validateButton start disabled and are switched together
    * by valueChanged.
    */
   private JButton copyButton;
   private JButton renameButton;
   private JButton deleteButton;
   private JButton descriptionButton;
   private JButton validateButton;
   /**
    * Both helpers are created in the constructors before buildUi and are detached in
    * releaseListeners.
    */
   private ForecastChangeListener storeListener;
   private ProjectChangeListener listModelHelper;

  
   /**
   * Class constructor with a parent frame.
   * @param parent Reference to parent frame.
   * @param store Data store used by the dialog. */
   public GridDataDialog(Frame parent, DataSetCollection store) {

      // The window is placed in two steps: setLocationRelativeTo, then setLocation overrides it
      // with a fixed offset from the main frame. A frame at (100, 50) puts the dialog at (275,
      // 200).
      super(parent);

      this.store = store;
      this.dataType = DataType.PRECIPITATION;

      storeListener = new ForecastChangeListener(this, this.store);
      listModelHelper = new ProjectChangeListener(this, this, Hms.hmsEngine());

      setTitle( Messages.getString("GDMD_Title") );

      // This constructor positions against Hms.hmsFrame() rather than the parent passed in, so the
      // main frame must exist here.
      setLocationRelativeTo( Hms.hmsFrame() );
      Point p = Hms.hmsFrame().getLocation();
      setLocation( new Point( p.x + 175, p.y + 150 ) );

      buildUi();
   }

   /**
   * Class constructor with a parent dialog.
   * @param parent Reference to parent dialog.
   * @param store Data store used by the dialog. */
   public GridDataDialog(Dialog parent, DataSetCollection store) {

      super(parent);

      this.store = store;
      this.dataType = DataType.PRECIPITATION;

      storeListener = new ForecastChangeListener(this, this.store);
      listModelHelper = new ProjectChangeListener(this, this, Hms.hmsEngine());

      setTitle( Messages.getString("GDMD_Title") );

      // Unlike the Frame constructor, the offset is taken from the owning dialog. A parent at
      // (300, 200) gives (475, 350).
      setLocationRelativeTo( getParent() );
      Point p = getParent().getLocation();
      setLocation( new Point( p.x + 175, p.y + 150 ) );

      buildUi();

   }

   /**
   * Class constructor without a parent.  The position is calculated based upon
   * the main frame when there is one, otherwise the dialog is centered on the screen.
   * @param store Data store used by the dialog. */
   public GridDataDialog(DataSetCollection store) {

      this.store = store;
      this.dataType = DataType.PRECIPITATION;

      storeListener = new ForecastChangeListener(this, this.store);
      listModelHelper = new ProjectChangeListener(this, this, Hms.hmsEngine());

      setTitle( Messages.getString("GDMD_Title") );

      MainFrame parent = Hms.hmsFrame();
  
      // With no main frame, the dialog is centred on the screen's centre point using the window's
      // size at this moment. That size is read before buildUi has added any content.
      if( parent == null ) {

         setLocationRelativeTo( null );
         Point top = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
         setLocation(
            new Point(top.x - this.getSize().width/2, top.y - this.getSize().height/2) );
      }
      else {

         setLocationRelativeTo( parent );
         Point p = Hms.hmsFrame().getLocation();
         setLocation( new Point( p.x + 175, p.y + 150 ) );
      }

      buildUi();
   }

   /**
   * Release all registered dialogs.
   */
   @Override
   public void releaseDialogs() {

      // Tells the dialog manager that this window is closing, so the manager can account for it.
      Hms.hmsDialogManager().gridDataManagerClosed();
   }

   /**
   * Release all registered list/change listeners.
   */
   @Override
   public void releaseListeners() {

      // Once the store is null, copyItem, renameItem, deleteItem, showDescription, validateItem
      // and buildListModel can no longer resolve items. This method must therefore come after the
      // last of those calls.
      store = null;

      // Each listener is nulled only after a successful detach. A second call reaches a null
      // field, and the NullPointerException caught here ends that step quietly, so repeated
      // release is harmless.
      try {
         storeListener.detach();
         storeListener = null;
      }
      catch (NullPointerException ex) {
         // do nothing
      }

      try {
         listModelHelper.detach();
         listModelHelper = null;
      }
      catch (NullPointerException ex) {
         // do nothing
      }
      
   }

   //==============================================
   // U S E R   I N T E R F A C E   S U P P O R T
   //----------------------------------------------
	protected void buildUi() {

      java.awt.GridBagConstraints c;

      // Build the data type panel
      JPanel typePanel = new JPanel();

      // The type picker sits in its own row above the list, left-aligned.
      typePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));

      JLabel lbl1a = new JLabel(Messages.getString("GDMD_PairedType"));
      lbl1a.setToolTipText(Messages.getString("GDMD_PairedType_TT"));

      // Create the data type combo box values
      Vector<String> values = new Vector<>();
      // The order here sets only the display order. actionPerformed matches on the localized text,
      // not on the index, so reordering is harmless. A new entry also needs a matching branch
      // there, or choosing it keeps the previous type.
      values.add(Messages.getString("GDMD_Precip"));				// [0]
      values.add(Messages.getString("GDMD_Temp"));					// [1]
      values.add(Messages.getString("GDMD_Radiation"));				// [2]
      values.add(Messages.getString("GDMD_Crop"));					// [3]
      values.add(Messages.getString("GDMD_Stor"));					// [4]
      values.add(Messages.getString("GDMD_Perc"));					// [5]
      values.add(Messages.getString("GDMD_StorCoef"));				// [6]
      values.add(Messages.getString("GDMD_MoistDef"));				// [7]
      values.add(Messages.getString("GDMD_ImpArea"));				// [8]
      values.add(Messages.getString("GDMD_SCS"));					// [9]
      values.add(Messages.getString("GDMD_Elev"));					// [10]
      values.add(Messages.getString("GDMD_ColdCont"));				// [11]
      values.add(Messages.getString("GDMD_ColdAti"));				// [12]
      values.add(Messages.getString("GDMD_MeltAti"));				// [13]
      values.add(Messages.getString("GDMD_LiqWater"));				// [14]
      values.add(Messages.getString("GDMD_SnowWater"));				// [15]
      values.add(Messages.getString("GDMD_WaterContent"));			// [16]
      values.add(Messages.getString("GDMD_WaterPotential"));		// [17]
      values.add(Messages.getString("GDMD_AirPressure"));			// [18]
      values.add(Messages.getString("GDMD_Humidity"));				// [19]
      values.add(Messages.getString("GDMD_Windspeed"));				// [20]
      values.add(Messages.getString("GDMD_Energy"));				// [21]
      values.add(Messages.getString("GDMD_Albedo"));				// [22]
      values.add(Messages.getString("GDMD_SnowDepth"));				// [23]
      values.add(Messages.getString("GDMD_FlowLength"));			// [24]
      values.add(Messages.getString("GDMD_Slope"));					// [25]
      values.add(Messages.getString("GDMD_Aspect"));		      // [26]
      values.add(Messages.getString("GDMD_PrecipFreq"));         // [27]
      values.add(Messages.getString("GDMD_PrecipNorm"));         // [28]
      values.add(Messages.getString("GDMD_Roughness"));          // [29]
      values.add(Messages.getString("GDMD_PrecipTimeToPeak"));   // [30]
      values.add(Messages.getString("GDMD_PrecipDuration"));     // [31]

      // The Vector is handed to the model, so the combo shows exactly these 32 strings.
      typeCombo = new JComboBox<>(new DefaultComboBoxModel<String>(values));
      // The initial selection is made by text and must agree with the PRECIPITATION value the
      // constructors assign to dataType.
      typeCombo.setSelectedItem(Messages.getString("GDMD_Precip"));     // [0]
      // The listener is added after the initial selection. That setSelectedItem call therefore
      // does not trigger actionPerformed or a needless list rebuild.
      typeCombo.addActionListener(this);

      lbl1a.setLabelFor(typeCombo);

      typePanel.add(lbl1a);
      typePanel.add(typeCombo);

      // Create the list of components
      DefaultListModel<String> model = buildListModel();

      // buildUi runs after dataType and store are set, so the first model lists the precipitation
      // items.
      list = new JList<>(model);
      // Single selection keeps list.getSelectedValue() meaningful for every action method, which
      // each act on one name.
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.setVisibleRowCount(12);
      list.addListSelectionListener(this);

      JScrollPane listScroller = new JScrollPane(list);
      listScroller.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
      listScroller.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

   // Create the action panel
      JPanel actionPanel = new JPanel();

      // Create the New Dialog Button
      JButton newButton = new JButton( Messages.getString("GDMD_New") );
      newButton.setToolTipText( Messages.getString("GDMD_New_TT") );
      newButton.addActionListener( new NewButtonListener(this) );

      // When project files cannot be saved, New is disabled from the start. valueChanged keeps the
      // other buttons disabled under the same condition.
      if( !ErrorProcessor.canProjectFilesBeSaved() ) {
         newButton.setEnabled( false );
      }

      // Create the Copy Dialog Button
      copyButton = new JButton( Messages.getString("GDMD_Copy") );
      copyButton.setToolTipText( Messages.getString("GDMD_Copy_TT") );
      // Copy, Rename, Delete, Description and Validate all start disabled because nothing is
      // selected yet. valueChanged enables them.
      copyButton.setEnabled(false);
      copyButton.addActionListener( new CopyButtonListener(this) );


      // Create the Rename Dialog Button
      renameButton = new JButton( Messages.getString("GDMD_Rename") );
      renameButton.setToolTipText( Messages.getString("GDMD_Rename_TT") );
      renameButton.setEnabled(false);
      renameButton.addActionListener( new RenameButtonListener(this) );

      // Create the Delete Dialog Button
      deleteButton = new JButton( Messages.getString("GDMD_Delete") );
      deleteButton.setToolTipText( Messages.getString("GDMD_Delete_TT") );
      deleteButton.setEnabled(false);
      deleteButton.addActionListener( new DeleteButtonListener(this) );

      // Create the Description Dialog Button
      descriptionButton = new JButton( Messages.getString("GDMD_Description") );
      descriptionButton.setToolTipText( Messages.getString("GDMD_Description_TT") );
      descriptionButton.setEnabled(false);
      // Description is wired to EditForecastAction rather than directly to showDescription.
      descriptionButton.addActionListener( new EditForecastAction(this) );

      // Create the validate item button
      validateButton = new JButton( Messages.getString("GDMD_Validate") );
      validateButton.setToolTipText( Messages.getString("GDMD_Validate_TT") );
      validateButton.setEnabled(false);
      // A lambda is used here because validateItem is private and has no listener class of its
      // own.
      validateButton.addActionListener( event -> validateItem() );

      // Add the buttons to the action panel
      actionPanel.setLayout(new GridBagLayout());
      c = new GridBagConstraints();

      // An 8-pixel horizontal strut spanning 7 rows forms the left margin of the button column.
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.ipadx = 8;
      c.gridheight = 7;
      actionPanel.add(Box.createHorizontalStrut(8), c);

		c.gridheight = 1;
      // Buttons are stacked in column 1, each separated from the next by a 4-pixel vertical strut
      // in the row between them.
      c.gridx = 1;
      actionPanel.add(newButton, c);

      c.gridy = 1;
      actionPanel.add(Box.createVerticalStrut(4), c);

      c.gridy = 2;
      actionPanel.add(copyButton, c);

      c.gridy = 3;
      actionPanel.add(Box.createVerticalStrut(4), c);

      c.gridy = 4;
      actionPanel.add(renameButton, c);

      c.gridy = 5;
      actionPanel.add(Box.createVerticalStrut(4), c);

      c.gridy = 6;
      actionPanel.add(deleteButton, c);

      c.gridy = 7;
      actionPanel.add(Box.createVerticalStrut(4), c);

      c.gridy = 8;
      actionPanel.add(descriptionButton, c);

      c.gridy = 9;
      actionPanel.add(Box.createVerticalStrut(4), c);

      c.gridy = 10;
      actionPanel.add(validateButton, c);

      // A matching 8-pixel strut in column 2 forms the right margin.
      c.gridheight = 7;
      c.gridx = 2;
      c.gridy = 0;
      actionPanel.add(Box.createHorizontalStrut(8), c);

    // Create the current data panel and add the list scroller and the
      // action panel to it
      JPanel pairedPanel = new JPanel();

      pairedPanel.setBorder( BorderFactory.createTitledBorder( Messages.getString("GDMD_Current") ) );
      pairedPanel.setLayout(new GridBagLayout());
      c = new GridBagConstraints();

      // Define the layout of the elements in the dialog
      c.gridx = 0; c.gridy = 0; c.gridwidth = 2; c.gridheight = 2;
      // The list spans two columns with non-zero weights and fills BOTH, so it absorbs all extra
      // space when the dialog is resized.
      c.weightx = 2; c.weighty = 2;
      c.insets = new Insets(4, 4, 4, 0);
      c.anchor = GridBagConstraints.NORTH;
      c.fill = GridBagConstraints.BOTH;
      pairedPanel.add(listScroller, c);

      c.gridx = 2; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
      // The action panel has zero weight, no fill and a NORTH anchor, so the buttons keep their
      // natural size at the top right.
      c.weightx = 0; c.weighty = 0;
      c.insets = new Insets(4, 0, 0, 0);
      c.anchor = GridBagConstraints.NORTH;
      c.fill = GridBagConstraints.NONE;
      pairedPanel.add(actionPanel, c);

      JPanel dialogPanel = new JPanel();
      dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
      dialogPanel.add(typePanel);
      dialogPanel.add(pairedPanel);

      dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // Add the dialog panel to the content pane
      getContentPane().add(dialogPanel);
   }

   /**
   * Called when user has clicked the New button.
   * Call method to show dialog into which details of the new component may be entered.
   */
   protected void createItem() {

      // The new-item dialog receives the current dataType, so the created item belongs to the type
      // shown in the combo.
      new NewGridDataDialog(this, dataType).showDialog();
   }

   /**
   * Called when user has clicked Copy button.  Call method to show dialog into
   * which details of the duplicate component may be entered.
   */
   protected void copyItem() {

      // The dialog manager is deactivated before the copy dialog is opened.
      Hms.hmsDialogManager().setActive(false);

      String name = list.getSelectedValue();
      String folder = null;
      CropGrid component = null;
      // The selected name is searched for among the items of the current type only. Items of other
      // types are never considered, even with the same name.
      Iterator<CropGrid> it = (store.getItems(dataType)).iterator();

      while (it.hasNext()) {

         component = it.next();
         folder = component.getName();

         // component is reset to null after each mismatch, so a full pass without a match, or an
         // empty collection, leaves it null. With items A and B and B selected, A resets to null,
         // then B matches and the loop breaks with B.
         if( DataUtil.getInstance().equals(folder, name) ) {

            break;
         }
         else {
         
            component = null;
         }
      }

      if( component != null ) {
      
        // Copying is done in a modeless dialog, so this method returns at once.
        new CopyComponentDialog(this, component).buildUi();      // modeless dialog
      }
   }

   /**
   * Called when the user has clicked the Rename button.  Call method to show dialog
   * into which name of the component may be entered.
   */
   protected void renameItem() {

      String currentItem = list.getSelectedValue();

      // A direct store lookup by name and type. A null result, for example when nothing matches,
      // opens nothing.
      CropGrid comp = store.getItem(currentItem, dataType);

      if( comp != null ) {

         new ItemPropertiesDialog(this, comp).buildUi();
      }
   }

   /**
   * Called when user clicks the delete button. Asks for confirmation when required
   * and then deletes the selected component.
   */
   protected void deleteItem() {

      String name = list.getSelectedValue();
      String folder = null;
      CropGrid component = null;
      // The same name scan as copyItem. Delete does nothing unless an item of the current type
      // matches the selected name.
      Iterator<CropGrid> it = (store.getItems(dataType)).iterator();

      while (it.hasNext()) {

         component = it.next();
         folder = component.getName();

         if( DataUtil.getInstance().equals(folder, name) ) {

            break;
         }
         else {

            component = null;
         }
      }

      if( component != null ) {

         // Whether to confirm depends on the project settings. When confirmation is off, the task
         // is posted at once.
         if( ProjectDataRegistry.getSettings().isDeleteConfirmationEnabled() ) {

            String message = Messages.getString("PE1_DeleteMessage_Grid");
            String title = ProjectDataRegistry.getProject().name();

            // MessageFormat fills placeholder {0} of the localized message with the selected name.
            // The project name is used as the title.
            int choice = JOptionPane.showConfirmDialog(this,
                MessageFormat.format(message, new Object[] {name}), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Only OK posts the delete. Cancel, or closing the confirmation box, leaves the item
            // untouched.
            if( choice == JOptionPane.OK_OPTION ) {
               // Deletion is only requested here, as a DeleteTask on the event bus carrying the
               // plugin form of dataType and the name. The list entry is not removed by this
               // method.
               EventBus.post( new DeleteTask(DataType.toPlugin(dataType), name) );
            }
         }
         else {
            EventBus.post( new DeleteTask(DataType.toPlugin(dataType), name) );
         }
      }
   }

   /**
   * Called when the user clicks the description button.  Call method to show dialog
   * into which description or notes may be entered.
   */
   protected void showDescription() {

      String name = list.getSelectedValue();
      String folder = null;
      CropGrid component = null;
      // The same name scan as copyItem, limited to the current data type.
      Iterator<CropGrid> it = (store.getItems(dataType)).iterator();

      while (it.hasNext()) {

         component = it.next();
         folder = component.getName();

         if( DataUtil.getInstance().equals(folder, name) ) {

            break;
         }
         else {

            component = null;
         }
      }

      if( component != null ) {

         ItemDescriptionDialog dlg = null;

         // A NullPointerException raised while creating or building the description dialog is
         // swallowed, so the click then shows nothing.
         try {
            dlg = new ItemDescriptionDialog(this, component);
            dlg.buildUi();
         }
         catch (NullPointerException e) {
            // do nothing
         }
      }
   }

   private void validateItem() {

      String name = list.getSelectedValue();
      // The item is looked up directly by name and type. Its DataStore wrapper is handed to the
      // validation dialog, and only construction happens here, with no separate show call.
      CropGrid comp = store.getItem(name, dataType);
      new ItemValidationDialog( DataStore.create(comp) );
   }

   /**
   * Handler for combo box events.  Determine the data type that the user has chosen
   * and rebuild the list of components.
   */
   @Override
	public void actionPerformed(ActionEvent ev) {

      // The local starts as the current type, so a text that matches no branch leaves dataType
      // unchanged but still rebuilds the list.
      DataType dataType = this.dataType;

      String type = (String)( typeCombo.getSelectedItem() );

      // Matching is by localized text. For example, choosing the GDMD_Temp entry matches this
      // chain's second test and yields TEMPERATURE. compareTo(...) == 0 and equals give the same
      // result for strings.
      if( type.compareTo( Messages.getString("GDMD_Precip") ) == 0 ) {
         dataType = DataType.PRECIPITATION;
      }
      else if( type.compareTo( Messages.getString("GDMD_Temp") ) == 0 ) {
         dataType = DataType.TEMPERATURE;
      }
      else if( type.compareTo( Messages.getString("GDMD_Radiation") ) == 0 ) {
         dataType = DataType.RADIATION;
      }
      else if( type.compareTo( Messages.getString("GDMD_Crop") ) == 0 ) {
         dataType = DataType.CROP_COEFFICIENT;
      }
      else if( type.compareTo( Messages.getString("GDMD_Stor") ) == 0 ) {
         dataType = DataType.STORAGE_CAPACITY;
      }
      else if( type.compareTo( Messages.getString("GDMD_Perc") ) == 0 ) {
         dataType = DataType.PERCOLATION_RATE;
      }
      else if( type.compareTo( Messages.getString("GDMD_StorCoef") ) == 0 ) {
         dataType = DataType.STORAGE_COEFFICIENT;
      }
      else if( type.compareTo( Messages.getString("GDMD_MoistDef") ) == 0 ) {
         dataType = DataType.MOISTURE_DEFICIT;
      }
      else if( type.compareTo( Messages.getString("GDMD_ImpArea") ) == 0 ) {
         dataType = DataType.IMPERVIOUS_AREA;
      }
      else if( type.compareTo( Messages.getString("GDMD_SCS") ) == 0 ) {
         dataType = DataType.SCS_CURVE_NUMBER;
      }
      else if( type.compareTo( Messages.getString("GDMD_Elev") ) == 0 ) {
         dataType = DataType.ELEVATION;
      }
      else if( type.compareTo( Messages.getString("GDMD_ColdCont") ) == 0 ) {
         dataType = DataType.COLD_CONTENT;
      }
      else if( type.compareTo( Messages.getString("GDMD_ColdAti") ) == 0 ) {
         dataType = DataType.COLD_CONTENT_ATI;
      }
      else if( type.compareTo( Messages.getString("GDMD_MeltAti") ) == 0 ) {
         dataType = DataType.MELT_RATE_ATI;
      }
      else if( type.compareTo( Messages.getString("GDMD_LiqWater") ) == 0 ) {
         dataType = DataType.LIQUID_WATER_CONTENT;
      }
      else if( type.compareTo( Messages.getString("GDMD_SnowWater") ) == 0 ) {
         dataType = DataType.SNOW_WATER_EQUIVALENT;
      }
      else if( type.compareTo( Messages.getString("GDMD_WaterContent") ) == 0 ) {
         dataType = DataType.WATER_CONTENT;
      }
      else if( type.compareTo( Messages.getString("GDMD_WaterPotential") ) == 0 ) {
         dataType = DataType.WATER_POTENTIAL;
      }
      else if( type.compareTo( Messages.getString("GDMD_AirPressure") ) == 0 ) {
         dataType = DataType.AIR_PRESSURE;
      }
      else if( type.compareTo( Messages.getString("GDMD_Humidity") ) == 0 ) {
         dataType = DataType.HUMIDITY;
      }
      else if( type.compareTo( Messages.getString("GDMD_Windspeed") ) == 0 ) {
         dataType = DataType.WIND_SPEED;
      }
      else if( type.compareTo( Messages.getString("GDMD_Energy") ) == 0 ) {
         dataType = DataType.ENERGY;
      }
      else if( type.compareTo( Messages.getString("GDMD_Albedo") ) == 0 ) {
         dataType = DataType.ALBEDO;
      }
      else if( type.compareTo( Messages.getString("GDMD_SnowDepth") ) == 0 ) {
         dataType = DataType.SNOW_DEPTH;
      }
      else if( type.compareTo( Messages.getString("GDMD_FlowLength") ) == 0 ) {
         dataType = DataType.FLOW_LENGTH;
      }
      else if( type.compareTo( Messages.getString("GDMD_Slope") ) == 0 ) {
         dataType = DataType.SLOPE;
      }
      else if( type.compareTo( Messages.getString("GDMD_Aspect") ) == 0 ) {
         dataType = DataType.ASPECT;
      }
      else if( type.equals( Messages.getString("GDMD_PrecipFreq") ) ) {
         dataType = DataType.PRECIPITATION_FREQUENCY;
      }
      else if( type.equals( Messages.getString("GDMD_PrecipNorm") ) ) {
         dataType = DataType.PRECIPITATION_NORMAL;
      }
      else if( type.equals( Messages.getString("GDMD_PrecipDuration") ) ) {
         dataType = DataType.PRECIPITATION_STORM_DURATION;             
      }
      else if( type.equals( Messages.getString("GDMD_PrecipTimeToPeak") ) ) {
         dataType = DataType.PRECIPITATION_STORM_TIME_TO_PEAK;         
      }
      else if( type.equals( Messages.getString("GDMD_Roughness") ) ) {
         dataType = DataType.ROUGHNESS;
      }

      // The field is updated before buildListModel, which reads dataType to choose the items.
      this.dataType = dataType;

      // Update the list model
      DefaultListModel<String> model = buildListModel();

      // Replacing the model clears the selection. valueChanged then sees index -1 and leaves the
      // action buttons disabled.
      list.setModel(model);
   }

   protected DataType getDataType() {

      // Returns the type last chosen in the combo, which is PRECIPITATION until the user changes
      // it.
      return this.dataType;
   }

   /**
   * Remove an item from the list of components.
   * @param name Name of list item to remove.
   */
   protected void removeListEntry(String name) {

      // The removal is queued on the Swing event thread with invokeLater, so the list model is
      // changed there even when this is called from another thread. It takes effect after the
      // current event finishes.
      SwingUtilities.invokeLater( new RemoveListEntryTask(this, name) );
   }
   
   /**
   * Insert an item into the list.
   * @param name Name of list item to insert.
   */
   protected void insertListEntry(String name) {

      // Like removeListEntry, the insertion is deferred to the event thread rather than done
      // inline.
      SwingUtilities.invokeLater( new InsertSortedEntryTask(this, name) );
   }

   /**
   * Build a new list model based upon the selected data type.
   */
   private DefaultListModel<String> buildListModel() {

      DefaultListModel<String> model = new DefaultListModel<>();

      // The items are copied into a new list, so the sort reorders only this copy and not the
      // collection returned by the store.
      List<CropGrid> items = new ArrayList<>( store.getItems(dataType) );

      // Names use natural String order, which is case-sensitive: upper-case letters sort before
      // lower-case, so "Zeta" precedes "alpha".
      items.sort( Comparator.comparing(CropGrid::getName) );
        
      items.forEach( (comp) -> model.addElement( (String)comp.getName() ) );

      return model;
   }

   @Override
   public void valueChanged(ListSelectionEvent ev) {

      // Events fired while the selection is still changing are skipped, so buttons are updated
      // once per completed change.
      if( !ev.getValueIsAdjusting() ) {

         // Every button is disabled first. They are then re-enabled only when both conditions
         // below hold, so no path leaves a stale enabled state.
         copyButton.setEnabled(false);
         renameButton.setEnabled(false);
         deleteButton.setEnabled(false);
         descriptionButton.setEnabled(false);
         validateButton.setEnabled(false);

			// If project files cannot be saved, the buttons stay disabled even with a row
			// selected.
			if( ErrorProcessor.canProjectFilesBeSaved() ) {

				JList<?> list = asForecastList( ev.getSource() );
				// An index of -1 means no selection, for example right after a type change, and
				// keeps all five buttons disabled.
				if( list.getSelectedIndex() >= 0) {
					copyButton.setEnabled(true);
					renameButton.setEnabled(true);
					deleteButton.setEnabled(true);
					descriptionButton.setEnabled(true);
					validateButton.setEnabled(true);
				}
			}
      }
   }

}
