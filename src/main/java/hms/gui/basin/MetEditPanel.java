/*
 * Builds and drives a Swing form for editing one meteorologic model: its description, unit system,
 * missing-data rule, and its shortwave, longwave, precipitation, temperature, windspeed, pressure,
 * dew point and evapotranspiration methods. The constructor acquires the model from a proxy and
 * lays the widgets out in twelve rows of three columns. Each combo is loaded from the model with
 * both a selection and an original value, and needsSave reads the isModified state of every
 * editor. A combo's text is mapped back to a method type by exact comparison with Messages texts
 * and written to the model, after a confirmation dialog when confirmations are on; on No, the
 * model's current method is reselected. Much of this work is deferred with
 * SwingUtilities.invokeLater, so several methods check the disposed flag, because dispose releases
 * the proxy and nulls the model.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.evap.EtType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;

/**
 * Serves as its own ActionListener for the shortwave, longwave, precip and evapotranspiration
 * combos and for the description button, dispatching on the action command. The temperature,
 * windspeed, pressure and dew point combos use anonymous listeners instead, so actionPerformed
 * never receives their events.
 */
public class MetEditPanel extends BasePanel implements ActionListener {
   
   /**
    * The model being edited, taken from proxy.acquire() in the constructor. dispose sets it to
    * null, and after that any unguarded method that reads it throws NullPointerException.
    */
   protected MetModel met;
   /**
    * Kept so that dispose releases exactly the proxy acquired in the constructor.
    */
   private MetProxy proxy;
   /**
    * Shows met.name() in bold; its text is also passed to DescriptionDialog as the element name.
    */
   protected JLabel nameLabel;
   protected ValueField description;
   protected JButton editDescriptionButton;
   /**
    * Whenever one of these combos is loaded from the model, setOriginalValue is called with the
    * same text as setSelectedItem, so a freshly loaded combo starts unmodified as far as needsSave
    * is concerned.
    */
   protected ComboBox<String> shortwaveCombo;
   protected ComboBox<String> longwaveCombo;
   protected ComboBox<String> precipCombo;
   /**
    * These four combos get no action command; each one's own listener queues the matching apply
    * method.
    */
   private ComboBox<String> temperatureCombo;
   private ComboBox<String> windspeedCombo;
   private ComboBox<String> pressureCombo;
   private ComboBox<String> dewPointCombo;
   protected ComboBox<String> evapotransCombo;
   /**
    * In apply, the English text maps to unit system 1 and any other selection maps to 2; on load,
    * any stored value other than 1 shows Metric.
    */
   protected ComboBox<String> unitsCombo;
   /**
    * Holds either the SetToDefault or the Abort text; apply turns SetToDefault into
    * setMissingDataToDefault(true) and anything else into false.
    */
   protected ComboBox<String> missingCombo;
   /**
    * Created in the constructor and again at the end of apply. dispose disposes it, and apply also
    * drops it before it writes to the model.
    */
   private MetBinding binding;

   /**
    * The proxy is acquired here, and dispose releases it again.
    */
   public MetEditPanel(MetProxy m) {
      // Order matters: met must be set before MetBinding and buildUi run, because both receive or
      // read it, and buildUi reads the name, the description and every method type.
      proxy = m;
      met = m.acquire();
      binding = new MetBinding(this, met, this);
      buildUi();
   }

   /**
    * Only a MET node type can report unsaved edits; for any other type the result stays false. For
    * MET the result is true as soon as any one of the eleven editors reports isModified, for
    * example when only the units combo has moved from English to Metric.
    */
   @Override
   public boolean needsSave(NodeType nt) {
   	boolean needsSave = false;
   	
   	if(nt.equals(NodeType.MET)) {
   		needsSave = (description.isModified()
   			|| shortwaveCombo.isModified() || longwaveCombo.isModified()
   			|| evapotransCombo.isModified()
   			|| precipCombo.isModified()
   			|| temperatureCombo.isModified()
   			|| windspeedCombo.isModified()
   			|| pressureCombo.isModified()
   			|| dewPointCombo.isModified()
   			|| unitsCombo.isModified()
   			|| missingCombo.isModified() );
   	}
   	
   	return needsSave;
   }
   
   /**
    * Teardown runs in a fixed order: the binding is disposed first, then the proxy is released,
    * then met is cleared in the finally block, and the disposed flag is set last. A second call is
    * tolerated, because binding is already null and the NullPointerException from met.name() on
    * the null model is caught.
    */
   @Override
  public void dispose() {
  	
  	if(binding != null) {
  		binding.dispose();
  		binding = null;
  	}
  	
  	try {
   	// Release the element only if it's still
   	// in the datastore
  		hms.model.Project ds = DataStore.getProject();
  		
  		// The proxy acquired in the constructor is released (not the open project's of that name),
  		// and only while the datastore still lists that name. If the element was removed, no
  		// release is attempted.
  		if(ds.getMetNameList().contains(met.name())) {
  			proxy.release();
  		}
  		
  	} catch(NullPointerException npe) {
  		// continue processing...
  	} finally {
  		// This runs whether or not the lookup threw, so the model reference is dropped in every
  		// case.
  		met = null;
  	}
  	
  	// Set only after met is null. Deferred tasks that check disposed then return early instead of
  	// touching the null model.
  	disposed = true;
  }
   
   /**
    * Valid only before dispose; afterwards met is null and this call throws.
    */
   public String getMetName(){
      return met.name();
   }

   // Other name callers use for getMetName.
   public String getModelName(){
      return getMetName();
   }

   /**
    * Builds every widget from the current model, adds them three per row, and then applies the
    * save permission. It is called from the constructor once met and binding exist. Each listener
    * is attached only after its combo's initial selection, so loading never triggers a resolve or
    * apply method.
    */
   public void buildUi() {
   
   	Font oldFont = getFont();
   	// This bold copy of the panel font keeps the same face and size and is used only for the name
   	// row.
   	Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());

      //--- Met Name Label  ---//
      JLabel nameLabelText = new JLabel(Messages.getText("Met_Name_L"));
      nameLabelText.setHorizontalTextPosition(SwingConstants.RIGHT);
      nameLabelText.setToolTipText(Messages.getText("Met_Name_TT"));
      nameLabelText.setFont(newFont);
      
      nameLabel = new JLabel(met.name());
      nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
      nameLabel.setFont(newFont);
      
      // empty buttons to keep the column sized right
      JButton emptyButton1 = new JButton();
      emptyButton1.setVisible(false);
   
      // Description
      JLabel descriptionText = new JLabel(Messages.getText("Met_Desc_L"));
      descriptionText.setHorizontalTextPosition(SwingConstants.RIGHT);
      descriptionText.setToolTipText(Messages.getText("Met_Desc_TT"));
      // A null description and an empty description both start the field empty. The field width
      // comes from DataFormats.fullBlock.
      if (met.description() != null && met.description().length() > 0)
         description = new ValueField(met.description(), DataFormats.fullBlock.getSize());
      else
         description = new ValueField("", DataFormats.fullBlock.getSize());
   
      editDescriptionButton =
         new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
   		  
   
      int comboBoxHeight;
      int width;
   
   	// The edit button is made square against each of the description field's four sizes in turn:
   	// maximum, minimum, preferred and current. For example, a preferred height of 22 gives a 22 by
   	// 22 preferred size. The field's current size is usually still zero before layout, so setSize
   	// can yield 0 by 0 until the layout manager resizes the button.
   	comboBoxHeight
         = (int) description.getMaximumSize().getHeight();
 	width = comboBoxHeight;
   	editDescriptionButton.setMaximumSize(new Dimension(width, comboBoxHeight));
   
    	comboBoxHeight
         = (int) description.getMinimumSize().getHeight();
   	width = comboBoxHeight;
   	editDescriptionButton.setMinimumSize(new Dimension(width, comboBoxHeight));
   
   	comboBoxHeight
         = (int) description.getPreferredSize().getHeight();
    	width = comboBoxHeight;
   	editDescriptionButton.setPreferredSize(new Dimension(width, comboBoxHeight));
   
   	comboBoxHeight
         = (int) description.getSize().getHeight();
   	width = comboBoxHeight;
   	editDescriptionButton.setSize(width, comboBoxHeight);
   	
   	editDescriptionButton.setToolTipText(Messages.getText("Met_Desc_Button_TT"));
   	// This command routes button clicks to the description branch of actionPerformed.
   	editDescriptionButton.setActionCommand("description");
   	editDescriptionButton.addActionListener(this);
   
   
      JLabel unitsText = new JLabel(Messages.getText("Met_Units_L"));
      unitsText.setHorizontalTextPosition(SwingConstants.RIGHT);
      unitsText.setToolTipText(Messages.getText("Met_Units_TT"));
   
