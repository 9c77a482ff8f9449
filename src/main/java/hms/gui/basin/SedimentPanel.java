/*
 * Edits a diversion's specified-load sediment settings: it shows the element name and lets the
 * user pick a sediment-load gage and a diameter-percent grade curve, each from a combo box with a
 * chooser button. Both boxes are filled from the project data registry with a none entry first,
 * set from the names stored on the sediment object, and written back by apply. Five listeners tie
 * the panel to the element, the sediment objects and the project gage and paired data; dispose
 * detaches them and sets disposed so queued tasks skip their work. With immediate false, methods
 * defer to the event thread.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.SpecifiedLoadSediment;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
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

public class SedimentPanel extends AbstractBasinPanel implements ActionListener
{
    /**
     * The element's sediment object after the cast. The selection methods read it, apply writes to
     * it, and it is null after dispose.
     */
    private SpecifiedLoadSediment sediment;

	JLabel elementNameLabel;
	hms.gui.dsspath.ComboBox<String> sedimentGageBox;
	JButton sedimentGageButton;
	hms.gui.dsspath.ComboBox<String> gradeCurveBox;
	JButton gradeCurveButton;
	/**
	 * Listeners created in the constructor, each attached to one source: the element, the sediment
	 * calc, the sediment object, the gage data and the paired data container.
	 */
	private BasinEventListener elementNameListener;
	private DiameterTableListener3 gradeCurveHelper;
	private SedimentLoadListener sedimentGageHelper;
	private ElementChangeListener gradeCurveChooserHelper;
	private BasinChangeListener sedimentGageChooserHelper;

	/**
	 * sediment must be set before buildLabels, because buildLabels selects the gage and curve
	 * names read from it. The listeners are created before any widget exists.
	 */
	public SedimentPanel(Diversion element, BasinModel2 owner)
	{
		super(element, owner);
		elementNameListener = new BasinEventListener(this, this, basinElement);
		sediment = (SpecifiedLoadSediment)basinElement.getSediment();
		sedimentGageChooserHelper = new BasinChangeListener(this, this, sediment.getSedimentCalc());
		gradeCurveChooserHelper = new ElementChangeListener(this, this, sediment);
		sedimentGageHelper = new SedimentLoadListener(this, this, ProjectDataRegistry.getGageData());
		gradeCurveHelper = new DiameterTableListener3(this, this, ProjectDataRegistry.getPairedDataContainer());
		buildLabels();
	}

	/**
	 * Only BASIN nodes can need saving, and only when either combo box reports a change from its
	 * original value.
	 */
	@Override
	public boolean needsSave(NodeType nodeType)
	{
		if(nodeType.equals(NodeType.BASIN))
		{
			if(sedimentGageBox.isModified() || gradeCurveBox.isModified())
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * After the detaching, disposed tells queued tasks such as SetElementNameTask and
	 * SelectGradeCurveTask to return without touching the widgets.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		if(elementNameListener != null)
		{
			elementNameListener.detach();
			elementNameListener = null;
		}
		if(gradeCurveChooserHelper != null)
		{
			gradeCurveChooserHelper.detach();
			gradeCurveChooserHelper = null;
		}
		if(sedimentGageChooserHelper != null)
		{
			sedimentGageChooserHelper.detach();
			sedimentGageChooserHelper = null;
		}
		if(sedimentGageHelper != null)
		{
			sedimentGageHelper.detach();
			sedimentGageHelper = null;
		}
		if(gradeCurveHelper != null)
		{
			gradeCurveHelper.detach();
			gradeCurveHelper = null;
		}
		sediment = null;
		disposed = true;
	}

	/**
	 * Creates the widgets, fills both lists and selects the stored names, then installs the layout
	 * and adds the components. The title label, name label and hidden button from
	 * super.buildLabels take the first three cells.
	 */
	@Override
	public void buildLabels()
	{
		super.buildLabels();
		Font font = getFont();
		// Style 1 is Font.BOLD; the element-name caption and its value both use it.
		font = new Font(font.getName(), 1, font.getSize());
		JLabel label = new JLabel(hms.Messages.getText("Element_Name_L"));
		// 4 is SwingConstants.RIGHT.
		label.setHorizontalTextPosition(4);
		label.setToolTipText(hms.Messages.getText("Element_Name_TT"));
		label.setFont(font);
		elementNameLabel = new JLabel(basinElement.getName());
		// 10 is SwingConstants.LEADING.
		elementNameLabel.setHorizontalAlignment(10);
		elementNameLabel.setFont(font);
		// Invisible button that fills the third cell of the element-name row, which has no
		// chooser.
		JButton dummy = new JButton();
		dummy.setVisible(false);
		hms.gui.dsspath.FormLabel sedimentGageLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("DSD_SedGage_L"), false);
		sedimentGageLabel.setToolTipText(hms.Messages.getText("DSD_SedGage_TT"));
		sedimentGageBox = new hms.gui.dsspath.ComboBox(DataFormats.DateFormat.getInstance());
		sedimentGageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
		// The chooser button is made square, with a side equal to the combo box height at its
		// maximum, minimum and preferred sizes, so it lines up with the box.
		int maxy = (int)sedimentGageBox.getMaximumSize().getHeight();
		int miny = (int)sedimentGageBox.getMinimumSize().getHeight();
		int prefy = (int)sedimentGageBox.getPreferredSize().getHeight();
		sedimentGageButton.setMaximumSize(new Dimension(maxy, maxy));
		sedimentGageButton.setMinimumSize(new Dimension(miny, miny));
		sedimentGageButton.setPreferredSize(new Dimension(prefy, prefy));
		int size = (int)sedimentGageBox.getSize().getHeight();
		sedimentGageButton.setSize(size, size);
		sedimentGageButton.setToolTipText(hms.Messages.getText("SFG_FlowGage_Chooser_TT"));
		sedimentGageButton.setActionCommand("select_gage");
		sedimentGageButton.addActionListener(this);
		// The list must be loaded before the stored name is selected; otherwise the name would
		// find no matching item.
		loadSedimentGages();
		setSedimentGageSelection(true);
		hms.gui.dsspath.FormLabel gradeCurveLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("DSD_GradeCurve_L"), false);
		gradeCurveLabel.setToolTipText(hms.Messages.getText("DSD_GradeCurve_TT"));
		gradeCurveBox = new hms.gui.dsspath.ComboBox(DataFormats.DateFormat.getInstance());
		gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		maxy = (int)gradeCurveBox.getMaximumSize().getHeight();
		miny = (int)gradeCurveBox.getMinimumSize().getHeight();
		prefy = (int)gradeCurveBox.getPreferredSize().getHeight();
		gradeCurveButton.setMaximumSize(new Dimension(maxy, maxy));
		gradeCurveButton.setMinimumSize(new Dimension(miny, miny));
		gradeCurveButton.setPreferredSize(new Dimension(prefy, prefy));
		size = (int)gradeCurveBox.getSize().getHeight();
		gradeCurveButton.setSize(size, size);
		gradeCurveButton.setToolTipText(hms.Messages.getText("DSD_GradeCurve_Button_TT"));
		loadGradeCurves();
		setGradeCurveSelection(true);
		gradeCurveButton.setActionCommand("select_grade");
		gradeCurveButton.addActionListener(this);
		// The twelve add calls below supply the cells in threes (caption, control, button) for
		// these three columns. Only column 1 gets a nonzero weight.
		TableLayout layout = new TableLayout(4, 3);
		layout.setColumnFraction(0, 0.75D);
		layout.setColumnFraction(1, 0.5D);
		layout.setColumnFraction(2, 1.0D);
		layout.setColumnAlignment(0, hms.gui.dsspath.TableLayout.LEFT);
		layout.setColumnAlignment(1, hms.gui.dsspath.TableLayout.FILL);
		layout.setColumnAlignment(2, hms.gui.dsspath.TableLayout.CENTER);
		layout.setRowAlignment(0, hms.gui.dsspath.TableLayout.TOP);
		layout.setRowAlignment(1, hms.gui.dsspath.TableLayout.TOP);
		layout.setRowAlignment(2, hms.gui.dsspath.TableLayout.TOP);
		layout.setRowAlignment(3, hms.gui.dsspath.TableLayout.TOP);
		layout.setInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
		layout.setCellHorizontalAlignment(0, 0, hms.gui.dsspath.TableLayout.STRETCH);
		layout.setCellHorizontalAlignment(1, 0, hms.gui.dsspath.TableLayout.STRETCH);
		layout.setCellHorizontalAlignment(2, 0, hms.gui.dsspath.TableLayout.STRETCH);
		layout.setCellHorizontalAlignment(3, 0, hms.gui.dsspath.TableLayout.STRETCH);
		layout.setCellVerticalAlignment(0, 0, hms.gui.dsspath.TableLayout.STRETCH);
		layout.setColumnWeight(0, 0.0D);
		layout.setColumnWeight(1, 1.0D);
		layout.setColumnWeight(2, 0.0D);
		setLayout(layout);
		add(titleLabel);
		add(nameLabel);
		add(hiddenButton);
		add(label);
		add(elementNameLabel);
		add(dummy);
		add(sedimentGageLabel);
		add(sedimentGageBox);
		add(sedimentGageButton);
		add(gradeCurveLabel);
		add(gradeCurveBox);
		add(gradeCurveButton);
		// Sets the choosers' enabled state now that both boxes exist.
		setControlsEnabled(true);
	}

	/**
	 * With immediate true, the enabled states are set on the calling thread. Otherwise
	 * SetControlsEnabledTask4 applies the same rules later on the event thread, using the
	 * savePermitted value read here. A box whose list has fewer than 2 items holds only the none
	 * entry, so that box and its button are disabled. When the basin does not permit saving, all
	 * four controls are disabled.
	 */
	public void setControlsEnabled(boolean immediate)
	{
		boolean savePermitted = basin.savePermitted();
		if(immediate)
		{
			if(savePermitted)
			{
				if(sedimentGageBox.getModel().getSize() < 2)
				{
					sedimentGageBox.setEnabled(false);
					sedimentGageButton.setEnabled(false);
				} else
				{
					sedimentGageBox.setEnabled(true);
					sedimentGageButton.setEnabled(true);
				}
				if(gradeCurveBox.getModel().getSize() < 2)
				{
					gradeCurveBox.setEnabled(false);
					gradeCurveButton.setEnabled(false);
				} else
				{
					gradeCurveBox.setEnabled(true);
					gradeCurveButton.setEnabled(true);
				}
			} else
			{
				sedimentGageBox.setEnabled(false);
				sedimentGageButton.setEnabled(false);
				gradeCurveBox.setEnabled(false);
				gradeCurveButton.setEnabled(false);
			}
		} else
		{
			SwingUtilities.invokeLater(new SetControlsEnabledTask4(this, savePermitted));
		}
	}

	/**
	 * The two listeners on the sediment objects are detached while the names are written and then
	 * recreated, so none of this panel's listeners is attached during its own writes. Always
	 * returns true.
	 */
	@Override
	public boolean apply()
	{
		if(gradeCurveChooserHelper != null)
		{
			gradeCurveChooserHelper.detach();
			gradeCurveChooserHelper = null;
		}
		if(sedimentGageChooserHelper != null)
		{
			sedimentGageChooserHelper.detach();
			sedimentGageChooserHelper = null;
		}
		String selection = (String)sedimentGageBox.getSelectedItem();
		// A selection equal to the SSG_SedGage_None text is stored as an empty gage name; any
		// other text is stored as the name.
		if(selection.compareTo(hms.Messages.getText("SSG_SedGage_None")) == 0)
			sediment.setSedimentGageName("");
		else
			sediment.setSedimentGageName(selection);
		selection = (String)gradeCurveBox.getSelectedItem();
		// The same rule applies to the grade curve, compared against SSG_GradeCurve_None.
		if(selection.compareTo(hms.Messages.getText("SSG_GradeCurve_None")) == 0)
			sediment.getSedimentCalc().setGradeCurveName("");
		else
			sediment.getSedimentCalc().setGradeCurveName(selection);
		gradeCurveChooserHelper = new ElementChangeListener(this, this, sediment);
		sedimentGageChooserHelper = new BasinChangeListener(this, this, sediment.getSedimentCalc());
		return true;
	}

	/**
	 * The label change goes to the event thread through SetElementNameTask, which skips the update
	 * once the panel is disposed.
	 */
	@Override
	public void onNameChanged(final String name)
	{
		SwingUtilities.invokeLater(new SetElementNameTask(this, name));
	}

	/**
	 * Re-reads the stored names and reselects them later on the event thread; the lists themselves
	 * are not reloaded.
	 */
	@Override
	public void reload()
	{
		setSedimentGageSelection(false);
		setGradeCurveSelection(false);
	}

	/**
	 * Builds the list from the pattern names of every diameter-percent table, sorted with the
	 * project collator, then inserts the none entry at index 0 so it stays first. Any
	 * NullPointerException raised inside the block is swallowed.
	 */
	protected void loadGradeCurves()
	{
		try
		{
			List curves = ProjectDataRegistry.getPairedDataContainer().getElements(PairedDataType.DIAMETER_PERCENT_TABLE);
			Vector names = new Vector(curves.size());
			for(int i = 0; i < curves.size(); i++)
				names.add(((DataObserver)curves.get(i)).getPatternName());

			Collections.sort(names, DataUtil.getCollator());
			names.add(0, hms.Messages.getText("DSD_GradeCurve_None"));
			gradeCurveBox.setModel(new DefaultComboBoxModel(names));
			setControlsEnabled(true);
		}
		catch(NullPointerException ignored) { }
	}

	/**
	 * Immediate mode selects the stored curve name and records it as the original value that
	 * needsSave compares against. A null or empty name, or one the box cannot select, falls back
	 * to the none entry. Deferred mode reads the name now and lets SelectGradeCurveTask apply it
	 * on the event thread.
	 */
	protected void setGradeCurveSelection(boolean immediate)
	{
		if(immediate)
		{
			String gradeCurveName = sediment.getSedimentCalc().getGradeCurveName();
			if(gradeCurveName != null && gradeCurveName.length() > 0)
			{
				gradeCurveBox.setSelectedItem(gradeCurveName);
				gradeCurveBox.setOriginalValue(gradeCurveName);
				if(gradeCurveBox.getSelectedItem() == null)
				{
					gradeCurveBox.setSelectedItem(hms.Messages.getText("DSD_GradeCurve_None"));
					gradeCurveBox.setOriginalValue(hms.Messages.getText("DSD_GradeCurve_None"));
				}
			} else
			{
				gradeCurveBox.setSelectedItem(hms.Messages.getText("DSD_GradeCurve_None"));
				gradeCurveBox.setOriginalValue(hms.Messages.getText("DSD_GradeCurve_None"));
			}
		} else
		{
			String gradeCurveName = sediment.getSedimentCalc().getGradeCurveName();
			SwingUtilities.invokeLater(new SelectGradeCurveTask(this, gradeCurveName));
		}
	}

	/**
	 * The rebuild is posted to the event thread rather than run here.
	 */
	protected void refreshGradeCurves()
	{
		SwingUtilities.invokeLater(new GradeCurveComboRefresher(this));
	}

	/**
	 * Follows the same pattern as loadGradeCurves, over the project's sediment-load gages and
	 * using their names.
	 */
	protected void loadSedimentGages()
	{
		try
		{
			List gages = ProjectDataRegistry.getGageData().getGages(GageType.SEDIMENT_LOAD);
			Vector names = new Vector();
			int size = gages.size();
			for(int i = 0; i < size; i++)
				names.add(((hms.model.data.gage.DataEntry)gages.get(i)).getName());

			Collections.sort(names, DataUtil.getCollator());
			names.add(0, hms.Messages.getText("DSD_SedGage_None"));
			sedimentGageBox.setModel(new DefaultComboBoxModel(names));
			setControlsEnabled(true);
		}
		catch(NullPointerException ignored) { }
	}

	/**
	 * Mirrors setGradeCurveSelection for the sediment gage box, deferring through
	 * SedimentGageSelector.
	 */
	protected void setSedimentGageSelection(boolean immediate)
	{
		if(immediate)
		{
			String gageName = sediment.getSedimentGageName();
			if(gageName != null && gageName.length() > 0)
			{
				sedimentGageBox.setSelectedItem(gageName);
				sedimentGageBox.setOriginalValue(gageName);
				if(sedimentGageBox.getSelectedItem() == null)
				{
					sedimentGageBox.setSelectedItem(hms.Messages.getText("DSD_SedGage_None"));
					sedimentGageBox.setOriginalValue(hms.Messages.getText("DSD_SedGage_None"));
				}
			} else
			{
				sedimentGageBox.setSelectedItem(hms.Messages.getText("DSD_SedGage_None"));
				sedimentGageBox.setOriginalValue(hms.Messages.getText("DSD_SedGage_None"));
			}
		} else
		{
			String gageName = sediment.getSedimentGageName();
			SwingUtilities.invokeLater(new SedimentGageSelector(this, gageName));
		}
	}

	protected void refreshSedimentGages()
	{
		SwingUtilities.invokeLater(new SedimentGageComboRefresher(this));
	}

	/**
	 * Opens the chooser for the button pressed. Both branches start at index 1 to skip the none
	 * entry and key a collator-ordered TreeMap by name. Gages map to their B part and are skipped
	 * when the registry has no such sediment-load gage; curves map to their label.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		ChooserDialog chooser;
		if(command.compareTo("select_gage") == 0)
		{
			TreeMap gageMap = new TreeMap(DataUtil.getCollator());
			for(int i = 1; i < sedimentGageBox.getModel().getSize(); i++)
			{
				String gageName = sedimentGageBox.getModel().getElementAt(i);
				hms.model.data.gage.DataEntry entry = ProjectDataRegistry.getGageData().getGage(gageName, GageType.SEDIMENT_LOAD);
				if(entry != null)
					gageMap.put(entry.getName(), entry.getBPart());
			}

			chooser = null;
			// The ancestor four levels up decides the host: inside an ExplorerPanel the main frame
			// owns the dialog, inside another JPanel the frame three levels further up is used,
			// and any other host gets no dialog.
			Component comp = getParent().getParent().getParent().getParent();
			if(comp instanceof hms.gui.explorer.ExplorerPanel)
				chooser = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, sedimentGageBox, gageMap);
			else
			if(comp instanceof JPanel)
			{
				Frame parent = (Frame)comp.getParent().getParent().getParent();
				chooser = new ChooserDialog(parent, ChooserDialog.GAGE_TYPE, sedimentGageBox, gageMap);
			}
			if(chooser != null)
				chooser.showDialog();

		} else
		if(command.compareTo("select_grade") == 0)
		{
			TreeMap gradeMap = new TreeMap(DataUtil.getCollator());
			for(int i = 1; i < gradeCurveBox.getModel().getSize(); i++)
			{
				DataObserver obj = ProjectDataRegistry.getTypedElement(gradeCurveBox.getModel().getElementAt(i), PairedDataType.DIAMETER_PERCENT_TABLE);
				gradeMap.put(obj.getPatternName(), obj.getLabel());
			}

			PairedDataDialog2 pairedDataDialog = null;
			Component comp = getParent().getParent().getParent().getParent();
			if(comp instanceof hms.gui.explorer.ExplorerPanel)
				pairedDataDialog = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE, gradeCurveBox, gradeMap, PairedDataType.DIAMETER_PERCENT_TABLE);
			else
			if(comp instanceof JPanel)
			{
				Frame parent = (Frame)comp.getParent().getParent().getParent();
				pairedDataDialog = new PairedDataDialog2(parent, ChooserDialog.PD_TYPE, gradeCurveBox, gradeMap, PairedDataType.DIAMETER_PERCENT_TABLE);
			}
			if(pairedDataDialog != null)
				pairedDataDialog.showDialog();
		}
	}
}
