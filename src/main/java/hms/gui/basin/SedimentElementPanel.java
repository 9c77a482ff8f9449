/*
 * Lets the user pick the sediment gage and the grade curve for one source basin element, through
 * two combo boxes that each sit beside a chooser button. The constructor casts the element's
 * sediment method, attaches listeners to that method, its grade curve, the project gage data and
 * the paired data container, and then builds the layout; dispose detaches them all again. Each
 * combo is filled by a load method (collated names with a none entry at index 0), and its
 * selection is then taken from the model by a sync method, either at once or later on the Swing
 * event thread. apply writes the selections back, turning the none entry into an empty name.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.SourceBasin;
import hms.model.basin.flowmethod.SedimentGageMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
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
import javax.swing.SwingUtilities;

/**
 * Sediment element view panel.
 */
public class SedimentElementPanel extends SfcEditorPanel
	implements ActionListener
{
	/**
	 * Hides the superclass field of the same name: updateEnabled reads super.basin for the save
	 * permission, while every other method here works on this gage-based sediment method.
	 */
	protected SedimentGageMethod basin;
	protected JLabel nameLabel;
	protected hms.gui.dsspath.ComboBox<String> gageCombo;
	protected JButton gageButton;
	protected hms.gui.dsspath.ComboBox<String> gradeCombo;
	protected JButton gradeButton;
	private ModelRefreshListener basinHandler;
	private DiameterTableListener4 dataHandler;
	private SedimentLoadListener2 sedimentHandler;
	private ModelChangeListener gradeHandler;
	/**
	 * Field initializers run after the superclass constructor returns, so basinModel here holds
	 * whatever that constructor left in it.
	 */
	private UiHandler uiHandler = new UiHandler(this, this, basinModel);

	/**
	 * Construct a SedimentElementPanel instance.
	 * @param data the object containing the basin element data.
	 * @param cmp the basin model.
	 */
	public SedimentElementPanel(SourceBasin data, BasinModel2 cmp)
	{
		super(data, cmp);
		// Only gage-based sediment methods fit this panel; any other method type fails this cast
		// with a ClassCastException before any listener is attached.
		basin = (SedimentGageMethod) data.getSedimentMethod();
		basinHandler = new ModelRefreshListener(this, this, basin);
		gradeHandler = new ModelChangeListener(this, this, basin.getGradeCurve());
		sedimentHandler =
			new SedimentLoadListener2(
				this,
				this,
				ProjectDataRegistry.getGageData());
		dataHandler =
			new DiameterTableListener4(
				this,
				this,
				ProjectDataRegistry.getPairedDataContainer());
		// Must come after basin is assigned, because initComponents syncs the combos from it; the
		// combos and buttons exist only after this call, so needsSave and updateEnabled cannot run
		// earlier.
		initComponents();
	}

	/**
	 * Does anything on this panel have unsaved changes?
	 * @param nt the node type being checked.
	 * @return true if gage or grade has changed
	 */
	@Override
	public boolean needsSave(NodeType nt) {
		// Only the basin node type reports edits; for any other node type this returns false even
		// when a combo has changed.
		if (nt.equals(NodeType.BASIN)) {
			if (gageCombo.isModified() || gradeCombo.isModified()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose()
	{
		// Each handler is checked for null and then cleared, so calling dispose a second time does
		// nothing more; apply may have swapped two of them for new instances, and those are the
		// ones detached here.
		super.dispose();
		if (uiHandler != null) {
			uiHandler.detach();
			uiHandler = null;
		}
		if (basinHandler != null) {
			basinHandler.detach();
			basinHandler = null;
		} 
		if(gradeHandler != null) {
			gradeHandler.detach();
			gradeHandler = null;
		} 
		if(sedimentHandler != null) {
			sedimentHandler.detach();
			sedimentHandler = null;
		} 
		if(dataHandler != null) {
			dataHandler.detach();
			dataHandler = null;
		}
		// The disposed flag is set only after every listener has been detached.
		basin = null;
    disposed = true;
	}

	/**
	 * Layout the panel.
	 */
	@Override
	public void initComponents()
	{
		super.initComponents();
		Font f = getFont();
		Font bf = new Font(f.getName(), Font.BOLD, f.getSize());
		JLabel l = new JLabel(Messages.getText("Element_Name_L"));
		l.setHorizontalTextPosition(JLabel.RIGHT);
		l.setToolTipText(Messages.getText("Element_Name_TT"));
		l.setFont(bf);
		nameLabel = new JLabel(basinModel.getName());
		nameLabel.setHorizontalAlignment(JLabel.LEADING);
		nameLabel.setFont(bf);
		// An invisible button fills the third cell of the name row, so the twelve components added
		// below line up in the four by three grid.
		JButton foo = new JButton();
		foo.setVisible(false);
		hms.gui.dsspath.FormLabel l1 =
			new hms.gui.dsspath.FormLabel(Messages.getText("SSG_SedGage_L"),false);
		l1.setToolTipText(Messages.getText("SSG_SedGage_TT"));
		gageCombo = new hms.gui.dsspath.ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
		gageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
		// The chooser button is made square at the combo's height; a combo whose preferred height
		// is 24 gets a 24 by 24 button.
		int hx = (int) gageCombo.getMaximumSize().getHeight();
		int hn = (int) gageCombo.getMinimumSize().getHeight();
		int hp = (int) gageCombo.getPreferredSize().getHeight();
		gageButton.setMaximumSize(new Dimension(hx, hx));
		gageButton.setMinimumSize(new Dimension(hn, hn));
		gageButton.setPreferredSize(new Dimension(hp, hp));
		int gh = (int) gageCombo.getSize().getHeight();
		gageButton.setSize(gh, gh);
		gageButton.setToolTipText(Messages.getText("SSG_SedGage_Button_TT"));
		gageButton.setActionCommand("select_gage");
		gageButton.addActionListener(this);
		// Loading comes before syncing, because the sync picks the stored name from the entries
		// the load has just put in the model.
		loadGageCombo();
		syncGageCombo(true);
		hms.gui.dsspath.FormLabel l2 =
			new hms.gui.dsspath.FormLabel(Messages.getText("SSG_GradeCurve_L"),false);
		l2.setToolTipText(Messages.getText("SSG_GradeCurve_TT"));
		gradeCombo = new hms.gui.dsspath.ComboBox<String>(hms.model.data.DataFormats.DateFormat.getInstance());
		gradeButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		hx = (int) gradeCombo.getMaximumSize().getHeight();
		hn = (int) gradeCombo.getMinimumSize().getHeight();
		hp = (int) gradeCombo.getPreferredSize().getHeight();
		gradeButton.setMaximumSize(new Dimension(hx, hx));
		gradeButton.setMinimumSize(new Dimension(hn, hn));
		gradeButton.setPreferredSize(new Dimension(hp, hp));
		gh = (int) gradeCombo.getSize().getHeight();
		gradeButton.setSize(gh, gh);
		gradeButton.setToolTipText(Messages.getText("SSG_GradeCurve_Button_TT"));
		loadGradeCurves();
		syncGradeCombo(true);
		gradeButton.setActionCommand("select_grade");
		gradeButton.addActionListener(this);
		// Four rows of three columns: the inherited name row, the element name row, the sediment
		// gage row and the grade curve row, in the order the components are added below.
		hms.gui.dsspath.TableLayout t =
			new hms.gui.dsspath.TableLayout(4, 3);
		t.setColumnFraction(0, 0.75);
		t.setColumnFraction(1, 0.5);
		t.setColumnFraction(2, 1.0);
		t.setColumnAlignment(0, hms.gui.dsspath.TableLayout.LEFT);
		t.setColumnAlignment(1, hms.gui.dsspath.TableLayout.FILL);
		t.setColumnAlignment(2, hms.gui.dsspath.TableLayout.CENTER);
		t.setRowAlignment(0, hms.gui.dsspath.TableLayout.MIDDLE);
		t.setRowAlignment(1, hms.gui.dsspath.TableLayout.MIDDLE);
		t.setRowAlignment(2, hms.gui.dsspath.TableLayout.MIDDLE);
		t.setRowAlignment(3, hms.gui.dsspath.TableLayout.MIDDLE);
		t.setMargins(12, 4, 4, 4);
		t.setHorizontalGap(2);
		t.setVerticalGap(4);
		t.setCellAlignment(0, 0, hms.gui.dsspath.TableLayout.WEST);
		t.setCellAlignment(1, 0, hms.gui.dsspath.TableLayout.WEST);
		t.setCellAlignment(2, 0, hms.gui.dsspath.TableLayout.WEST);
		t.setCellAlignment(3, 0, hms.gui.dsspath.TableLayout.WEST);
		t.setCellAnchor(0, 0, hms.gui.dsspath.TableLayout.WEST);
		// Only the middle column, which holds the combos, takes extra width when the panel grows;
		// the label and button columns keep their own size.
		t.setColumnWeight(0, 0.0);
		t.setColumnWeight(1, 1.0);
		t.setColumnWeight(2, 0.0);
		setLayout(t);
		add(nameCaption);
		add(super.nameLabel);
		add(hiddenButton);
		add(l);
		add(nameLabel);
		add(foo);
		add(l1);
		add(gageCombo);
		add(gageButton);
		add(l2);
		add(gradeCombo);
		add(gradeButton);
		updateEnabled();
	}

	/**
	* Enable the parameter fields and buttons based on the available
 	* choices and the user's permissions. If the user does not
	* have permission to save the project then the parameter fields and
 	* buttons are all disabled. 
	*/
	public void updateEnabled() {
		// A model of size below 2 holds only the none entry, so there is nothing to choose and the
		// combo and button are disabled; one sediment gage gives size 2 and turns them on.
		if (super.basin.savePermitted()) {
			if (gageCombo.getModel().getSize() < 2) {
				gageCombo.setEnabled(false);
				gageButton.setEnabled(false);
			} else {
				gageCombo.setEnabled(true);
				gageButton.setEnabled(true);
			}
			if (gradeCombo.getModel().getSize() < 2) {
				gradeCombo.setEnabled(false);
				gradeButton.setEnabled(false);
			} else {
				gradeCombo.setEnabled(true);
				gradeButton.setEnabled(true);
			}   
		} else {
			gageCombo.setEnabled(false);
			gageButton.setEnabled(false);
			gradeCombo.setEnabled(false);
			gradeButton.setEnabled(false);
		}
	}

	/**
	 * Schedule in UI thread to update nameLabel
	 */
	@Override
	public void applyValue(String aName) {
		// The label change is queued on the Swing event thread rather than made at once.
		SwingUtilities.invokeLater(new LabelTextUpdater3(this,aName));
	}
//---------------------------------------------------------------
	/**
	 * Build up the combos fresh from the current data source model.
	 */
	@Override
	public void reload()
	{
		// Passing false reads the names from the model now but leaves the combo selection to tasks
		// queued on the event thread.
		syncGageCombo(false);
		syncGradeCombo(false);
	}

	/**
	 * Update the internal data model from the selections in the choosers.
	 * @return always true
	 */
	@Override
	public boolean apply()
	{
		// These two listeners are detached before the writes below and created again afterwards,
		// so they are not attached while the panel stores its own selections.
		if (basinHandler != null) {
			basinHandler.detach();
			basinHandler = null;
		}
		if (gradeHandler != null) {
			gradeHandler.detach();
			gradeHandler = null;
		}
		String str = (String) gageCombo.getSelectedItem();
		// The none entry is stored as an empty gage name; syncGageCombo maps an empty or null name
		// back to the none entry, so the round trip keeps the none selection.
		if (str.compareTo(Messages.getText("SSG_SedGage_None")) == 0) {
			basin.setGageName("");
		} else {
			basin.setGageName(str);
		}
		String grade = (String) gradeCombo.getSelectedItem();
		if (grade.compareTo(Messages.getText("SSG_GradeCurve_None")) == 0) {
			basin.getGradeCurve().setCurveName("");
		} else {
			basin.getGradeCurve().setCurveName(grade);
		}
		basinHandler = new ModelRefreshListener(this, this, basin);
		gradeHandler = new ModelChangeListener(this, this, basin.getGradeCurve());
		return true;
	}
//---------------------------------------------------------------
	/**
	 * Build up the initial model our project has stored. 
	 */
	protected void loadGradeCurves()
	{
		try {
			// Every diameter percent table in the project becomes a grade curve choice, listed by
			// its pattern name.
			List v = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);
			Vector<String> grades = new Vector<String>(v.size());
			for (int i = 0; i < v.size(); i++) {
				DataObserver pde = (DataObserver)v.get(i);
				grades.add(pde.getPatternName()); // add name to gradeCombo
			}
			Collections.sort(grades, DataUtil.getCollator());
			// The none entry is inserted after sorting so it stays at index 0 whatever the
			// collation; curves named Sand and Clay give None, Clay, Sand.
			grades.add(0, Messages.getText("SSG_GradeCurve_None"));
			gradeCombo.setModel(new DefaultComboBoxModel<String>(grades));
			// Called again because the new model may have crossed the two-entry threshold that
			// enables the combo and its button.
			updateEnabled();
		}
		catch(NullPointerException e){ }
	}


	/**
	 * Obtain the grade curve name from our internal data model, check
	 * it against the inputs and update the combos.
	 * @param refreshTable true to update the combo now, false to schedule
	 * the update on the UI thread
	 */
	protected void syncGradeCombo(boolean refreshTable)
	{
		// With true the selection is set now; if the stored curve name is not among the choices
		// and the combo reports no selection, it falls back to the none entry for both the
		// selection and the original value.
		if (refreshTable) {
			String grade = basin.getGradeCurve().getCurveName();
			if (grade != null && grade.length() > 0) {
				gradeCombo.setSelectedItem(grade);
				gradeCombo.setOriginalValue(grade);
				if (gradeCombo.getSelectedItem() == null) {
					gradeCombo.setSelectedItem(Messages.getText(
						"SSG_GradeCurve_None"));
					gradeCombo.setOriginalValue(Messages.getText(
						"SSG_GradeCurve_None"));
				}
			} else {
				gradeCombo.setSelectedItem(Messages.getText(
					"SSG_GradeCurve_None"));
				gradeCombo.setOriginalValue(Messages.getText(
					"SSG_GradeCurve_None"));
			}
		} else {
		        // The curve name is read at once, while the selection itself is made later on the
		        // event thread by the queued selector.
		        String grade = basin.getGradeCurve().getCurveName();
		        SwingUtilities.invokeLater(new GradeCurveSelector(this,grade));
		}
	}
	/**
	 * Trigger an in-thread refresh of the available grade curve choices 
	 */
	protected void refreshGradesLater()
	{
		SwingUtilities.invokeLater(new GradeCurveModelRefresher(this));
	}
//---------------------------------------------------------------
	/**
	 * Build up the gage name combo from the GageModel in our project.
	 */
	protected void loadGageCombo()
	{
		try {
			List gages =
					ProjectDataRegistry.getGageData()
			    .getGagesOfType(GageType.SEDIMENT_LOAD);
			// Only gages of the sediment load type are offered, sorted with the same collator as
			// the grade curves.
			Vector<String> names = new Vector<String>();
			int size = gages.size();
			for (int i = 0; i < size; i++) {
				DataEntry g = (DataEntry)gages.get(i);
				names.add(g.getName());
			}
			Collections.sort(names, DataUtil.getCollator());
			// As with the grade curves, the none entry goes in after sorting so that it is always
			// first.
			names.add(0, Messages.getText("SSG_SedGage_None"));
			gageCombo.setModel(new DefaultComboBoxModel<String>(names));
			updateEnabled();
		}
		catch(NullPointerException e){ }
	}
	/**
	 * Obtain the gage name from our internal data model, check it against
	 * the inputs and update the combos.
	 * @param refreshTable true to update the combo now, false to schedule
	 * the update on the UI thread
	 */
	protected void syncGageCombo(boolean refreshTable)
	{
		if (refreshTable) {
			// The name returned by finishSetup is the one matched against the gage choices, both
			// here and in the deferred branch below.
			String gage = basin.finishSetup();
			if (gage != null && gage.length() > 0) {
				gageCombo.setSelectedItem(gage);
				gageCombo.setOriginalValue(gage);
				if (gageCombo.getSelectedItem() == null) {
					gageCombo.setSelectedItem(Messages.getText(
						"SSG_SedGage_None"));
					gageCombo.setOriginalValue(Messages.getText(
						"SSG_SedGage_None"));
				}
			} else {
				gageCombo.setSelectedItem(Messages.getText(
					"SSG_SedGage_None"));
				gageCombo.setOriginalValue(Messages.getText(
					"SSG_SedGage_None"));
			}
		} else {
		        String gage = basin.finishSetup();
			SwingUtilities.invokeLater(new SedGageSelector(this,gage));
		}
	}
	/**
	 * Trigger an in-thread refresh of the available end gage choices 
	 */
	protected void refreshGagesLater()
	{
		SwingUtilities.invokeLater(new SedGageModelRefresher(this));
	}

	/**
	 * Evaluate action command from dialog and update combo accordingly.
	 * @param e details on the source of the action.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.compareTo("select_gage") == 0) {
			// Maps each gage name to its B part for the chooser dialog, sorted by the shared
			// collator; the loop starts at 1 to skip the none entry, and names that no longer
			// match a sediment load gage are left out.
			TreeMap tm = new TreeMap(DataUtil.getCollator());
			for (int i = 1; i < gageCombo.getModel().getSize(); i++) {
				String str = gageCombo.getModel().getElementAt(i);
				DataEntry g =
						ProjectDataRegistry.getGageData()
				    .getGage(str,GageType.SEDIMENT_LOAD);
				if (g != null) {
					tm.put(g.getName(), g.getBPart());
				}
			}
			ChooserDialog chooserDialog = null;
			// Four levels up is either the explorer panel, whose dialogs use the main application
			// frame, or a plain panel whose frame lies three levels further up; in any other case
			// no dialog is created or shown.
			Component c = getParent().getParent().getParent().getParent();
			if (c instanceof ExplorerPanel) {
				chooserDialog =
					new ChooserDialog(
						Hms.hmsFrame(),
						ChooserDialog.GAGE_TYPE,
						gageCombo,
						tm);
			} else if (c instanceof JPanel) {
				Frame f = (Frame) c.getParent().getParent().getParent();
				chooserDialog =
					new ChooserDialog(
						f,
						ChooserDialog.GAGE_TYPE,
						gageCombo,
						tm);
			}
			if (chooserDialog != null) {
				chooserDialog.show();
			}
		} else if (command.compareTo("select_grade") == 0) {
			// Same pattern as the gage branch, but each grade curve's pattern name is mapped to
			// its label, and the choices are taken again from the diameter percent tables.
			TreeMap tm = new TreeMap(DataUtil.getCollator());
			for (int i = 1; i < gradeCombo.getModel().getSize(); ++i) {
				String str = gradeCombo.getModel().getElementAt(i);
				DataObserver pde = ProjectDataRegistry.getTypedElement(str,
				                     PairedDataType.DIAMETER_PERCENT_TABLE);
				tm.put(pde.getPatternName(), pde.getLabel());
			}
			PairedDataDialog2 dialog = null;
			Component c = getParent().getParent().getParent().getParent();
			if (c instanceof ExplorerPanel) {
				dialog = new PairedDataDialog2(Hms.hmsFrame(),
			                                 ChooserDialog.PD_TYPE,
			                                 gradeCombo,
			                                 tm,
			                                 PairedDataType.DIAMETER_PERCENT_TABLE);
			} else if (c instanceof JPanel) {
				// As in the gage branch, the owning frame for a plain panel is found three levels
				// above it.
				Frame f = (Frame) c.getParent().getParent().getParent();
				dialog = new PairedDataDialog2(f,
			                                    ChooserDialog.PD_TYPE,
			                                    gradeCombo,
			                                    tm,
			                                    PairedDataType.DIAMETER_PERCENT_TABLE);
			}
			if (dialog != null) {
				dialog.show();
			}
		}
	}
}