      Vector<String> units = new Vector<String>();
      units.add(Messages.getText("Met_English"));
      units.add(Messages.getText("Met_Metric"));
      // The collator sort puts the entries in order of their localized texts, so the display order
      // need not match the order of the add calls.
      Collections.sort(units, DataUtil.getCollator());
      
   	// The width argument comes from DataFormats.DateFormat's size, and every combo in this panel
   	// uses it.
   	unitsCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      unitsCombo.setModel(new DefaultComboBoxModel<String>(units));
     
      // A value of 1 shows English, and every other value, 2 included, shows Metric. Setting the
      // original value together with the selection keeps the combo from counting as modified.
      if(met.getUnitSystem() == 1) {
      	unitsCombo.setSelectedItem(Messages.getText("Met_English"));
      	unitsCombo.setOriginalValue(Messages.getText("Met_English"));
      }
      else {
      	unitsCombo.setSelectedItem(Messages.getText("Met_Metric"));
      	unitsCombo.setOriginalValue(Messages.getText("Met_Metric"));
      }
     
      // empty buttons to keep the column sized right
      JButton emptyButton2 = new JButton();
      emptyButton2.setVisible(false); 
      
      // Shortwave Method
      JLabel shortwaveText = new JLabel(Messages.getText("Met_Shortwave_Method_L"));
      shortwaveText.setHorizontalTextPosition(SwingConstants.RIGHT);
      shortwaveText.setToolTipText(Messages.getText("Met_Shortwave_Method_TT"));
      
      // all selectable shortwave methods
      Vector<String> shortwaves = ShortwaveType.getDisplayNames();
      
      shortwaveCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      shortwaveCombo.setModel(new DefaultComboBoxModel<String>(shortwaves));
      // The selection is loaded while no listener is attached, so this call never reaches
      // actionPerformed.
      this.selectShortwave(true);
      shortwaveCombo.setActionCommand("shortwave_method");
      shortwaveCombo.addActionListener(this);
       
    
      // empty buttons to keep the column sized right
      JButton emptyButton3 = new JButton();
      emptyButton3.setVisible(false);
   
      // Longwave Method
      JLabel longwaveText = new JLabel(Messages.getText("Met_Longwave_Method_L"));
      longwaveText.setHorizontalTextPosition(SwingConstants.RIGHT);
      longwaveText.setToolTipText(Messages.getText("Met_Longwave_Method_TT"));
   
      // Uses the same load-then-listen order as the shortwave combo; the entries come from
      // LongwaveMethod.getSelectableMethods.
      Vector<String> longwaves = LongwaveMethod.getSelectableMethods();
      
      longwaveCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      longwaveCombo.setModel(new DefaultComboBoxModel<String>(longwaves));
      this.selectLongwave(true);
      longwaveCombo.setActionCommand("longwave_method");
      longwaveCombo.addActionListener(this);
      
      // empty buttons to keep the column sized right
      JButton emptyButton4 = new JButton();
      emptyButton4.setVisible(false);
   
      // Precip Method
      JLabel precipText = new JLabel(Messages.getText("Met_Precip_Method_L"));
      precipText.setHorizontalTextPosition(SwingConstants.RIGHT);
      precipText.setToolTipText(Messages.getText("Met_Precip_Method_TT"));
     
   	Vector<String> precipitation = PrecipMethodType.getMethodNames();
    
      precipCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      precipCombo.setModel(new DefaultComboBoxModel<String>(precipitation));
      // Loaded synchronously with true. The listener is attached afterwards, so resolvePrecip does
      // not run during construction.
      this.selectPrecip(true);
      precipCombo.setActionCommand("precip_method");
      precipCombo.addActionListener(this);
      
      // empty buttons to keep the column sized right
      JButton emptyButton5 = new JButton();
      emptyButton5.setVisible(false);
      
   	// Temperature Method
   	JLabel temperatureText = new JLabel(Messages.getText("Met_Temperature_Method_L"));
      temperatureText.setHorizontalTextPosition(SwingConstants.RIGHT);
      temperatureText.setToolTipText(Messages.getText("Met_Temperature_Method_TT"));
   	
      List<String> temperatureTypes = AirTemperatureType.getDisplayNames();
      temperatureCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      // The List of display names is copied into an array because that is what the combo model
      // receives here.
      temperatureCombo.setModel(new DefaultComboBoxModel<String>(temperatureTypes.toArray(String[]::new)));
      
      // selectTemperature takes no flag and always sets the combo at once. Here that happens
      // before the listener below exists.
      this.selectTemperature();
      
      // Add action listener
      temperatureCombo.addActionListener(
   		
   		new ActionListener(){
   			@Override
   			public void actionPerformed(ActionEvent e){
   				
   				// applyTemperature is queued rather than called directly, so it runs on a later
   				// event-thread turn, after this event has finished, and opens any confirmation
   				// dialog from there.
   				SwingUtilities.invokeLater(
   				
   					new Runnable() {
   						@Override
   						public void run() {
   							applyTemperature();
   						}
   					});
   			}
   		}
   		
      );
      
      
   	// Windspeed Method
   	JLabel windspeedText = new JLabel(Messages.getText("Met_Windspeed_Method_L"));
      windspeedText.setHorizontalTextPosition(SwingConstants.RIGHT);
      windspeedText.setToolTipText(Messages.getText("Met_Windspeed_Method_TT"));
   	
      List<String> windspeedTypes = WindSpeedMethod.getSelectableMethods();
      windspeedCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      windspeedCombo.setModel(new DefaultComboBoxModel<String>(windspeedTypes.toArray(String[]::new)));

      // Loaded before the listener is attached, as with temperature.
      this.selectWindspeed();
      
      // Add action listener
      windspeedCombo.addActionListener(
      
   		new ActionListener(){
   			@Override
   			public void actionPerformed(ActionEvent e){
   				
   				// Defers applyWindspeed in the same way as temperature, so its possible dialog
   				// opens after this event returns.
   				SwingUtilities.invokeLater(
   				
   					new Runnable() {
   						@Override
   						public void run() {
   							applyWindspeed();
   						}
   					});
   			}
   		}
   		
      );
   	
   	
   	// Dew point method
   	JLabel dewPointText = new JLabel(Messages.getText("Met_DewPoint_Method_L"));
      dewPointText.setHorizontalTextPosition(SwingConstants.RIGHT);
      dewPointText.setToolTipText(Messages.getText("Met_DewPoint_Method_TT"));
   	
      List<String> dewPointTypes = DewPointMethodType.getSelectableTypes();
      dewPointCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      dewPointCombo.setModel(new DefaultComboBoxModel<String>(dewPointTypes.toArray(String[]::new)));

      // Loaded before the listener is attached, as with the other three method combos that have
      // their own listeners.
      this.selectDewPoint();
      
      // Add action listener
      dewPointCombo.addActionListener(
   		
   		new ActionListener(){
   			@Override
   			public void actionPerformed(ActionEvent e){
   				// Defers applyDewPoint to a later event-thread turn.
   				SwingUtilities.invokeLater(
   				
   					new Runnable() {
   						@Override
   						public void run() {
   							applyDewPoint();
   						}
   					});
   			}
   		}
   		
      );
      
      
   	// Pressure Method
   	JLabel pressureText = new JLabel(Messages.getText("Met_Pressure_Method_L"));
      pressureText.setHorizontalTextPosition(SwingConstants.RIGHT);
      pressureText.setToolTipText(Messages.getText("Met_Pressure_Method_TT"));
   	
      List<String> pressureTypes = PressureMethod.getDisplayNames();
      pressureCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      pressureCombo.setModel(new DefaultComboBoxModel<String>(pressureTypes.toArray(String[]::new)));
     
      // Loaded before the listener is attached.
      this.selectPressure();

      // Add action listener
      pressureCombo.addActionListener(
   		
   		new ActionListener(){
   			@Override
   			public void actionPerformed(ActionEvent e){
   				
   				// Defers applyPressure to a later event-thread turn.
   				SwingUtilities.invokeLater(
   				
   					new Runnable() {
   						@Override
   						public void run() {
   							applyPressure();
   						}
   					});
   			}
   		}
   		
      );
      
     
   	JLabel evapotransText = new JLabel(Messages.getText("Met_Evapotrans_Method_L"));
      evapotransText.setHorizontalTextPosition(SwingConstants.RIGHT);
      evapotransText.setToolTipText(Messages.getText("Met_Evapotrans_Method_TT"));
       
     Vector<String> evapotranspiration = EtType.getDisplayNames();
      
      evapotransCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      evapotransCombo.setModel(new DefaultComboBoxModel<String>(evapotranspiration));
      // Loaded synchronously before actionPerformed becomes this combo's listener.
      this.selectEvapotrans(true);
      evapotransCombo.setActionCommand("evapotrans_method");
      evapotransCombo.addActionListener(this);
      
      // empty buttons to keep the column sized right
      JButton emptyButton6 = new JButton();
      emptyButton6.setVisible(false);
     
      JLabel missingText = new JLabel(Messages.getText("Met_Missing_L"));
      missingText.setHorizontalTextPosition(SwingConstants.RIGHT);
      missingText.setToolTipText(Messages.getText("Met_Missing_TT"));
      
      Vector<String> missing = new Vector<String>();
      missing.add(Messages.getText("Met_Missing_SetToDefault"));
      missing.add(Messages.getText("Met_Missing_Abort"));
      // Sorted by the localized texts, just like the units entries.
      Collections.sort(missing, DataUtil.getCollator());
      
   	missingCombo = new ComboBox<String>(DataFormats.DateFormat.getSize());
      missingCombo.setModel(new DefaultComboBoxModel<String>(missing));
     
      // A true flag shows SetToDefault and a false flag shows Abort, with the original value kept
      // in step.
      if(met.isMissingDataToDefault()) {
      	missingCombo.setSelectedItem(Messages.getText("Met_Missing_SetToDefault"));
      	missingCombo.setOriginalValue(Messages.getText("Met_Missing_SetToDefault"));
      }
      else {
      	missingCombo.setSelectedItem(Messages.getText("Met_Missing_Abort"));
      	missingCombo.setOriginalValue(Messages.getText("Met_Missing_Abort"));
      }
   
      // empty buttons to keep the column sized right
      JButton emptyButton7 = new JButton();
      emptyButton7.setVisible(false);
   
      // main layout
      TableLayout layout = new TableLayout(12, 3);
      layout.setColumnFraction(0, 0.75); 		// label column definitions
      layout.setColumnFraction(1, 0.5);		// field column definitions
      layout.setColumnFraction(2, 1.0);		// button column definitions
   
     
     layout.setColumnAlignment(0, TableLayout.LEFT);
     layout.setColumnAlignment(1, TableLayout.FILL);
     layout.setColumnAlignment(2, TableLayout.RIGHT);
   
   
   	 layout.setRowSize(0, TableLayout.PREFERRED);
     layout.setRowSize(1, TableLayout.PREFERRED);
     layout.setRowSize(2, TableLayout.PREFERRED);
     layout.setRowSize(3, TableLayout.PREFERRED);
     layout.setRowSize(4, TableLayout.PREFERRED);
     layout.setRowSize(5, TableLayout.PREFERRED);
     layout.setRowSize(6, TableLayout.PREFERRED);
     layout.setRowSize(7, TableLayout.PREFERRED);
     layout.setRowSize(8, TableLayout.PREFERRED);
     layout.setRowSize(9, TableLayout.PREFERRED);
     layout.setRowSize(10, TableLayout.PREFERRED);
     layout.setRowSize(11, TableLayout.PREFERRED);
   
   	// The margins and gaps are fixed pixel counts that apply to the whole table.
   	layout.setMargins(12, 4, 4, 4);
     
      layout.setHorizontalGap(2);
      layout.setVerticalGap(4);
   
      layout.setCellAlignment(0, 0, TableLayout.CENTER);
      layout.setCellAlignment(1, 0, TableLayout.CENTER);
      layout.setCellAlignment(2, 0, TableLayout.CENTER);
      layout.setCellAlignment(3, 0, TableLayout.CENTER);
      layout.setCellAlignment(4, 0, TableLayout.CENTER);
      layout.setCellAlignment(5, 0, TableLayout.CENTER);
      layout.setCellAlignment(6, 0, TableLayout.CENTER);
      layout.setCellAlignment(7, 0, TableLayout.CENTER);
      layout.setCellAlignment(8, 0, TableLayout.CENTER);
      layout.setCellAlignment(9, 0, TableLayout.CENTER);
      layout.setCellAlignment(10, 0, TableLayout.CENTER);
      layout.setCellAlignment(11, 0, TableLayout.CENTER);
   
      layout.setCellFill(0, 0, TableLayout.CENTER);
      layout.setColumnWeight(0, 0.0);
      layout.setColumnWeight(1, 1.0);
      layout.setColumnWeight(2, 0.0);
   
      setLayout(layout);
   
      // Components go in as label, field, button triples, one triple per row, in the same
      // top-to-bottom order as the twelve configured rows. Adding or removing a row means changing
      // both the triples and the row count of 12.
      add(nameLabelText);
      add(nameLabel);
      add(emptyButton1);
      
      add(descriptionText);
      add(description);
      add(editDescriptionButton);
      
      add(unitsText);
      add(unitsCombo);
      add(emptyButton2);
   
      add(shortwaveText);
      add(shortwaveCombo);
      add(emptyButton3);
   
      add(longwaveText);
      add(longwaveCombo);
      add(emptyButton4);
   
      add(precipText);
      add(precipCombo);
      add(emptyButton5);
   
      // add Temperature to the panel
      add(temperatureText);
      add(temperatureCombo);
      // createHiddenButton fills the button column in the four rows that have no button, in the
      // same way the emptyButton locals do in the other rows.
      add(this.createHiddenButton());
   
      // add Windspeed to the panel
      add(windspeedText);
      add(windspeedCombo);
      add(this.createHiddenButton());
   
      // add Pressure to the panel
      add(pressureText);
      add(pressureCombo);
      add(this.createHiddenButton());
   
      // add Dew Point to the panel
      add(dewPointText);
      add(dewPointCombo);
      add(this.createHiddenButton());
   
      add(evapotransText);
      add(evapotransCombo);
      add(emptyButton6);
     
      add(missingText);
      add(missingCombo);
      add(emptyButton7);
   
