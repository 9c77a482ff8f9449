package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooser;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.DamSeepageBase;
import hms.model.basin.reservoir.DamSeepage;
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

/**
 * Editor for a reservoir element; the inflow and outflow controls exist only when the seepage
 * method is tabular.
 */
public class BasinElementEditor extends ElementEditorBase
	implements ActionListener
{
	protected ControlledOutflowRoute LE;

	protected DamSeepage basin = null;

	protected JLabel nameLabel;
	protected ComboBox<String> releaseMethodBox;

	protected FormLabel inflowLabel;
	protected ComboBox<String> inflowBox;
	protected JButton inflowChooserButton;

	protected FormLabel outflowLabel;
	protected ComboBox<String> outflowBox;
	protected JButton outflowChooserButton;

	private ReservoirElementListener elementListener;
	private StageFlowTableListener stageFlowTableListener;
	private BasinDataObserver basinObserver;

	public BasinElementEditor
			(BasinModel2 bm, Reservoir b)
	{
		super (b, bm);
		
		// Cast assumes the route element of every reservoir edited here is a ControlledOutflowRoute.
		LE = (ControlledOutflowRoute)reservoir.getRouteElement ();
        DamSeepageBase innerElement = LE.getDamSeepageMethod ();
        // When the seepage method is not tabular, basin and basinObserver stay null and every
        // inflow/outflow path below is skipped.
        if (innerElement instanceof DamSeepage)
        {
        	basin = (DamSeepage) innerElement;
        	basinObserver = new BasinDataObserver (this, this, basin);
        }
		elementListener = new ReservoirElementListener (this, this, reservoir);
		stageFlowTableListener = new StageFlowTableListener
					 (this, this, ProjectDataRegistry.getPairedDataContainer ());

		initComponents ();
	}
	
	/**
	 * Tells whether the inflow or outflow selection has been modified.
	 *
	 * @param which Specifies the model type to be tested.
	 * @return true if the model type is the basin and either selection
	 * has been modified, false otherwise.
	 */
	@Override
	public boolean needsSave (NodeType which)
	{
		// Returns true only for the basin model type when at least one of the two boxes differs
		// from its saved value.
		boolean result = true;
		if  (which.equals (NodeType.BASIN) && inflowBox != null)
		 {
			// Assumes the inflow and outflow boxes exist, which holds only when basin was set.
			if ((!inflowBox.isModified ())
			    && (!outflowBox.isModified ())
			    )
				return false;
		}
		else
			return false;
		return  result;
	}

	@Override
	public void dispose ()
	{
		try
		{
			// Each release sits in its own try so a listener that is already null does not stop
			// the ones after it.
			elementListener.detach ();
			elementListener = null;
		}
		catch (NullPointerException e)	{ }
		try
		{
			// For this listener, refresh is the call that drops its target.
			stageFlowTableListener.refresh ();
			stageFlowTableListener = null;
		}
		catch (NullPointerException e)	{ }
		try
		{
			basinObserver.release ();
			basinObserver = null;
		}
		catch (NullPointerException e)	{ }
		LE = null;
		basin = null;
		// Queued Runnables check this flag and do nothing once it is set.
		disposed = true;
	}
	
	@Override
	public void initComponents ()
	{
		super.initComponents ();
		Font f = getFont ();
		Font fb = new Font (f.getName (), Font.BOLD, f.getSize ());
		JLabel l = new JLabel (Messages.getString ("Element_Name_L"));
		l.setHorizontalTextPosition (JLabel.RIGHT);
		l.setToolTipText (Messages.getString ("Element_Name_TT"));
		l.setFont (fb);

		nameLabel = new JLabel (reservoir.getName ());
		nameLabel.setHorizontalAlignment (JLabel.LEADING);
		nameLabel.setFont (fb);

		JLabel dsl = new JLabel (Messages.getString ("ElementReservoir_DamSeepage_Method_L"));
		dsl.setHorizontalTextPosition (JLabel.RIGHT);
		dsl.setToolTipText (Messages.getString ("ElementReservoir_DamSeepage_Method_TT"));

		// The list holds a single entry, so the sort has no effect on its order.
		Vector<String> dlc = new Vector<String> ();
        dlc.add (Messages.getString ("RTS_Name"));
        Collections.sort (dlc, DataUtil.nameComparator ());
		releaseMethodBox = new ComboBox<String> (DataFormats.DateFormat.getDefault());
        releaseMethodBox.setModel (new DefaultComboBoxModel<String> (dlc));
		// The saved value matches the selection, so the box starts out unmodified.
		if  (basin != null)
		{
			releaseMethodBox.setSelectedItem (Messages.getString ("RTS_Name"));
			releaseMethodBox.setOriginalValue(Messages.getString ("RTS_Name"));
			// Must run before the layout is built, because rebuildLayout adds these controls
			// whenever basin is set.
			buildInflowControls ();
		}

		ActionListener ran = this;
		releaseMethodBox.setActionCommand ("release_method");
		releaseMethodBox.addActionListener (ran);

		// Five rows by three columns: a header row, name, seepage method, inflow and outflow.
		TableLayout ltf = new TableLayout (5, 3);
		ltf.setColumnFraction (0, 0.75);
		ltf.setColumnFraction (1, 0.5);
		ltf.setColumnFraction (2, 1.0);
		ltf.setColumnAlignment (0, TableLayout.MINIMUM);
		ltf.setColumnAlignment (1, TableLayout.FILL);
		ltf.setColumnAlignment (2, TableLayout.FIXED);
		ltf.setRowAlignment  (0, TableLayout.PREFERRED);
		ltf.setRowAlignment (1, TableLayout.PREFERRED);
		ltf.setRowAlignment (2, TableLayout.PREFERRED);
		ltf.setRowAlignment (3, TableLayout.PREFERRED);
		ltf.setRowAlignment (4, TableLayout.PREFERRED);
		ltf.setInsets (12, 4, 4, 4);
		ltf.setHorizontalGap (2);
		ltf.setVerticalGap (4);
		ltf.setCellAlignment (0, 0, TableLayout.LEFT);
		ltf.setCellAlignment (1, 0, TableLayout.LEFT);
		ltf.setCellAlignment (2, 0, TableLayout.LEFT);
		ltf.setCellAlignment (3, 0, TableLayout.LEFT);
		ltf.setCellAlignment (4, 0, TableLayout.LEFT);
		ltf.setCellAnchor (0, 0, TableLayout.LEFT);

        ltf.setColumnWeight (0, 0.0);
        ltf.setColumnWeight (1, 1.0);
        ltf.setColumnWeight (2, 0.0);

		setLayout (ltf);
		// The first nine components, up to filler2, are fixed; rebuildLayout removes and re-adds
		// only those from index 9 on.
		add (headerLeft);
		add (headerCenter);
		add (headerRight);
		add (l);
		add (nameLabel);
		// Hidden filler keeps the third column occupied so the next control starts a new row.
		JButton filler = new JButton ();
		filler.setVisible (false);
		add (filler);
		add (dsl);
		add (releaseMethodBox);
		JButton filler2 = new JButton ();
		filler2.setVisible (false);
		add (filler2);
		rebuildLayout (true);
	}

	private void buildInflowControls ()
	{
		inflowLabel = new FormLabel (Messages.getString ("RTS_Inflow_L"), true);
		inflowLabel.setToolTipText (Messages.getString ("RTS_Inflow_TT"));
		inflowBox = new ComboBox<String> (DataFormats.DateFormat.getDefault());
		inflowChooserButton = new JButton (IconStore.getIcon ("DIALOG_PairedDataChooser"));
		// The chooser buttons are square, with their side equal to the combo box height.
		int max = (int)inflowBox.getMaximumSize ().getHeight ();
		int min = (int)inflowBox.getMinimumSize ().getHeight ();
		int pref = (int)inflowBox.getPreferredSize ().getHeight ();
		inflowChooserButton.setMaximumSize (new Dimension (max, max));
		inflowChooserButton.setMinimumSize (new Dimension (min, min));
		inflowChooserButton.setPreferredSize (new Dimension (pref, pref));
        // Before layout the size is usually zero.
        int s = (int)inflowBox.getSize ().getHeight ();
        inflowChooserButton.setSize (s, s);
        inflowChooserButton.setToolTipText (Messages.getString ("RTS_InflowChooser_TT"));
		inflowChooserButton.setActionCommand ("select_inflow");
		inflowChooserButton.addActionListener (this);

		// The choices must be loaded before the selection, or the stored table name cannot be
		// found in the box.
		refreshInflowChoices ();
		loadInflowSelection (true);

		outflowLabel = new FormLabel (Messages.getString ("RTS_Outflow_L"), true);
		outflowLabel.setToolTipText (Messages.getString ("RTS_Outflow_TT"));
		outflowBox = new ComboBox<String> (DataFormats.DateFormat.getDefault());
		outflowChooserButton = new JButton (IconStore.getIcon ("DIALOG_PairedDataChooser"));
		max = (int)outflowBox.getMaximumSize ().getHeight ();
		min = (int)outflowBox.getMinimumSize ().getHeight ();
		pref = (int)outflowBox.getPreferredSize ().getHeight ();
		outflowChooserButton.setMaximumSize (new Dimension (max, max));
		outflowChooserButton.setMinimumSize (new Dimension (min, min));
		outflowChooserButton.setPreferredSize (new Dimension (pref, pref));
        s = (int)outflowBox.getSize ().getHeight ();
        outflowChooserButton.setSize (s, s);
        outflowChooserButton.setToolTipText (Messages.getString ("RTS_OutflowChooser_TT"));
		outflowChooserButton.setActionCommand ("select_outflow");
		outflowChooserButton.addActionListener (this);

		refreshOutflowChoices ();
		loadOutflowSelection (true);
	}
	
	/**
	 * Recreates the layout and repaints itself, either now or on the event queue.
	 */
	private void rebuildLayout (boolean sync)
	{
		if  (sync)
		{
		 int cc = getComponentCount ();
		 // Drops every component from index 9 on. With 15 components, 6 removals leave the 9 fixed
		 // ones.
		 if  (cc > 9)
		  for (int i=cc; i > 9; --i)
			remove (9);
		 if  (basin != null)
		  {
			add (inflowLabel);
			add (inflowBox);
			add (inflowChooserButton);
			add (outflowLabel);
			add (outflowBox);
			add (outflowChooserButton);
		  }
		 updateEnabledStates (true);
         invalidate ();
         validate ();
         repaint ();
		}
		else
			//invokeLater schedules the refresh on the event queue:
			SwingUtilities.invokeLater  (
			 new LayoutRefresher2 (this));
	}
	
	/**
	 * Enables or disables the controls depending on whether saving is permitted,
	 * either now or on the event queue.
	 */
	public void updateEnabledStates (boolean sync)
	{
        // Read on the calling thread even when the update itself is queued.
        boolean save = basinModel.savePermitted ();
		if  (sync)
		{
		 if  (save)
		 {
			// The seepage method box stays disabled whether or not saving is allowed.
			releaseMethodBox.setEnabled (false);
			if  (basin != null)
			{
				 // A size below 2 means the model holds only the "none" entry, so there is nothing
				 // to choose.
				 if (inflowBox.getModel ().getSize () < 2)
				 {
					 inflowBox.setEnabled (false);
					 inflowChooserButton.setEnabled (false);
				 }
				 else
				 {
				 	inflowBox.setEnabled (true);
					inflowChooserButton.setEnabled (true);
				 }
				 if (outflowBox.getModel ().getSize () < 2)
				 {
					 outflowBox.setEnabled (false);
					 outflowChooserButton.setEnabled (false);
				 }
				 else
				 {
				 	outflowBox.setEnabled (true);
					outflowChooserButton.setEnabled (true);
				 }
			}
		 }
		 else
		 {
			releaseMethodBox.setEnabled (false);
			if  (basin != null)
			{
				inflowBox.setEnabled (false);
				inflowChooserButton.setEnabled (false);
				outflowBox.setEnabled (false);
				outflowChooserButton.setEnabled (false);
			}
		 }
		}
		else
		{
         //invokeLater schedules the refresh to occur on event queue:
		 SwingUtilities.invokeLater  (new EnableStateUpdater(this, save));
		}
	}
	
	
	/**
	 * Removes old choices in the inflow selection list box, and pulls in
	 * new choices from the current list of stage-flow tables.
	 */
	protected void refreshInflowChoices ()
	{
		try
		{
			// Any NullPointerException here, such as a missing registry, leaves the old choices in
			// place.
			List<?> ve = ProjectDataRegistry.getPairedDataContainer ().getElements (PairedDataType.STAGE_FLOW_TABLE);
			Vector<String> v = new Vector<String> (ve.size ());
			for (int j=0; j < ve.size (); ++j)
				v.add (((DataObserver) ve.get (j)).getName ());
			Collections.sort  (v, DataUtil.nameComparator ());
			// The "none" entry always sits at index 0, ahead of the sorted table names.
			v.add (0, Messages.getString ("RTS_Inflow_None"));
			inflowBox.setModel (new DefaultComboBoxModel<String> (v));
		}
		catch (NullPointerException npe)
		{
		}
	}


	/**
	 * Selects the inflow table stored in the tabular dam seepage data.
	 *
	 * @param makeImmediate true to update the selection now; false to
	 * schedule the update on the event queue.
	 */
	protected void loadInflowSelection (boolean makeImmediate)
	{
		if  (makeImmediate)
		{
		 // Cast assumes the seepage method is still tabular, so call this only while basin is set.
		 String onm = ((DamSeepage)LE.getDamSeepageMethod ()).getInflowTable ();
		 if  (onm != null && onm.length () > 0)
		  {
			inflowBox.setSelectedItem (onm);
			inflowBox.setOriginalValue(onm);
			// If the stored name is not in the list, the selection does not change to it and "none"
			// is used in its place.
			if  (!onm.equals (inflowBox.getSelectedItem ()))
			 {
				inflowBox.setSelectedItem (Messages.getString ("RTS_Inflow_None"));
			 	inflowBox.setOriginalValue(Messages.getString ("RTS_Inflow_None"));
			 }
		  }
		 else
			{
			 inflowBox.setSelectedItem (Messages.getString ("RTS_Inflow_None"));
			 inflowBox.setOriginalValue(Messages.getString ("RTS_Inflow_None"));
			}
		}
		else
		{
		 // The name is read now, and only the selection is deferred to the event queue.
		 String onm = ((DamSeepage)LE.getDamSeepageMethod ()).getInflowTable ();
		 SwingUtilities.invokeLater (new InflowSelectionUpdater(this, onm));
		}
	}


	/**
	 * Schedules the inflow choices to refresh and re-select the current choice.
	 * Called by BasinDataObserver and StageFlowTableListener.
	 */
	protected void scheduleInflowRefresh ()
	{
		//invokeLater schedules the refresh on the event queue:
		SwingUtilities.invokeLater  (
		 new InflowTableRefresher(this));
	}
	

	/**
	 * Removes old choices in the outflow selection list box, and pulls in
	 * new choices from the current list of stage-flow tables.
	 */
	protected void refreshOutflowChoices ()
	{
		try
		{
			List<?> ve = ProjectDataRegistry.getPairedDataContainer ().getElements (PairedDataType.STAGE_FLOW_TABLE);
			Vector<String> v = new Vector<String> (ve.size ());
			for (int j=0; j < ve.size (); ++j)
				v.add (((DataObserver) ve.get (j)).getName ());
			Collections.sort  (v, DataUtil.nameComparator ());
			v.add (0, Messages.getString ("RTS_Outflow_None"));
			outflowBox.setModel (new DefaultComboBoxModel<String> (v));
		}
		catch (NullPointerException npe)
		{
		}
	}


	/**
	 * Selects the outflow table stored in the tabular dam seepage data.
	 *
	 * @param makeImmediate true to update the selection now; false to
	 * schedule the update on the event queue.
	 */
	protected void loadOutflowSelection (boolean makeImmediate)
	{
		if  (makeImmediate)
		{
		 String onm = ((DamSeepage)LE.getDamSeepageMethod ()).getOutflowTable ();
		 if  (onm != null && onm.length () > 0)
		  {
			outflowBox.setSelectedItem (onm);
			outflowBox.setOriginalValue(onm);
			if  (!onm.equals (outflowBox.getSelectedItem ()))
			 {
				outflowBox.setSelectedItem (Messages.getString ("RTS_Outflow_None"));
				outflowBox.setOriginalValue(Messages.getString ("RTS_Outflow_None"));
			 }
		  }
		 else
			{
			 outflowBox.setSelectedItem (Messages.getString ("RTS_Outflow_None"));
			 outflowBox.setOriginalValue(Messages.getString ("RTS_Outflow_None"));
			}
		}
		else
		{
		 String onm = ((DamSeepage)LE.getDamSeepageMethod ()).getOutflowTable ();
		 SwingUtilities.invokeLater (new OutflowSelectionUpdater(this, onm));
		}
	}


	/**
	 * Schedules the outflow choices to refresh and re-select the current choice.
	 * Called by BasinDataObserver and StageFlowTableListener.
	 */
	protected void scheduleOutflowRefresh ()
	{
		//invokeLater schedules the refresh on the event queue:
		SwingUtilities.invokeLater  (
		 new OutflowTableRefresher(this));
	}

	/**
	 * Sets the text of the name label to the specified string.
	 */
	@Override
	public void setElementName (String name)
	{
		//invokeLater schedules the refresh on the event queue:
		SwingUtilities.invokeLater  (
		 new NoteTextUpdater(this, name));
	}

	/**
	 * Re-synchronizes the release method and, for tabular seepage,
	 * the inflow and outflow choices.
	 */
	@Override
	public void reload ()
	{
		// Called even when basin is null, which works only if getSelectedItem returns a non-null
		// value.
		syncReleaseMethod ();
		if  (basin != null)
		{
			scheduleInflowRefresh ();
			scheduleOutflowRefresh ();
		}
	}
	
	private void syncReleaseMethod ()
	{
		DamSeepageBase el = LE.getDamSeepageMethod ();
		String sel = (String)releaseMethodBox.getSelectedItem ();
		if  ((el.getStructureType ().equals (StructureType.TABULAR_DAM_SEEPAGE)))
		{
			// Resets the box to the tabular entry, and marks that entry as saved so the box reads
			// as unmodified.
			if  (sel.compareTo (Messages.getString ("RTS_Name")) != 0)
			{
				releaseMethodBox.setSelectedItem (Messages.getString ("RTS_Name"));
			}
			releaseMethodBox.setOriginalValue(Messages.getString ("RTS_Name"));
		}
	}

	/**
	 * Applies current selections to the tabular dam seepage data.
	 *
	 * @return true it if succeeded, false if it failed (which it
	 * should never do).
	 */
	@Override
	public boolean apply ()
	{
    //Remove the element and seepage listeners, since the seepage data
    //is about to be changed:
		try
		{
			// Observers are detached while the data is written, so the edits below do not queue
			// refreshes of this editor.
			elementListener.detach ();
			elementListener = null;
		}
		catch (NullPointerException e)	{ }
		try
		{
			basinObserver.release ();
			basinObserver = null;
		}
		catch (NullPointerException e)	{ }

		boolean result = true;
		if  (basin != null)
		{
			DamSeepage nr = (DamSeepage)LE.getDamSeepageMethod ();
			String toSave = (String)inflowBox.getSelectedItem ();
			// The "none" entry is stored as an empty string, which the load methods read back as
			// "none".
			if  (toSave.compareTo (Messages.getString ("RTS_Inflow_None")) == 0)
				nr.setInflowTable ("");
			else
				nr.setInflowTable (toSave);
			toSave = (String)outflowBox.getSelectedItem ();
			if  (toSave.compareTo (Messages.getString ("RTS_Outflow_None")) == 0)
				nr.setOutflowTable ("");
			else
				nr.setOutflowTable (toSave);
		}

  	//Restore the element and seepage listeners:
		elementListener = new ReservoirElementListener (this, this, reservoir);
		if  (basin != null)
			basinObserver = new BasinDataObserver (this, this, basin);

		return  result;
	}


	@Override
	public void actionPerformed (ActionEvent e)
	{
		if (e.getActionCommand ().compareTo ("select_inflow")  == 0)
		{  //Select inflow button:
			//Build a list of stage-flow table objects from the current choices:
			TreeMap mps = new TreeMap (DataUtil.nameComparator());
			// Starts at index 1 to skip the "none" entry.
			for (int i=1; i < inflowBox.getModel ().getSize (); ++i)
			{
				String lab = inflowBox.getModel ().getElementAt (i);
				// Throws if a name in the box no longer resolves to a table.
				DataObserver sf = ProjectDataRegistry.getTypedElement (lab, PairedDataType.STAGE_FLOW_TABLE);
				mps.put (sf.getName (), sf.getDescription ());
			}
			PairedDataChooser cd = null;
			// The chooser's parent frame depends on the container depth: four levels up, then
			// either the explorer panel or a plain panel three more levels below the frame.
			Component parent = getParent ();
			parent = parent.getParent ();
			parent = parent.getParent ();
			parent = parent.getParent ();
			if  (parent instanceof ExplorerPanel)
				cd = new PairedDataChooser	(Hms.hmsFrame (),
					ChooserDialog.SINGLE_SELECTION, inflowBox, mps,
					PairedDataType.STAGE_FLOW_TABLE);
			else  if  (parent instanceof JPanel)
			{
				// Cast assumes a JPanel host sits exactly three levels below a Frame.
				Frame f = (Frame)parent.getParent ().getParent ().getParent ();
				cd = new PairedDataChooser (f,
					ChooserDialog.SINGLE_SELECTION, inflowBox, mps,
					PairedDataType.STAGE_FLOW_TABLE);
			}
			//Now show the chooser dialog to enable the user to select a stage-flow table:
			if  (cd != null)
				cd.showDialog ();
		}
		else if (e.getActionCommand ().compareTo ("select_outflow")  == 0)
		{  //Select outflow button:
			//Build a list of stage-flow table objects from the current choices:
			TreeMap mps = new TreeMap (DataUtil.nameComparator());
			for (int i=1; i < outflowBox.getModel ().getSize (); ++i)
			{
				String lab = outflowBox.getModel ().getElementAt (i);
				DataObserver sf = ProjectDataRegistry.getTypedElement (lab, PairedDataType.STAGE_FLOW_TABLE);
				mps.put (sf.getName (), sf.getDescription ());
			}
			PairedDataChooser cd = null;
			Component parent = getParent ();
			parent = parent.getParent ();
			parent = parent.getParent ();
			parent = parent.getParent ();
			if  (parent instanceof ExplorerPanel)
				cd = new PairedDataChooser	(Hms.hmsFrame (),
					ChooserDialog.SINGLE_SELECTION, outflowBox, mps,
					PairedDataType.STAGE_FLOW_TABLE);
			else  if  (parent instanceof JPanel)
			{
				Frame f = (Frame)parent.getParent ().getParent ().getParent ();
				cd = new PairedDataChooser (f,
					ChooserDialog.SINGLE_SELECTION, outflowBox, mps,
					PairedDataType.STAGE_FLOW_TABLE);
			}
			//Now show the chooser dialog to enable the user to select a stage-flow table:
			if  (cd != null)
				cd.showDialog ();
		}
	}
}
