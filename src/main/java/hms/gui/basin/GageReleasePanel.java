package hms.gui.basin;

import hms.IconStore;
import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.GageRelease;
import hms.model.basin.reservoir.ReleaseMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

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

/**
 * <p>
 * A UI panel for viewing and editing the gage release method of a reservoir.
 * </p>
 */
public class GageReleasePanel extends ElementEditorBase implements ActionListener
{

	/**
	 * The reservoir's model element is nulled in dispose. Methods that read it must not run after
	 * disposal.
	 */
	private ControlledOutflowRoute element;
	/**
	 * Stays null when the reservoir's release method is not a GageRelease. In that case no gage
	 * controls or gage listener exist.
	 */
	GageRelease gageElement = null;

	/** Editor components common to all release methods. */
	JLabel nameLabel;
	ComboBox<String> releaseMethodBox;

	/** Editor components specific to the gage release. */
	FormLabel gageLabel;
	ComboBox<String> gageBox;
	JButton gageChooserButton;

	/** Listener to changes in the reservoir in the basin model. */
	private ReleaseModelListener releaseListener;
	/** Listener to changes in the gage data. */
	private GageTableListener2 tableListener;
	/** Listener to changes in the gage release. */
	private BasinModelListener gageListener;

	public GageReleasePanel( BasinModel2 model, Reservoir reservoir )
	{
		// The gage element must be set before initLayout, because layout decides from it whether
		// to build the gage controls.
		super( reservoir, model );
		this.element = (ControlledOutflowRoute) this.reservoir.getRouteElement();
		ReleaseMethod release = this.element.getReleaseMethod();
		if ( release instanceof GageRelease )
		{
			this.gageElement = (GageRelease) release;
			// The gage listener is created only for a gage release, so dispose and apply have to
			// tolerate it being null.
			this.gageListener = new BasinModelListener( this, this, this.gageElement );
		}
		this.releaseListener = new ReleaseModelListener( this, this, this.reservoir );
		this.tableListener = new GageTableListener2( this, this, ProjectDataRegistry.getGageData() );
		this.initComponents();
	}