      // Runs last, after every combo exists, so none of the null guards inside updateEnabled are
      // triggered from here.
      updateEnabled();
   }
   
   	/**
   	 * Enables or disables the description field, its button and every combo together, according to
   	 * met.savePermitted(); the name label is left alone. Each combo call is wrapped so a null
   	 * combo is skipped. In the grouped block, a null temperature combo also skips the windspeed,
   	 * pressure and dew point calls that follow it.
   	 */
   	public void updateEnabled() {
   		boolean enabled = met.savePermitted();
   		
   		if(enabled) {
   			description.setEnabled(true);
   			editDescriptionButton.setEnabled(true);
   			try {shortwaveCombo.setEnabled(true);} catch(NullPointerException npe) {}
   			try {longwaveCombo.setEnabled(true);} catch(NullPointerException npe) {}
   			try {precipCombo.setEnabled(true);} catch(NullPointerException npe) {}
   			try {
   				temperatureCombo.setEnabled(true);
   				windspeedCombo.setEnabled(true);
   				pressureCombo.setEnabled(true);
   				dewPointCombo.setEnabled(true);
   			} catch(NullPointerException npe) {}
   			try {evapotransCombo.setEnabled(true);} catch(NullPointerException npe) {}
   			try {unitsCombo.setEnabled(true);} catch(NullPointerException npe) {}
   			try {missingCombo.setEnabled(true);} catch(NullPointerException npe) {}
   		}
   		else {
   			description.setEnabled(false);
   			editDescriptionButton.setEnabled(false);
   			try {shortwaveCombo.setEnabled(false);} catch(NullPointerException npe) {}
   			try {longwaveCombo.setEnabled(false);} catch(NullPointerException npe) {}
   			try {precipCombo.setEnabled(false);} catch(NullPointerException npe) {}
   			try {
   				temperatureCombo.setEnabled(false);
   				windspeedCombo.setEnabled(false);
   				pressureCombo.setEnabled(false);
   				dewPointCombo.setEnabled(false);
   			} catch(NullPointerException npe) {}
   			try {evapotransCombo.setEnabled(false);} catch(NullPointerException npe) {}
   			try {unitsCombo.setEnabled(false);} catch(NullPointerException npe) {}
   			try {missingCombo.setEnabled(false);} catch(NullPointerException npe) {}
   		}
   	}
   	
   /**
    * With true, reads the model's shortwave type and sets both selection and original value
    * immediately, as buildUi requires. With false, reads the type now but hands it to a
    * RadiationSelectTask queued on the event thread. reload and the No branch of resolveShortwave
    * use the false path.
    */
   private void selectShortwave(boolean pauseBinding) {
   
   	if(pauseBinding) {
   		// get the current shortwave type
    	ShortwaveType st = met.getShortwaveType();
   	
   		// show it in the combo box
      	shortwaveCombo.setSelectedItem(st.getDisplayName());
      	shortwaveCombo.setOriginalValue(st.getDisplayName());
      }
   	else {
   		ShortwaveType st = met.getShortwaveType();
      	SwingUtilities.invokeLater(new RadiationSelectTask(this, st));
      }
   }

    
   /**
    * Same split as selectShortwave: true updates the longwave combo immediately, while false
    * queues a LongwaveSelectTask with the type read now.
    */
   final void selectLongwave(boolean pauseBinding) {
   	
      if (pauseBinding) {
         LongwaveMethod lm = met.getLongwaveType();
         longwaveCombo.setSelectedItem(lm.getDisplayName());
         longwaveCombo.setOriginalValue(lm.getDisplayName());
      } else {
         LongwaveMethod lm = met.getLongwaveType();
         SwingUtilities.invokeLater(new LongwaveSelectTask(this, lm));
      }
   }
   
   // Selects the precipCombo item for the model's
   // precip method, either right away or, when
   // pauseBinding is false, later on the event thread
   final void selectPrecip(boolean pauseBinding) {
   	
   	if(pauseBinding) {
   		
   		PrecipMethodType pt = met.getPrecipMethodType();
   		
   		// Each known type maps to one Messages text, and resolvePrecip maps those texts back.
   		// SCS_STORM shares the Hypothetical_Name text with HYPOTHETICAL_STORM, and any type not
   		// listed, NONE_PRECIP included, shows No_Precip_Name.
   		if (pt.equals(PrecipMethodType.SPECIFIED_AVERAGE)) {
            precipCombo.setSelectedItem(Messages.getText("Hyeto_Name"));
            precipCombo.setOriginalValue(Messages.getText("Hyeto_Name"));
         } else if (pt.equals(PrecipMethodType.WEIGHTED_GAGES)) {
            precipCombo.setSelectedItem(Messages.getText("Gages_Name"));
            precipCombo.setOriginalValue(Messages.getText("Gages_Name"));
         } else if (pt.equals(PrecipMethodType.INVERSE_DISTANCE)) {
            precipCombo.setSelectedItem(Messages.getText("Inverse_Name"));
            precipCombo.setOriginalValue(Messages.getText("Inverse_Name"));
         } else if (pt.equals(PrecipMethodType.GRIDDED_PRECIP)) {
            precipCombo.setSelectedItem(Messages.getText("Grid_Name"));
            precipCombo.setOriginalValue(Messages.getText("Grid_Name"));
         } else if (pt.equals(PrecipMethodType.METSIM_PRECIP)) {
            precipCombo.setSelectedItem(Messages.getText("MetSimPrecip_Name"));
            precipCombo.setOriginalValue(Messages.getText("MetSimPrecip_Name"));
         } else if (pt.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
            precipCombo.setSelectedItem(Messages.getText("Frequency_Name"));
            precipCombo.setOriginalValue(Messages.getText("Frequency_Name"));
         } else if (pt.equals(PrecipMethodType.HYPOTHETICAL_STORM)) {
            precipCombo.setSelectedItem(Messages.getText("Hypothetical_Name"));
            precipCombo.setOriginalValue(Messages.getText("Hypothetical_Name"));
         } else if (pt.equals(PrecipMethodType.SCS_STORM)) {
            precipCombo.setSelectedItem(Messages.getText("Hypothetical_Name"));
            precipCombo.setOriginalValue(Messages.getText("Hypothetical_Name"));
         } else if (pt.equals(PrecipMethodType.STANDARD_PROJECT)) {
            precipCombo.setSelectedItem(Messages.getText("SPS_Name"));
            precipCombo.setOriginalValue(Messages.getText("SPS_Name"));
         } else if (pt.equals(PrecipMethodType.HMR_52)) {
            precipCombo.setSelectedItem(Messages.getText("HMR52_Name"));
            precipCombo.setOriginalValue(Messages.getText("HMR52_Name"));
         } else if (pt.equals(PrecipMethodType.INTERPOLATED)) {
            precipCombo.setSelectedItem(Messages.getText("InterpolationPrecip_Name"));
            precipCombo.setOriginalValue(Messages.getText("InterpolationPrecip_Name"));             
      	} else {
            precipCombo.setSelectedItem(Messages.getText("No_Precip_Name"));
            precipCombo.setOriginalValue(Messages.getText("No_Precip_Name"));
         }
   		
   	} else {
   		// The type is read now, while met is still set, and the task receives that value rather
   		// than the model.
   		PrecipMethodType pt = met.getPrecipMethodType();
      	SwingUtilities.invokeLater(new PrecipSelectTask(this, pt));	
   	}
   }
   
   /**
    * Always synchronous. The disposed check matters because applyTemperature's No branch also
    * queues this method, and it can run after dispose has nulled met. Any type not listed, such as
    * NO_TEMPERATURE, shows NoAirTemperature_Name, and setting the original value again makes the
    * restored combo count as unmodified.
    */
   final void selectTemperature() {
   	
   	if(disposed) {
   		return;
   	}
   	
   	AirTemperatureType tt = met.getTemperatureType();
   	
   	
   	if (tt.equals(AirTemperatureType.GAGE_TEMPERATURE)) {
            temperatureCombo.setSelectedItem(Messages.getText("GageAirTemperature_Name"));
            temperatureCombo.setOriginalValue(Messages.getText("GageAirTemperature_Name"));
      } else if (tt.equals(AirTemperatureType.GRID_TEMPERATURE)) {
            temperatureCombo.setSelectedItem(Messages.getText("GridAirTemperature_Name"));
            temperatureCombo.setOriginalValue(Messages.getText("GridAirTemperature_Name"));
      } else if (tt.equals(AirTemperatureType.METSIM_TEMPERATURE)) {
            temperatureCombo.setSelectedItem(Messages.getText("MetSimAirTemperature_Name"));
            temperatureCombo.setOriginalValue(Messages.getText("MetSimAirTemperature_Name"));
      } else if (tt.equals(AirTemperatureType.INTERPOLATED_TEMPERATURE)) {
            temperatureCombo.setSelectedItem(Messages.getText("InterpolatedAirTemperature_Name"));
            temperatureCombo.setOriginalValue(Messages.getText("InterpolatedAirTemperature_Name"));
      } else {
            temperatureCombo.setSelectedItem(Messages.getText("NoAirTemperature_Name"));
            temperatureCombo.setOriginalValue(Messages.getText("NoAirTemperature_Name"));
      }

   }
   
   
   /**
    * Same shape as selectTemperature, but for WindSpeedMethod. applyWindspeed's No branch queues
    * it, hence the disposed check; types not listed show NoWindSpeed_Name.
    */
   final void selectWindspeed() {
   	
   	if(disposed) {
   		return;
   	}
   	
   	
   	WindSpeedMethod windType = met.getWindType();
   	
   	
   	if (windType.equals(WindSpeedMethod.GAGE_WIND)) {
            windspeedCombo.setSelectedItem(Messages.getText("GageWindSpeed_Name"));
            windspeedCombo.setOriginalValue(Messages.getText("GageWindSpeed_Name"));
      } else if (windType.equals(WindSpeedMethod.GRID_WIND)) {
            windspeedCombo.setSelectedItem(Messages.getText("GridWindSpeed_Name"));
            windspeedCombo.setOriginalValue(Messages.getText("GridWindSpeed_Name"));
      } else if (windType.equals(WindSpeedMethod.INTERPOLATED_WIND)) {
            windspeedCombo.setSelectedItem(Messages.getText("InterpolatedWindSpeed_Name"));
            windspeedCombo.setOriginalValue(Messages.getText("InterpolatedWindSpeed_Name"));
      } else {
            windspeedCombo.setSelectedItem(Messages.getText("NoWindSpeed_Name"));
            windspeedCombo.setOriginalValue(Messages.getText("NoWindSpeed_Name"));
      }
   }
   
   /**
    * Mirrors selectWindspeed for PressureMethod. applyPressure's No branch queues it, and types
    * not listed show NoPressure.
    */
   final void selectPressure() {
   	
   	if(disposed) {
   		return;
   	}
   	
   	PressureMethod pressureMethod = met.getPressureType();
   	
   	
   	if (pressureMethod.equals(PressureMethod.GAGE_PRESSURE)) {
            pressureCombo.setSelectedItem(Messages.getText("GageAtmosphericPressure_Name"));
            pressureCombo.setOriginalValue(Messages.getText("GageAtmosphericPressure_Name"));
      } else if (pressureMethod.equals(PressureMethod.GRID_PRESSURE)) {
            pressureCombo.setSelectedItem(Messages.getText("GridAtmosphericPressure_Name"));
            pressureCombo.setOriginalValue(Messages.getText("GridAtmosphericPressure_Name"));
      } else if (pressureMethod.equals(PressureMethod.INTERPOLATED_PRESSURE)) {
            pressureCombo.setSelectedItem(Messages.getText("InterpolatedAtmosphericPressure_Name"));
            pressureCombo.setOriginalValue(Messages.getText("InterpolatedAtmosphericPressure_Name"));
      } else if (pressureMethod.equals(PressureMethod.BAROMETRIC_PRESSURE)) {
            pressureCombo.setSelectedItem(Messages.getText("BarometricAtmosphericPressure_Name"));
            pressureCombo.setOriginalValue(Messages.getText("BarometricAtmosphericPressure_Name"));
      } else {
            pressureCombo.setSelectedItem(Messages.getText("NoPressure"));
            pressureCombo.setOriginalValue(Messages.getText("NoPressure"));
      }
   }
   
   /**
    * Mirrors the other deferred selectors for DewPointMethodType; dew point and humidity types
    * each have their own text, and types not listed show NoDewPoint.
    */
   final void selectDewPoint() {
   	
   	if(disposed) {
   		return;
   	}
   	
   	
   	DewPointMethodType dewType = met.getDewPointType();
   	
   	
   	if (dewType.equals(DewPointMethodType.GAGE_DEW_POINT)) {
            dewPointCombo.setSelectedItem(Messages.getText("GageDewPoint_Name"));
            dewPointCombo.setOriginalValue(Messages.getText("GageDewPoint_Name"));
      } else if (dewType.equals(DewPointMethodType.GRID_DEW_POINT)) {
            dewPointCombo.setSelectedItem(Messages.getText("GridDewPoint_Name"));
            dewPointCombo.setOriginalValue(Messages.getText("GridDewPoint_Name"));
      } else if (dewType.equals(DewPointMethodType.GAGE_HUMIDITY)) {
            dewPointCombo.setSelectedItem(Messages.getText("GageHumidity_Name"));
            dewPointCombo.setOriginalValue(Messages.getText("GageHumidity_Name"));
      } else if (dewType.equals(DewPointMethodType.GRID_HUMIDITY)) {
            dewPointCombo.setSelectedItem(Messages.getText("GridHumidity_Name"));
            dewPointCombo.setOriginalValue(Messages.getText("GridHumidity_Name"));
      } else if (dewType.equals(DewPointMethodType.INTERPOLATED_DEW_POINT)) {
            dewPointCombo.setSelectedItem(Messages.getText("InterpolatedDewPoint_Name"));
            dewPointCombo.setOriginalValue(Messages.getText("InterpolatedDewPoint_Name"));
      } else if (dewType.equals(DewPointMethodType.INTERPOLATED_HUMIDITY)) {
            dewPointCombo.setSelectedItem(Messages.getText("InterpolatedHumidity_Name"));
            dewPointCombo.setOriginalValue(Messages.getText("InterpolatedHumidity_Name"));
      } else if (dewType.equals(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY)) {
            dewPointCombo.setSelectedItem(Messages.getText("PrecipitationIndexHumidity_Name"));
            dewPointCombo.setOriginalValue(Messages.getText("PrecipitationIndexHumidity_Name"));
      } else {
            dewPointCombo.setSelectedItem(Messages.getText("NoDewPoint"));
            dewPointCombo.setOriginalValue(Messages.getText("NoDewPoint"));
      }
   }
   
   /**
    * true maps the model's EtType to its text immediately, falling back to No_Evapotrans_Name for
    * types not listed. false queues an EtSelectTask with the type read now; reload and
    * resolveEvapotrans's No branch take this path.
    */
   final void selectEvapotrans(boolean pauseBinding) {
   
      if (pauseBinding) {
      	
      	EtType et = met.getEvapType();
      	
      	if (et.equals(EtType.MONTHLY_EVAP)) {
            evapotransCombo.setSelectedItem(Messages.getText("MonthlyET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("MonthlyET_Name"));
         } else if (et.equals(EtType.PRIESTLEY_TAYLOR)) {
            evapotransCombo.setSelectedItem(Messages.getText("PriestTaylorET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("PriestTaylorET_Name"));
         } else if (et.equals(EtType.GRIDDED_PRIESTLEY_TAYLOR)) {
            evapotransCombo.setSelectedItem(Messages.getText("GridPriestTaylorET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("GridPriestTaylorET_Name"));
         } else if (et.equals(EtType.SPECIFIED_ET)) {
            evapotransCombo.setSelectedItem(Messages.getText("SpecifiedET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("SpecifiedET_Name"));
         } else if (et.equals(EtType.PENMAN_MONTEITH)) {
            evapotransCombo.setSelectedItem(Messages.getText("PenmanMonteithET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("PenmanMonteithET_Name"));
         } else if (et.equals(EtType.GRIDDED_PENMAN_MONTEITH)) {
            evapotransCombo.setSelectedItem(Messages.getText("GridPenmanMonteithET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("GridPenmanMonteithET_Name"));
         } else if (et.equals(EtType.INTERPOLATED_ET)) {
            evapotransCombo.setSelectedItem(Messages.getText("InterpolatedEt_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("InterpolatedEt_Name"));
         } else if (et.equals(EtType.GRIDDED_HAMON)) {
            evapotransCombo.setSelectedItem(Messages.getText("GridHamonET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("GridHamonET_Name"));
         } else if (et.equals(EtType.HAMON)) {
            evapotransCombo.setSelectedItem(Messages.getText("HamonET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("HamonET_Name"));
         } else if (et.equals(EtType.HARGREAVES)) {
            evapotransCombo.setSelectedItem(Messages.getText("HargreavesET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("HargreavesET_Name"));
         } else if (et.equals(EtType.GRIDDED_HARGREAVES)) {
            evapotransCombo.setSelectedItem(Messages.getText("GridHargreavesET_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("GridHargreavesET_Name"));
         } else if (et.equals(EtType.ANNUAL_EVAP)) {
            evapotransCombo.setSelectedItem(Messages.getText("AnnualEt_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("AnnualEt_Name"));
         } else {
            evapotransCombo.setSelectedItem(Messages.getText("No_Evapotrans_Name"));
            evapotransCombo.setOriginalValue(Messages.getText("No_Evapotrans_Name"));
         }
         
      } else {
      
      	EtType et = met.getEvapType();
   	
   	 	SwingUtilities.invokeLater(new EtSelectTask(this, et));
             }
   
   }
   
   
   /**
    * Writes every widget into the model. The result is false when any of the shortwave, longwave,
    * precip or evapotranspiration resolvers returns null. The four apply methods return nothing,
    * so they never affect the result. With confirmations on, each method that changed can open its
    * own dialog, so one call may show up to eight, in this order: shortwave, longwave, precip,
    * temperature, windspeed, pressure, dew point, evapotranspiration.
    */
   @Override
   public boolean apply() {
   	
   	// The binding is dropped before the model is written and rebuilt at the end with the same
   	// arguments.
   	if(this.binding != null) {
   		this.binding.dispose();
   		this.binding = null;
   	}
   		
      boolean success = true;
   
      // assuming everything is ok, set the description
      met.setDescription(description.getText());
   
   	// The results are kept only for the null check below; each is either the model's newly set
   	// method component or its current one.
   	Object sh = resolveShortwave();
   	Object lo = resolveLongwave();
   	Object pr = resolvePrecip();
   	
      // Update the temperature, windspeed, pressure and dew point methods
   	applyTemperature();
   	applyWindspeed();
   	applyPressure();
   	applyDewPoint();
   	 
   	Object et = resolveEvapotrans();
        
   	// units combo
   	String selectedUnits = (String) unitsCombo.getSelectedItem();
   	// compareTo returning 0 is an exact equality test against the localized English text. For
   	// example, selecting Metric writes 2.
   	if(selectedUnits.compareTo(Messages.getText("Met_English")) == 0) {
   	
   		met.setUnitSystem(1);
   	}
   	else {
   		met.setUnitSystem(2);
   	}
   	
   	// missing combo
   	String selectedMissing = (String) missingCombo.getSelectedItem();
   	// An exact match on the SetToDefault text is the only selection that sets the flag to true.
   	if(selectedMissing.compareTo(Messages.getText("Met_Missing_SetToDefault")) == 0) {
   	
   		met.setMissingDataToDefault(true);
   	}
   	else {
   		met.setMissingDataToDefault(false);
   	}
   	
   	// if any of the methods were null, then
   	// something went wrong applying the changes
   	if( sh == null || lo == null || pr == null || et == null) {
      	success = false;
   	}
   
   	// Rebuilt whether or not the apply succeeded.
   	this.binding = new MetBinding(this, met, this);
      return success; 
   
   }
   
   /**
    * This setter and the three after it never touch widgets directly. Each queues a task on the
    * event thread, so it can be called from any thread, and the change appears only after the
    * caller returns.
    */
   public void setShortwaveMethod(String name){
      SwingUtilities.invokeLater(new BasinLabelTask(this, name));
   }
    
   public void setDescriptionText(String text){
      SwingUtilities.invokeLater(new MetTextTask(this, text));
   }

	public void setUnitSystem(int unitSystem) {
		SwingUtilities.invokeLater(new UnitSelectTask(this, unitSystem));
	}
	
	public void setMissingDefault(boolean set) {
		SwingUtilities.invokeLater(new MissingSelectTask(this, set));
	}
   
   /**
    * Queues refreshes of the description, shortwave, longwave, precip, evapotranspiration, units
    * and missing-data widgets from the model. The refreshes happen later on the event thread. A
    * NullPointerException, for example when met is null after dispose, ends the method at the
    * first model read and is swallowed.
    */
   @Override
   public void reload(){
   
      try{
         setDescriptionText(met.description());
         selectShortwave(false);
         selectLongwave(false);

         selectPrecip(false);
         selectEvapotrans(false);
         
         setUnitSystem(met.getUnitSystem());

         setMissingDefault(met.isMissingDataToDefault());
      }
      catch(NullPointerException e){
            //catch and proceed
      }
   }
   
   /**
    * Listener method that is called by the Swing framework
    * when the user selects a new item from a combo box
    * or presses the description button.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
   	
      // Commands are compared exactly. Each resolver is deferred with invokeLater so it runs on
      // its own event-thread turn after this event returns, and any confirmation dialog opens from
      // there. The resolvers' return values are dropped here; only apply uses them.
      String command = event.getActionCommand();
      
      if (command.compareTo("shortwave_method") == 0) {
         SwingUtilities.invokeLater(
                 new Runnable() {
                    @Override
                    public void run() { 
                    	resolveShortwave(); 
                    }
                 });
      } 
      else if (command.compareTo("longwave_method") == 0) {
         SwingUtilities.invokeLater(
                 new Runnable() {
                    @Override
                    public void run() { 
                    	resolveLongwave();
                    }
                 });
      } 
      else if (command.compareTo("precip_method") == 0) {
         SwingUtilities.invokeLater(
                 new Runnable() {
                    @Override
                    public void run() {
                    	resolvePrecip(); 
                    }
                 });
      }
      else if (command.compareTo("evapotrans_method") == 0) {
         SwingUtilities.invokeLater(
                 new Runnable() {
                    @Override
                    public void run() {
                    	resolveEvapotrans(); 
                    }
                 });
      }
            	
      // Description edit button
      else if(command.compareTo("description") == 0) {
      	// The dialog owner is found by going four parents up. Under an ExplorerPanel, the
      	// application frame owns the dialog and the title key is Met_Desc. Under any other JPanel,
      	// the component three more parents up is cast to Frame and MetGage_Desc is used. If
      	// neither matches, dd stays null, the NullPointerException from initialize is swallowed,
      	// and no dialog opens.
      	DescriptionDialog dd = null;
      	Component tree = this.getParent().getParent().getParent().getParent();
      	if (tree instanceof ExplorerPanel) {
            dd = new DescriptionDialog(
                    Hms.hmsFrame(),
                    description,
                    nameLabel.getText(),
                    Messages.getText("Met_Desc"));
         }
      	else if(tree instanceof JPanel) {
      		Frame parent = (Frame) tree.getParent().getParent().getParent();
      		dd = new DescriptionDialog(parent, description, nameLabel.getText(), Messages.getText("MetGage_Desc"));
      	}
      	
      	try {
          dd.initialize();
          dd.showDialog(true);
        } catch (NullPointerException npe) {};
     }
   }

	// Show a confirmation dialog
	// asking if the user wants to change
	// the shortwave type.
	//
	// If yes, return the newly-created model component.
	// If no, select the old item from the combo box widget
	//			and return the old model compoent
   private Object resolveShortwave() {
      
      Object value = null;
      
      // The combo text is mapped back to a type by exact comparison with each Messages text. When
      // nothing matches, newType stays NO_SHORTWAVE.
      String selected = (String) shortwaveCombo.getSelectedItem();
     
      ShortwaveType oldType = met.getShortwaveType();
      
      ShortwaveType newType = ShortwaveType.NO_SHORTWAVE;
      
      if (selected.compareTo(Messages.getText("BrisCamp_Name")) == 0)
         newType = ShortwaveType.BRISTOW_CAMPBELL;
      else if (selected.compareTo(Messages.getText("Fao56Short_Name")) == 0)
         newType = ShortwaveType.FAO_56_SORTWAVE;
      else if (selected.compareTo(Messages.getText("SpecShortwave_Name")) == 0)
         newType = ShortwaveType.GAGE_SHORTWAVE;
      else if (selected.compareTo(Messages.getText("GridShortwave_Name")) == 0) 
      	newType = ShortwaveType.GRID_SHORTWAVE;
      else if (selected.compareTo(Messages.getText("GridBrisCamp_Name")) == 0)
         newType = ShortwaveType.GRIDDED_BRISTOW_CAMPBELL;
      else if (selected.compareTo(Messages.getText("GridHargreaves_Name")) == 0)
         newType = ShortwaveType.GRIDDED_HARGREAVES;
      else if (selected.compareTo(Messages.getText("GridThreeLayerCloud_Name")) == 0)
         newType = ShortwaveType.GRIDDED_SHAPIRO_SHORTWAVE;
      else if (selected.compareTo(Messages.getText("Hargreaves_Name")) == 0)
         newType = ShortwaveType.HARGREAVES;
      else if (selected.compareTo(Messages.getText("ThreeLayerCloud_Name")) == 0)
         newType = ShortwaveType.SHAPIRO_SHORTWAVE;
       else if (selected.compareTo(Messages.getText("InterpolatedShortwave_Name")) == 0)
      	newType = ShortwaveType.INTERPOLATED_SHORTWAVE;
   	  else if (selected.compareTo(Messages.getText("ReducedSolarConstantShortwave_Name")) == 0)
   		newType = ShortwaveType.REDUCED_SOLAR_CONSTANT;
      
      // Example: the model holds HARGREAVES and the BrisCamp_Name text is selected, which gives
      // BRISTOW_CAMPBELL. The types differ, so with confirmations on the user is asked, and with
      // them off the method is set straight away. When the types are equal, the current method is
      // returned and no dialog is shown.
      if ( ! newType.equals(oldType)) {
         
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if shortwave method
            int k = JOptionPane.showConfirmDialog(
                    this,
                    Messages.getText("Met_ChangeShortwaveMethods"),
                    met.name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // The confirmation dialog is modal, and events keep running while it is open. If the
            // panel was disposed in the meantime, met is null, and returning null makes apply
            // report failure.
            if (disposed) {
               return null;
            }
            if (k == JOptionPane.YES_OPTION) {
               value = met.setShortwaveMethod(newType);
            } else {
               // select the old item in the combo box
               selectShortwave(false);
               // The reselect happens later, but the return value is read now from the unchanged
               // model.
               value = met.getShortwaveMethod();
            }
         } else {
            value = met.setShortwaveMethod(newType);            
         }
      } 
      else {
         value = met.getShortwaveMethod();
      }
      
      return value;
   }
	   
	/**
	 * Returns null without reading the model while the combo is disabled, for example after
	 * updateEnabled with savePermitted false, so apply then returns false. Otherwise it follows
	 * the same mapping and confirmation flow as resolveShortwave, with NO_LONGWAVE for unmatched
	 * text. The GridThreeLayerCloud_Name and ThreeLayerCloud_Name texts also appear in the
	 * shortwave mapping, but here they yield longwave types.
	 */
	private Object resolveLongwave() {
   
      if(!longwaveCombo.isEnabled()) {
      	return null;
      }
   
      Object value = null;
      
      
      String selected = (String) longwaveCombo.getSelectedItem();
     
      LongwaveMethod oldType = met.getLongwaveType();
      
      LongwaveMethod newType = LongwaveMethod.NO_LONGWAVE;
      
      if (selected.compareTo(Messages.getText("Fao56Long_Name")) == 0)
         newType = LongwaveMethod.FAO_56_LONGWAVE;
      else if (selected.compareTo(Messages.getText("SpecLongwave_Name")) == 0)
         newType = LongwaveMethod.GAGE_LONGWAVE;
      else if (selected.compareTo(Messages.getText("GridLongwave_Name")) == 0) 
      	newType = LongwaveMethod.GRID_LONGWAVE;
      else if (selected.compareTo(Messages.getText("GridThreeLayerCloud_Name")) == 0)
         newType = LongwaveMethod.GRIDDED_SHAPIRO_LONGWAVE;
      else if (selected.compareTo(Messages.getText("SatterlundLongwave_Name")) == 0)
         newType = LongwaveMethod.SATTERLUND;
      else if (selected.compareTo(Messages.getText("ThreeLayerCloud_Name")) == 0)
         newType = LongwaveMethod.SHAPIRO_LONGWAVE;
       else if (selected.compareTo(Messages.getText("InterpolatedLongwave_Name")) == 0)
      	newType = LongwaveMethod.INTERPOLATED_LONGWAVE;
   	else if (selected.compareTo(Messages.getText("StefanBoltzmannLongwave_Name")) == 0)
   		newType = LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE;
                              
      
      // Example: the model holds SATTERLUND and the Fao56Long_Name text is selected, which gives
      // FAO_56_LONGWAVE, so the change path is taken.
      if ( ! newType.equals(oldType)) {
         
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if longwave method
            int k = JOptionPane.showConfirmDialog(
                    this,
                    Messages.getText("Met_ChangeLongwaveMethods"),
                    met.name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // A panel disposed while the dialog was open returns null here, before met is read.
            if (disposed) {
               return null;
            }
            if (k == JOptionPane.YES_OPTION) {
               value = met.setLongwaveMethod(newType);
            } else {
               // select the old item in the combo box
               selectLongwave(false);
               // The old method is returned at once, while the combo is restored on a later turn.
               value = met.getLongwaveMethod();
            }
         } else {
            value = met.setLongwaveMethod(newType);            
         }
      } 
      else {
         value = met.getLongwaveMethod();
      }
      
      return value;

   }
	   
   // Show a confirmation dialog
	// asking if the user wants to change
	// the precip type.
	//
	// If yes, return the newly-created model component.
	// If no, select the old item from the combo box widget
	//			and return the old model compoent
   private Object resolvePrecip() {
   	
   	// Queued from the combo's action, this can run after dispose has nulled met, as when "No"
   	// puts the old method back while a node selected meanwhile closes the panel.
   	if (disposed) {
   		return null;
   	}
   	Object value = null;
  
      
      // Any text not listed below, including the No_Precip_Name entry, leaves newType at
      // NONE_PRECIP.
      String selected = (String) precipCombo.getSelectedItem();
     
      PrecipMethodType oldType = met.getPrecipMethodType();
      
      PrecipMethodType newType = PrecipMethodType.NONE_PRECIP;
      
      if (selected.compareTo(Messages.getText("Hyeto_Name")) == 0)
         newType = PrecipMethodType.SPECIFIED_AVERAGE;
      else if (selected.compareTo(Messages.getText("Gages_Name")) == 0)
         newType = PrecipMethodType.WEIGHTED_GAGES;
      else if (selected.compareTo(Messages.getText("Inverse_Name")) == 0)
         newType = PrecipMethodType.INVERSE_DISTANCE;
      else if (selected.compareTo(Messages.getText("Grid_Name")) == 0)
         newType = PrecipMethodType.GRIDDED_PRECIP;
      else if (selected.compareTo(Messages.getText("MetSimPrecip_Name")) == 0)
         newType = PrecipMethodType.METSIM_PRECIP;
      else if (selected.compareTo(Messages.getText("Frequency_Name")) == 0)
         newType = PrecipMethodType.FREQ_HYPOTHETICAL;
      else if (selected.compareTo(Messages.getText("Hypothetical_Name")) == 0)
         newType = PrecipMethodType.HYPOTHETICAL_STORM;
      else if (selected.compareTo(Messages.getText("SPS_Name")) == 0)
         newType = PrecipMethodType.STANDARD_PROJECT;
      else if (selected.compareTo(Messages.getText("HMR52_Name")) == 0)
         newType = PrecipMethodType.HMR_52;
      else if (selected.compareTo(Messages.getText("InterpolationPrecip_Name")) == 0)
   		newType = PrecipMethodType.INTERPOLATED;
         
      // Example: the model holds WEIGHTED_GAGES and Grid_Name is selected, which gives
      // GRIDDED_PRECIP; the change is confirmed if confirmations are on, or set directly if not.
      if ( ! newType.equals(oldType)) {
         
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if precip method
            int k = JOptionPane.showConfirmDialog(
                    this,
                    Messages.getText("Met_ChangePrecipMethods"),
                    met.name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Events run while the dialog is open: a node selected meanwhile applies this panel
            // (asking again) and closes it, releasing its model; nothing is left to change here.
            if (disposed) {
               return null;
            }
            if (k == JOptionPane.YES_OPTION) {
               value = met.setPrecipMethod(newType);
            } else {
               // select the old item in the combo box
               selectPrecip(false);
               // The model is unchanged on No, so this is the method that was already in place.
               value = met.getPrecipMethod();
            }
         } else {
            value = met.setPrecipMethod(newType);            
         }
      } 
      else {
         value = met.getPrecipMethod();
      }
      
      return value;
      
   }
  
   // Show a confirmation dialog
	// asking if the user wants to change
	// the temperature type.
	//
	// If yes, apply the change
	// If no, restore the old selection
   private void applyTemperature() {
   	
      // String.valueOf turns a null selection into the text "null", which matches none of the
      // texts and so yields NO_TEMPERATURE.
      String selected = String.valueOf(temperatureCombo.getSelectedItem());
   	
      AirTemperatureType oldType = met.getTemperatureType();
      
      AirTemperatureType newType = AirTemperatureType.NO_TEMPERATURE;
      
      if (selected.compareTo(Messages.getText("GageAirTemperature_Name")) == 0) {
         newType = AirTemperatureType.GAGE_TEMPERATURE;
      } else if (selected.compareTo(Messages.getText("GridAirTemperature_Name")) == 0) {
         newType = AirTemperatureType.GRID_TEMPERATURE;
      } else if (selected.compareTo(Messages.getText("MetSimAirTemperature_Name")) == 0) {
         newType = AirTemperatureType.METSIM_TEMPERATURE;
      }  else if (selected.compareTo(Messages.getText("InterpolatedAirTemperature_Name")) == 0) {
   		newType = AirTemperatureType.INTERPOLATED_TEMPERATURE;
   	}
         
      // Equal types do nothing at all. If a reselect restoring the stored type fires this listener
      // again, the types match and no second dialog appears.
      if ( ! newType.equals(oldType)) {
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if temperature method
            int k = JOptionPane.showConfirmDialog(
                    this,
                    Messages.getText("Met_ChangeTemperatureMethods"),
                    met.name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // The model may have been released while the modal dialog was open; returning here
            // leaves it untouched.
            if (disposed) {
               return;
            }
            if (k == JOptionPane.YES_OPTION) {
               met.setTemperatureMethod(newType);
            } else {
               // select the old item in the combo box
               SwingUtilities.invokeLater(
      					new Runnable() {
      						@Override
      						public void run() {
      							// Runs on a later event-thread turn, and selectTemperature itself
      							// returns early if the panel has been disposed by then.
      							selectTemperature();
      						}
      					});
            }
         } else {
            // With confirmations off, the new method goes straight to the model.
            met.setTemperatureMethod(newType); 
         }
      } 
     
   }
   
	// Show a confirmation dialog
	// asking if the user wants to change
	// the windspeed type.
	//
	// If yes, apply the change
	// If no, restore the old selection
   private void applyWindspeed() {
   	
      // A null selection becomes "null", matches nothing, and so means NO_WIND.
      String selected = String.valueOf(windspeedCombo.getSelectedItem());
   	
      WindSpeedMethod oldMethod = met.getWindType();
      
      WindSpeedMethod newMethod = WindSpeedMethod.NO_WIND;
      
      if (selected.compareTo(Messages.getText("GageWindSpeed_Name")) == 0) {
         newMethod = WindSpeedMethod.GAGE_WIND;
      } else if (selected.compareTo(Messages.getText("GridWindSpeed_Name")) == 0) {
         newMethod = WindSpeedMethod.GRID_WIND;
      } else if (selected.compareTo(Messages.getText("InterpolatedWindSpeed_Name")) == 0) {
   		newMethod = WindSpeedMethod.INTERPOLATED_WIND;
   	}
         
      // A change is handled only when the selected method differs from the stored one.
      if ( ! newMethod.equals(oldMethod)) {
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if windspeed method
            int k = JOptionPane.showConfirmDialog(
                    this,
                    Messages.getText("Met_ChangeWindspeedMethods"),
                    met.name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (disposed) {
               return;
            }
            if (k == JOptionPane.YES_OPTION) {
               met.setWindMethod(newMethod);
            } else {
               // select the old item in the combo box
               SwingUtilities.invokeLater(
      					new Runnable() {
      						@Override
      						public void run() {
      							// The restore is queued, and selectWindspeed checks disposed
      							// before it reads the model.
      							selectWindspeed();
      						}
      					});
            }
         } else {
            met.setWindMethod(newMethod); 
         }
      } 
     
   }
   
   
   /**
    * Maps the pressure combo text to a PressureMethod, or NO_PRESSURE when nothing matches. If
    * that differs from the model's method, the new one is set, after a confirmation when
    * confirmations are on. On No, selectPressure is queued to restore the stored method. Nothing
    * is returned, so apply cannot tell whether the change took place.
    */
   private void applyPressure() {
   	
      String selected = String.valueOf(pressureCombo.getSelectedItem());
   	
      // Read before the dialog, while met is known to be non-null.
      PressureMethod oldMethod = met.getPressureType();
      
      PressureMethod newMethod = PressureMethod.NO_PRESSURE;
      
      if (selected.compareTo(Messages.getText("GageAtmosphericPressure_Name")) == 0) {
         newMethod = PressureMethod.GAGE_PRESSURE;
      } else if (selected.compareTo(Messages.getText("GridAtmosphericPressure_Name")) == 0) {
         newMethod = PressureMethod.GRID_PRESSURE;
      } else if (selected.compareTo(Messages.getText("InterpolatedAtmosphericPressure_Name")) == 0) {
   		newMethod = PressureMethod.INTERPOLATED_PRESSURE;
   	} else if (selected.compareTo(Messages.getText("BarometricAtmosphericPressure_Name")) == 0) {
   		newMethod = PressureMethod.BAROMETRIC_PRESSURE;
   	}
         
      if ( ! newMethod.equals(oldMethod)) {
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if pressure method
         	
            int k = JOptionPane.showConfirmDialog(
                    this,
                    Messages.getText("Met_ChangePressureMethods"),
                    met.name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Stops before writing if the panel was disposed while the dialog was open.
            if (disposed) {
               return;
            }
            if (k == JOptionPane.YES_OPTION) {
               met.setPressureMethod(newMethod);
            } else {
               // select the old item in the combo box
               SwingUtilities.invokeLater(
      					new Runnable() {
      						@Override
      						public void run() {
      							selectPressure();
      						}
      					});
            }
         } else {
            met.setPressureMethod(newMethod); 
         }
      } 
     
   }
   
	// Show a confirmation dialog
	// asking if the user wants to change
	// the dew point type.
	//
	// If yes, apply the change
	// If no, restore the old selection
   private void applyDewPoint() {
   	
      // Example: the GageHumidity_Name text gives GAGE_HUMIDITY, and a null or unmatched selection
      // gives NO_DEW_POINT.
      String selected = String.valueOf(dewPointCombo.getSelectedItem());
   	
      DewPointMethodType oldType = met.getDewPointType();
      
      DewPointMethodType newType = DewPointMethodType.NO_DEW_POINT;
      
      if (selected.compareTo(Messages.getText("GageDewPoint_Name")) == 0) {
         newType = DewPointMethodType.GAGE_DEW_POINT;
      } else if (selected.compareTo(Messages.getText("GridDewPoint_Name")) == 0) {
         newType = DewPointMethodType.GRID_DEW_POINT;
      } else if (selected.compareTo(Messages.getText("GageHumidity_Name")) == 0) {
          newType = DewPointMethodType.GAGE_HUMIDITY;
      } else if (selected.compareTo(Messages.getText("GridHumidity_Name")) == 0) {
          newType = DewPointMethodType.GRID_HUMIDITY;
      } else if (selected.compareTo(Messages.getText("InterpolatedDewPoint_Name")) == 0) {
         newType = DewPointMethodType.INTERPOLATED_DEW_POINT;
      } else if (selected.compareTo(Messages.getText("InterpolatedHumidity_Name")) == 0) {
         newType = DewPointMethodType.INTERPOLATED_HUMIDITY;
      } else if (selected.compareTo(Messages.getText("PrecipitationIndexHumidity_Name")) == 0) {
          newType = DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY;
      }
         
      // A change is handled only when the selected type differs from the stored one, as with the
      // other apply methods.
      if ( ! newType.equals(oldType)) {
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if dewPoint method
            int k = JOptionPane.showConfirmDialog(
                    this,
                    Messages.getText("Met_ChangeDewPointMethods"),
                    met.name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Stops before writing if the panel was disposed while the dialog was open.
            if (disposed) {
               return;
            }
            if (k == JOptionPane.YES_OPTION) {
               met.setDewPointMethod(newType);
            } else {
               // select the old item in the combo box
               SwingUtilities.invokeLater(
      					new Runnable() {
      						@Override
      						public void run() {
      							// Queued restore; selectDewPoint returns early if the panel has
      							// been disposed.
      							selectDewPoint();
      						}
      					});
            }
         } else {
            met.setDewPointMethod(newType); 
         }
      } 

   }
	// Show a confirmation dialog
	// asking if the user wants to change
	// the evapotransipation type.
	//
	// If yes, return the newly-created model component.
	// If no, select the old item from the combo box widget
	//			and return the old model compoent
   private Object resolveEvapotrans() {
   	
      Object value = null;
      
      
      // The combo text is compared exactly with each ET name text. When nothing matches, newType
      // stays NONE_EVAPOTRANS.
      String selected = (String) evapotransCombo.getSelectedItem();
     
      EtType oldType = met.getEvapType();
      
      EtType newType = EtType.NONE_EVAPOTRANS;
   
      
      if (selected.compareTo(Messages.getText("GridPenmanMonteithET_Name")) == 0) {
         newType = EtType.GRIDDED_PENMAN_MONTEITH;
      } else if (selected.compareTo(Messages.getText("GridPriestTaylorET_Name")) == 0) {
         newType = EtType.GRIDDED_PRIESTLEY_TAYLOR;
      } else if (selected.compareTo(Messages.getText("MonthlyET_Name")) == 0) {
         newType = EtType.MONTHLY_EVAP;
      } else if (selected.compareTo(Messages.getText("PenmanMonteithET_Name")) == 0) {
         newType = EtType.PENMAN_MONTEITH;
      } else if (selected.compareTo(Messages.getText("GridHamonET_Name")) == 0) {
         newType = EtType.GRIDDED_HAMON;
      } else if (selected.compareTo(Messages.getText("HamonET_Name")) == 0) {
         newType = EtType.HAMON;
      } else if (selected.compareTo(Messages.getText("HargreavesET_Name")) == 0) {
         newType = EtType.HARGREAVES;
      } else if (selected.compareTo(Messages.getText("GridHargreavesET_Name")) == 0) {
         newType = EtType.GRIDDED_HARGREAVES;
      } else if (selected.compareTo(Messages.getText("PriestTaylorET_Name")) == 0) {
         newType = EtType.PRIESTLEY_TAYLOR;
      } else if (selected.compareTo(Messages.getText("SpecifiedET_Name")) == 0) {
         newType = EtType.SPECIFIED_ET;
      } else if (selected.compareTo(Messages.getText("AnnualEt_Name")) == 0) {
         newType = EtType.ANNUAL_EVAP;
      } else if (selected.compareTo(Messages.getText("InterpolatedEt_Name")) == 0) {
         newType = EtType.INTERPOLATED_ET;
      }
      
      // Example: the model holds MONTHLY_EVAP and HamonET_Name is selected, which gives HAMON; the
      // types differ, so the method is set after any confirmation.
      if ( ! newType.equals(oldType)) {
         
         if (DataStore.getSettings().isConfirmChanges()) {
            // user is asked if evapotranspiration method
            int k = JOptionPane.showConfirmDialog(this, 
            		Messages.getText("Met_ChangeEvapotransMethods"), met.name(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Returns null when the panel was disposed during the modal dialog, and apply counts
            // that as failure.
            if (disposed) {
               return null;
            }
            if (k == JOptionPane.YES_OPTION) {
               value = met.setEvapMethod(newType);
            } else {
               // select the old item in the combo box
               selectEvapotrans(false);
               // On No, the model's existing method is returned, and the combo is restored later
               // by the queued EtSelectTask.
               value = met.getEvapMethod();
            }
         } else {
            value = met.setEvapMethod(newType);            
         }
      } 
      else {
         value = met.getEvapMethod();
      }
      
      return value;


   }
   
}
