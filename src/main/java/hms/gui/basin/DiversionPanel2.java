/*
 * Editor panel for a diversion element that lets the user pick the inflow-diversion table its
 * diverter uses. The combo lists a fixed no-table entry first, then the sorted pattern names of
 * the project's inflow-diversion tables. apply writes the choice to the diverter, storing the
 * no-table entry as an empty name. Deferred updates go to the Swing event queue as Runnables
 * (DiversionEnableUpdate, SelectionUpdate, ModelRefresh, NameLabelSetter). The constructor creates
 * the listeners before initComponents builds, fills and selects the combo.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooser2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.InflowDiversionDiverter;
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
import javax.swing.SwingConstants;

public class DiversionPanel2 extends BasinEditorPanel implements ActionListener
{
  protected JLabel nameLabel;
  protected ComboBox<String> diversionCombo;
  protected JButton chooserButton;
  private BasinListener2 basinWatcher;
  private DiversionTableListener diversionWatcher;
  private DiversionTableWatcher tableWatcher;
  /**
   * Initialised after the superclass constructor returns, so it reads the diverter of the element
   * set there. Inside the constructor, this.basinData means this field, not the Diversion
   * parameter of the same name. For any other diverter type the cast throws ClassCastException.
   */
  protected InflowDiversionDiverter basinData = (InflowDiversionDiverter) element.getDiverter();

  public DiversionPanel2( Diversion basinData, BasinModel2 basinDef )
  {
    super( basinData, basinDef );
    basinWatcher = new BasinListener2( this, this, this.element );
    diversionWatcher = new DiversionTableListener(this,this,this.basinData);
    tableWatcher = new DiversionTableWatcher(this,this,ProjectDataRegistry.getPairedDataContainer());
    initComponents();
  }

  @Override
  public boolean needsSave( NodeType nodeType )
  {
    // Only a basin save looks at this panel; for any other node type it reports nothing to save.
    if( nodeType.equals( NodeType.BASIN ))
    {
      // Return true if flow table name has changed.
      if( diversionCombo.isModified() ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Setting disposed makes SelectionUpdate, ModelRefresh and NameLabelSetter tasks that are still
   * queued return without touching the controls.
   */
  @Override
  public void dispose()
  {
    super.dispose();
    if( basinWatcher != null )
    {
      basinWatcher.detach();
      basinWatcher = null;
    }
    if( diversionWatcher != null )
    {
      diversionWatcher.detach();
      diversionWatcher = null;
    }
    if( tableWatcher != null )
    {
      tableWatcher.dispose();
      tableWatcher = null;
    }
    basinData = null;
    disposed = true;
  }

  @Override
  public void initComponents()
  {
    super.initComponents();

    // Display name for the element.
    Font stdFont = this.getFont();
    // One bold font with the panel font's name and size serves both the caption and the element
    // name.
    Font boldFont = new Font( stdFont.getName(), Font.BOLD, stdFont.getSize() );
    JLabel nameCaption = new JLabel( Messages.getText( "Element_Name_L" ));
    nameCaption.setHorizontalTextPosition( SwingConstants.RIGHT );
    nameCaption.setToolTipText( Messages.getText( "Element_Name_TT" ));
    nameCaption.setFont( boldFont );
    nameLabel      = new JLabel( element.getName() );
    nameLabel.setHorizontalAlignment( SwingConstants.LEADING );
    nameLabel.setFont( boldFont );
    JButton dummyButton = new JButton();
    dummyButton.setVisible( false );

    String labelToUse = "DIF_IDF_L";
    String labelTip = "DIF_IDF_TT";
    FormLabel compLabel = new FormLabel( Messages.getText( labelToUse ), true );
    compLabel.setToolTipText( Messages.getText( labelTip ));

    // Setup rest of the data combo box.
    diversionCombo = new ComboBox<>( DataFormats.mediumBlock.getSize() );
    chooserButton = new JButton( IconStore.getIcon( "DIALOG_PairedDataChooser" ));
    // Each size of the chooser button is a square whose side is the matching height of the combo,
    // so the button lines up with the combo row.
    int maxSize = (int) diversionCombo.getMaximumSize().getHeight();
    int minSize = (int) diversionCombo.getMinimumSize().getHeight();
    int prefSize = (int) diversionCombo.getPreferredSize().getHeight();
    chooserButton.setMaximumSize( new Dimension( maxSize, maxSize ));
    chooserButton.setMinimumSize( new Dimension( minSize, minSize ));
    chooserButton.setPreferredSize( new Dimension( prefSize, prefSize ));
    int h = (int) diversionCombo.getSize().getHeight();
    chooserButton.setSize( h, h );
    chooserButton.setToolTipText( Messages.getText( "DIF_FunctionChooser_TT" ));
    chooserButton.setActionCommand( "select_diversion" );
    chooserButton.addActionListener( this );
    // The chooser button must already exist here, because populateDiversions calls
    // updateEnabledState, which enables or disables it.
    populateDiversions();
    // The selection runs after the model is filled, since a stored table name can only be held
    // once it is among the entries.
    selectDiversion( true );

    // Layout of the data panel
    TableLayout tl = new TableLayout( 3, 3 );
    // Three rows (header, name, diversion) by three columns (label, field, button); by the weights
    // below, only the field column takes extra width.
    tl.setColumnFraction( 0, 0.75 );
    tl.setColumnFraction( 1, 0.5 );
    tl.setColumnFraction( 2, 1.0 );
    tl.setColumnStyle( 0, TableLayout.LABEL_COLUMN );
    tl.setColumnStyle( 1, TableLayout.FIELD_COLUMN );
    tl.setColumnStyle( 2, TableLayout.BUTTON_COLUMN );
    tl.setRowStyle( 0, TableLayout.DEFAULT_ROW );
    tl.setRowStyle( 1, TableLayout.DEFAULT_ROW );
    tl.setRowStyle( 2, TableLayout.DEFAULT_ROW );
    tl.setMargins( 12, 4, 4, 4 );
    tl.setHorizontalGap( 2 );
    tl.setVerticalGap( 4 );
    tl.setCellStyle( 0, 0, TableLayout.DEFAULT_CELL );
    tl.setCellStyle( 1, 0, TableLayout.DEFAULT_CELL );
    tl.setCellStyle( 2, 0, TableLayout.DEFAULT_CELL );
    tl.setCellFill( 0, 0, TableLayout.DEFAULT_CELL );
    tl.setColumnWeight( 0, 0.0d );
    tl.setColumnWeight( 1, 1.0d );
    tl.setColumnWeight( 2, 0.0d );
    setLayout( tl );
    // Components are added in groups of three to fill the three columns: the header controls, the
    // name with a hidden filler button, then the caption, combo and chooser.
    super.add( headerLabel );
    super.add( headerValue );
    super.add( headerButton );
    add( nameCaption );
    add( nameLabel );
    add( dummyButton );
    add( compLabel );
    add( diversionCombo );
    add( chooserButton );
    updateEnabledState( true );
  }

  /**
   * When immediate is true the state is set at once; otherwise savePermitted is read on the
   * calling thread and a DiversionEnableUpdate applies it later on the event thread.
   */
  public void updateEnabledState( boolean immediate )
  {
    boolean savePermitted = basinModel.savePermitted();
    if( immediate )
    {
      if( savePermitted )
      {
        // Fewer than two entries means only the no-table item is listed, so both controls are
        // disabled even though saving is allowed.
        if( diversionCombo.getModel().getSize() < 2 )
        {
          diversionCombo.setEnabled( false );
          chooserButton.setEnabled( false );
        }
        else
        {
          diversionCombo.setEnabled( true );
          chooserButton.setEnabled( true );
        }
      }
      else
      {
        diversionCombo.setEnabled( false );
        chooserButton.setEnabled( false );
      }
    }
    else
    {
      javax.swing.SwingUtilities.invokeLater(new DiversionEnableUpdate( this, savePermitted ));
    }
  }

  @Override
  public boolean apply()
  {
    // Stop listening while the table name is applied.
    if( diversionWatcher != null )
    {
      diversionWatcher.detach();
      diversionWatcher = null;
    }

    boolean performedOK = true;

    // Set the name of the data in the basin element.
    String diversionFName = (String) diversionCombo.getSelectedItem();
    int status;
    // The no-table entry is stored as an empty table name; any other entry is stored as shown.
    if( diversionFName.compareTo( Messages.getText( "DIF_No_IDF_Name" )) == 0 )
    {
      status = this.basinData.setTableName( "" );
    }
    else
    {
      status = this.basinData.setTableName( diversionFName );
    }

    // Resume listening
    diversionWatcher = new DiversionTableListener(this,this,this.basinData);
    // Listening resumes whatever the status; any nonzero status from setTableName makes apply
    // report failure.
    if( status != 0 )
    {
      performedOK = false;
    }
    return performedOK;
  }

  @Override
  public void reload()
  {
    // Reads the stored table name now and defers the selection to a SelectionUpdate on the event
    // thread.
    selectDiversion( false );
  }

  @Override
  public void setNameLabel( String s)
  {
    // The label is set later by NameLabelSetter, which skips the update if the panel has been
    // disposed by then.
    javax.swing.SwingUtilities.invokeLater( new NameLabelSetter( this, s ));
  }

  // Called when needed to get the current list of data objects of the serviceable type.
  private void populateDiversions()
  {
    if( diversionCombo != null )
    {
      // Entries come from the pattern names of the inflow-diversion tables, sorted by the data
      // collator. The no-table entry is inserted at index 0 after sorting, so it stays first.
      List tList = ProjectDataRegistry.getPairedDataContainer().getElements( PairedDataType.INFLOW_DIVERSION_TABLE );
      Vector names = new Vector( tList.size() );
      for( int i = 0;i < tList.size(); i++ )
      {
        DataObserver itor = (DataObserver) tList.get( i );
        names.add( itor.getPatternName() );
      }
      Collections.sort( names, DataUtil.getCollator() );
      names.add( 0, Messages.getText( "DIF_No_IDF_Name" ));
      DefaultComboBoxModel dataModel = new DefaultComboBoxModel( names );
      // reset the model.
      diversionCombo.setModel( dataModel );
      // Replacing the model can change the entry count, so the enabled state is recomputed.
      updateEnabledState( true );
    }
  }

  private void selectDiversion( boolean immediate )
  {
    if( immediate )
    {
      String diversionName = basinData.getTableName();
      if( diversionName != null && diversionName.length() > 0 )
      {
        diversionCombo.setSelectedItem( diversionName );
        diversionCombo.setOriginalValue( diversionName );
        // If the combo did not end up holding the stored name, both the selection and the original
        // value fall back to the no-table entry.
        if( !diversionName.equals( diversionCombo.getSelectedItem() ))
        {
          diversionCombo.setSelectedItem( Messages.getText( "DIF_No_IDF_Name" ));
          diversionCombo.setOriginalValue( Messages.getText( "DIF_No_IDF_Name" ));
        }
      }
      else
      {
        diversionCombo.setSelectedItem( Messages.getText( "DIF_No_IDF_Name" ));
        diversionCombo.setOriginalValue( Messages.getText( "DIF_No_IDF_Name" ));
      }
    }
    else
    {
      // The name is read now, but the combo is changed later on the event thread.
      String diversionName = basinData.getTableName();
      javax.swing.SwingUtilities.invokeLater(new SelectionUpdate( this, diversionName) );
    }
  }
  
  final void refreshChooser()
  {
    // ModelRefresh rebuilds the entries on the event thread and keeps the current selection and
    // the original value.
    javax.swing.SwingUtilities.invokeLater( new ModelRefresh( this ));
  }

  /* Process events for the panel here
   */
  @Override
  public void actionPerformed(ActionEvent ae)
  {
    // Display the chooser dialog.
    PairedDataChooser2 fc;
    if( ae.getActionCommand().compareTo( "select_diversion" ) == 0 )
    {
      // Maps each table's pattern name to its label, ordered by the data collator. The loop starts
      // at 1 to skip the no-table entry, which has no table behind it.
      TreeMap map = new TreeMap( DataUtil.getCollator() );

      DataObserver itor;
      for( int i = 1;i < diversionCombo.getModel().getSize(); i++ )
      {
        itor = ProjectDataRegistry.getTypedElement( diversionCombo.getModel().getElementAt( i ), PairedDataType.INFLOW_DIVERSION_TABLE );
        map.put( itor.getPatternName(), itor.getLabel() );
      }
      fc = null;
      // The dialog owner depends on the ancestor four levels up. An ExplorerPanel there means the
      // main frame owns the dialog; a plain JPanel means the Frame three parents above it does.
      // Any other ancestor leaves fc null, and no dialog opens.
      Component dad = this.getParent().getParent().getParent().getParent();
      if( dad instanceof ExplorerPanel )
      {
        fc = new PairedDataChooser2( Hms.hmsFrame(),ChooserDialog.PD_TYPE,diversionCombo,map,PairedDataType.INFLOW_DIVERSION_TABLE);
      }
      else if( dad instanceof JPanel )
      {
        Frame frame = (Frame) dad.getParent().getParent().getParent();
        fc = new PairedDataChooser2( frame, ChooserDialog.PD_TYPE,diversionCombo,map,PairedDataType.INFLOW_DIVERSION_TABLE);
      }
      if (fc!=null)
      {
        fc.open();
      }
    }
  }
}