	@Override
	public boolean needsSave( NodeType type )
	{
		// Only basin nodes can need saving. The panel counts as changed when either combo differs
		// from its original value.
		if ( type.equals( NodeType.BASIN ) )
		{
			if ( this.releaseMethodBox.isModified() || ( this.gageBox != null && this.gageBox.isModified() ) )
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * <p>
	 * Releases the listeners and the model references and marks the panel disposed.
	 * </p>
	 */
	@Override
	public void dispose()
	{
		// Each listener is released in its own try block. This way a listener that is null, such
		// as the gage listener for a non-gage release, does not stop the others from being
		// released.
		try
		{
			this.releaseListener.release();
			this.releaseListener = null;
		}
		catch ( NullPointerException e )
		{
		}
		try
		{
			this.tableListener.release();
			this.tableListener = null;
		}
		catch ( NullPointerException e )
		{
		}
		try
		{
			this.gageListener.release();
			this.gageListener = null;
		}
		catch ( NullPointerException e )
		{
		}
		this.element = null;
		this.gageElement = null;
		// Marking the panel disposed last makes queued tasks that check the flag return without
		// touching components.
		this.disposed = true;
	}

	/**
	 * Creates and arranges the UI presentation for the components.
	 */
	@Override
	public void initComponents()
	{
		// basic layout
		super.initComponents();

		// get emboldened fonts
		Font font = getFont();
		// Keeps the panel font's name and size and changes only the weight.
		Font boldFont = new Font( font.getName(), Font.BOLD, font.getSize() );

		// labels and components common to all release methods

		// a name label
		JLabel nameTitle = new JLabel( Messages.getText( "Element_Name_L" ) );
		nameTitle.setHorizontalTextPosition( SwingConstants.RIGHT );
		nameTitle.setToolTipText( Messages.getText( "Element_Name_TT" ) );
		nameTitle.setFont( boldFont );

		this.nameLabel = new JLabel( this.reservoir.getName() );
		this.nameLabel.setHorizontalAlignment( SwingConstants.LEADING );
		this.nameLabel.setFont( boldFont );

		// label and box describing the release method choice.
		JLabel methodTitle = new JLabel( Messages.getText( "ElementReservoir_AddRelease_Method_L" ) );
		methodTitle.setHorizontalTextPosition( SwingConstants.RIGHT );
		methodTitle.setToolTipText( Messages.getText( "ElementReservoir_AddRelease_Method_TT" ) );
		Vector<String> methods = new Vector<String>();
		methods.add( Messages.getText( "RGR_Name" ) );
		Collections.sort( methods, DataUtil.getCollator() );
		this.releaseMethodBox = new ComboBox<String>( DataFormats.mediumBlock.getSize() );
		this.releaseMethodBox.setModel( new DefaultComboBoxModel<String>( methods ) );
		// The selection is set before the action listener is added, so the initial selection sends
		// no event to this panel.
		if ( this.gageElement != null )
		{
			this.releaseMethodBox.setSelectedItem( Messages.getText( "RGR_Name" ) );
			this.releaseMethodBox.setOriginalValue( Messages.getText( "RGR_Name" ) );
			this.buildGageControls();
		}
		this.releaseMethodBox.setActionCommand( "release_method" );
		this.releaseMethodBox.addActionListener( this );

		// table layout of four rows and three columns
		TableLayout abstractLayout = new TableLayout( 4, 3 );
		abstractLayout.setColumnFraction( 0, .75 );
		abstractLayout.setColumnFraction( 1, .5 );
		abstractLayout.setColumnFraction( 2, 1.0 );
		abstractLayout.setColumnType( 0, TableLayout.LABEL_COLUMN );
		abstractLayout.setColumnType( 1, TableLayout.FIELD_COLUMN );
		abstractLayout.setColumnType( 2, TableLayout.BUTTON_COLUMN );
		abstractLayout.setRowType( 0, TableLayout.COMPONENT_ROW );
		abstractLayout.setRowType( 1, TableLayout.COMPONENT_ROW );
		abstractLayout.setRowType( 2, TableLayout.COMPONENT_ROW );
		abstractLayout.setRowType( 3, TableLayout.COMPONENT_ROW );
		abstractLayout.setInsets( 12, 4, 4, 4 );
		abstractLayout.setHorizontalGap( 2 );
		abstractLayout.setVerticalGap( 4 );
		// set cell alignment and weights
		abstractLayout.setCellHorizontalAlignment( 0, 0, TableLayout.ALIGN_START );
		abstractLayout.setCellHorizontalAlignment( 1, 0, TableLayout.ALIGN_START );
		abstractLayout.setCellHorizontalAlignment( 2, 0, TableLayout.ALIGN_START );
		abstractLayout.setCellHorizontalAlignment( 3, 0, TableLayout.ALIGN_START );
		abstractLayout.setCellVerticalAlignment( 0, 0, TableLayout.ALIGN_START );
		abstractLayout.setColumnWeight( 0, 0.0 );
		abstractLayout.setColumnWeight( 1, 1.0 );
		abstractLayout.setColumnWeight( 2, 0.0 );
		this.setLayout( abstractLayout );

		// add the added controls.
		this.add( this.headerLeft );
		this.add( this.headerCenter );
		this.add( this.headerRight );
		this.add( nameTitle );
		this.add( this.nameLabel );
		// The invisible buttons fill the button column of the name and method rows, so each row
		// keeps three cells. These first nine components are the fixed part that rebuildControls
		// keeps.
		JButton dumb = new JButton();
		dumb.setVisible( false );
		this.add( dumb );
		this.add( methodTitle );
		this.add( this.releaseMethodBox );
		JButton dump = new JButton();
		dump.setVisible( false );
		this.add( dump );

		// rebuild control elements if necessary for the release method.
		this.rebuildControls( true );
	}

	/**
	 * <p>
	 * Creates the controls specific to the gage release method.
	 * </p>
	 */
	private void buildGageControls()
	{
		// a label & combo + button for the flow gage
		this.gageLabel = new FormLabel( Messages.getText( "RGR_Gage_L" ), true );
		this.gageLabel.setToolTipText( Messages.getText( "RGR_Gage_TT" ) );
		this.gageBox = new ComboBox<String>( DataFormats.mediumBlock.getSize() );
		this.gageChooserButton = new JButton( IconStore.getIcon( "DIALOG_GageChooser" ) );
		// The chooser button is kept square at each of the combo's heights. For example, a
		// preferred height of 24 gives a 24 x 24 button.
		int high = (int) this.gageBox.getMaximumSize().getHeight();
		int low = (int) this.gageBox.getMinimumSize().getHeight();
		int mid = (int) this.gageBox.getPreferredSize().getHeight();
		this.gageChooserButton.setMaximumSize( new Dimension( high, high ) );
		this.gageChooserButton.setMinimumSize( new Dimension( low, low ) );
		this.gageChooserButton.setPreferredSize( new Dimension( mid, mid ) );
		high = (int) this.gageBox.getSize().getHeight();
		this.gageChooserButton.setSize( high, high );
		this.gageChooserButton.setToolTipText( Messages.getText( "RGR_GageChooser_TT" ) );
		this.gageChooserButton.setActionCommand( "select_gage" );
		this.gageChooserButton.addActionListener( this );
		// Choices are loaded before selecting, so the model's gage name can be found in the list.
		this.loadGageChoices();
		this.selectGage( true );
	}

	/**
	 * <p>
	 * Removes the components after the first nine and adds the gage controls again, now or later on the event dispatch
	 * thread.
	 * </p>
	 * 
	 * @param sync rebuild immediately, or later?
	 */
	private void rebuildControls( boolean sync )
	{
		if ( sync )
		{
			// Components from index 9 on are removed one at a time at index 9, since each removal
			// shifts the rest down. For example, 12 components means 3 removals.
			int countControls = this.getComponentCount();
			if ( countControls > 9 )
			{
				for ( int i = countControls; i > 9; i-- )
				{
					this.remove( 9 );
				}
			}
			if ( this.gageElement != null )
			{
				this.add( this.gageLabel );
				this.add( this.gageBox );
				this.add( this.gageChooserButton );
			}
			// The enabled state is set after the controls are re-added, because it depends on the
			// gage choice count.
			this.updateEnabledState( true );
			this.invalidate();
			this.validate();
			this.repaint();
		}
		else
		{
			// The deferred path queues the same rebuild on the event dispatch thread. Callers on
			// other threads pass false.
			SwingUtilities.invokeLater( new RebuildGageControlsTask( this ) );
		}
	}

	/**
	 * <p>
	 * Changes the enabled state of the controls based on whether saving is permitted and on whether there are gages to
	 * choose from.
	 * </p>
	 * 
	 * @param sync set the state immediately, or later (after selection event dispatch)?
	 */
	public void updateEnabledState( boolean sync )
	{
		// The flag is computed now, so a deferred task applies the state as it was at call time.
		boolean busy = this.basinModel.savePermitted();
		if ( sync )
		{
			if ( busy )
			{
				// The release method box is disabled in every case.
				this.releaseMethodBox.setEnabled( false );
				if ( this.gageElement != null )
				{
					// Index 0 is always the None entry, so fewer than two items means no gage can
					// be chosen.
					if ( this.gageBox.getModel().getSize() < 2 )
					{
						this.gageBox.setEnabled( false );
						this.gageChooserButton.setEnabled( false );
					}
					else
					{
						this.gageBox.setEnabled( true );
						this.gageChooserButton.setEnabled( true );
					}
				}
			}
			else
			{
				this.releaseMethodBox.setEnabled( false );
				if ( this.gageElement != null )
				{
					this.gageBox.setEnabled( false );
					this.gageChooserButton.setEnabled( false );
				}
			}
		}
		else
		{
			SwingUtilities.invokeLater( new SetGageEnabledTask( this, busy ));
		}
	}

	/**
	 * <p>
	 * Reloads the list of gage choices for the gage combo box.
	 * </p>
	 */
	@SuppressWarnings ( "null" )
	protected void loadGageChoices()
	{
		// A NullPointerException from missing gage data or a disposed panel leaves the old choices
		// in place.
		try
		{
			List<DataEntry> gages = ProjectDataRegistry.getGageData().getGageList( GageType.FLOW_GAGE );
			Vector<String> gageNames = new Vector<String>();
			int countGages = gages.size();
			for ( int i = 0; i < countGages; i++ )
			{
				DataEntry gage = gages.get( i );
				gageNames.add( gage.getName() );
			}
			Collections.sort( gageNames, DataUtil.getCollator() );
			// None is inserted after sorting so it always stays first.
			gageNames.add( 0, Messages.getText( "RGR_Gage_None" ) );
			this.gageBox.setModel( new DefaultComboBoxModel<String>( gageNames ) );
		}
		catch ( NullPointerException e )
		{
			// disposed
		}
	}

	/**
	 * <p>
	 * Selects the gage of the gage release in the gage combo.
	 * </p>
	 * 
	 * @param sync set the state immediately, or later (after selection event dispatch)?
	 */
	protected void selectGage( boolean sync )
	{
		if ( sync )
		{
			// The element's release method must be a GageRelease here, or the cast fails with a
			// ClassCastException.
			String gage = ( (GageRelease) this.element.getReleaseMethod() ).getGage();
			// An empty gage name is treated like null and selects None.
			if ( gage != null && gage.length() > 0 )
			{
				this.gageBox.setSelectedItem( gage );
				this.gageBox.setOriginalValue( gage );
				// If the stored gage does not end up selected after trying it, None becomes both the
				// selection and the original value.
				if ( !gage.equals( this.gageBox.getSelectedItem() ) )
				{
					this.gageBox.setSelectedItem( Messages.getText( "RGR_Gage_None" ) );
					this.gageBox.setOriginalValue( Messages.getText( "RGR_Gage_None" ) );
				}
			}
			else
			{
				this.gageBox.setSelectedItem( Messages.getText( "RGR_Gage_None" ) );
				this.gageBox.setOriginalValue( Messages.getText( "RGR_Gage_None" ) );
			}
		}
		else
		{
			// The gage name is read now, and only the combo update is deferred.
			String gage = ( (GageRelease) this.element.getReleaseMethod() ).getGage();
			SwingUtilities.invokeLater( new ApplyGageTask( this, gage ) );
		}
	}

	/**
	 * <p>
	 * Reloads the list of gage choices for the gage combo box later on the event dispatch thread.
	 * </p>
	 */
	protected void reloadGageChoices()
	{
		SwingUtilities.invokeLater( new ReloadGageChoicesTask( this ) );
	}

	/**
	 * Changes the name displayed in the panel later on the event dispatch thread.
	 * 
	 * @param name the name to use for the object now.
	 */
	@Override
	public void setElementName( String name )
	{
		SwingUtilities.invokeLater( new SetGageReleaseNameTask( this, name ) );
	}

	/**
	 * <p>
	 * Reloads the release method and the selected gage from the model.
	 * </p>
	 */
	@Override
	public void reload()
	{
		// Both deferred tasks below are queued in order, so the gage selection runs before the
		// controls are rebuilt.
		this.syncReleaseMethod();
		if ( this.gageElement != null )
		{
			this.selectGage( false );
			this.rebuildControls( false );
		}
	}

	private void syncReleaseMethod()
	{
		ReleaseMethod release = this.element.getReleaseMethod();
		String method = (String) this.releaseMethodBox.getSelectedItem();
		// Only the gage release type is synchronised. Other types leave the box as it is.
		if ( release.getStructureType().equals( StructureType.GAGE_RELEASE ) )
		{
			if ( method.compareTo( Messages.getText( "RGR_Name" ) ) != 0 )
			{
				this.releaseMethodBox.setSelectedItem( Messages.getText( "RGR_Name" ) );
			}
			// The original value is reset even when the selection already matched, so the box
			// stops counting as modified.
			this.releaseMethodBox.setOriginalValue( Messages.getText( "RGR_Name" ) );
		}
	}

	/**
	 * <p>
	 * Moves the selected gage back to the gage release. The model listeners are detached while doing so.
	 * </p>
	 */
	@Override
	public boolean apply()
	{
		try
		{
			// Listeners are detached before writing to the model. This way the panel's own change
			// does not trigger its reload callbacks. They are recreated afterwards.
			this.releaseListener.release();
			this.releaseListener = null;
		}
		catch ( NullPointerException e )
		{
			// ignore
		}
		try
		{
			this.gageListener.release();
			this.gageListener = null;
		}
		catch ( NullPointerException e )
		{
			// ignore
		}
		// Always reports a change.
		boolean changed = true;
		if ( this.gageElement != null )
		{
			GageRelease calcRelease = (GageRelease) this.element.getReleaseMethod();
			String gage = (String) this.gageBox.getSelectedItem();
			// The None entry is stored as an empty gage name.
			if ( gage.compareTo( Messages.getText( "RGR_Gage_None" ) ) == 0 )
			{
				calcRelease.setGage( "" );
			}
			else
			{
				calcRelease.setGage( gage );
			}
		}
		// A new release listener is always attached, and a new gage listener only for a gage
		// release.
		this.releaseListener = new ReleaseModelListener( this, this, this.reservoir );
		if ( this.gageElement != null )
		{
			this.gageListener = new BasinModelListener( this, this, this.gageElement );
		}
		return changed;
	}

	/**
	 * <p>
	 * Opens the gage chooser dialog on the select gage action.
	 * </p>
	 */
	@Override
	public void actionPerformed( ActionEvent event )
	{
		if ( event.getActionCommand().equals( "select_gage" ) )
		{
			// The TreeMap is keyed by gage name and ordered by the shared collator. Each name maps
			// to the gage's getBPart value.
			TreeMap<String, String> gageDescriptions = new TreeMap<String, String>( DataUtil.getCollator() );
			// The loop starts at index 1 to skip the None entry at index 0.
			for ( int badIdea = 1; badIdea < this.gageBox.getModel().getSize(); badIdea++ )
			{
				String gageName = this.gageBox.getModel().getElementAt( badIdea );
				DataEntry gage = ProjectDataRegistry.getGageData().getGage( gageName, GageType.FLOW_GAGE );
				gageDescriptions.put( gage.getName(), gage.getBPart() );
			}
			ChooserDialog chooser = null;
			// The ancestor four levels up decides the dialog owner. An ExplorerPanel uses the main
			// frame, and a JPanel uses the Frame three levels above it.
			Component c = this.getParent().getParent().getParent().getParent();
			if ( c instanceof ExplorerPanel )
			{
				// dialog from within explorer
				chooser = new ChooserDialog( Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, this.gageBox, gageDescriptions );
			}
			else if ( c instanceof JPanel )
			{
				// dialog from within a separate frame
				Frame frame = (Frame) c.getParent().getParent().getParent();
				chooser = new ChooserDialog( frame,ChooserDialog.GAGE_TYPE, this.gageBox, gageDescriptions );
			}
			// If the ancestor is neither kind, no dialog is shown.
			if ( chooser != null )
			{
				chooser.showDialog();
			}
		}
	}

}
