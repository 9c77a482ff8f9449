/*
 * Modal dialog that lists a data entry's time windows, one row per window's toString text, with a
 * single-selection list and a delete button. The constructor only stores data. buildLayout must be
 * called afterwards to create the list and button and show the dialog. Selecting a row enables the
 * button. Pressing it submits a SetTimeWindowTask, carrying the entry's name, gage type and the
 * chosen row text, to the serial event bus and closes the dialog. actionPerformed rebuilds the
 * list from the data entry, so any source that has this dialog as its action listener refreshes
 * the rows.
 */
package hms.gui.base;

import hms.Messages;
import hms.model.data.gage.DataEntry;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.TimeWindow;
import hms.util.EventBus;
import hms.task.SetTimeWindowTask;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ForecastWindow extends JDialog implements ActionListener, ListSelectionListener {

	/**
	 * Source of both the listed rows and the name and gage type put into the task.
	 */
	private DataEntry dataSource;

	protected SeriesRecord timeWindows;

	protected JButton deleteButton;

	protected JList<String> timeWindowList;

	/**
	 * Creates a modal dialog owned by the given parent.
	 */
	public ForecastWindow(final Dialog parent, final DataEntry dataSource, final SeriesRecord timeWindows) {
		super(parent, true);

		this.dataSource = dataSource;
		this.timeWindows = timeWindows;
	}

	/**
	 * Closes the window.
	 */
	public void close() {
		setVisible(false);
		dispose();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.refreshList();
	}

	/**
	 * Encapsulates the code that refreshes the list box.
	 */
	private void refreshList() {
		// A fresh model replaces the old one instead of editing it in place. JList.setModel also
		// clears the current selection.
		final DefaultListModel<String> model = createListModel();
		this.timeWindowList.setModel(model);
	}

	protected DefaultListModel<String> createListModel() {
		// Row order follows the order of getTimeWindows. Stream.toList gives an unmodifiable list,
		// which is only read here.
		final List<String> names = this.dataSource.getTimeWindows().stream().map(TimeWindow::toString).toList();
		final DefaultListModel<String> listModel = new DefaultListModel<>();
		listModel.addAll(names);
		return listModel;
	}

	/**
	 * Appearance
	 */
	protected void buildLayout() {
		this.setTitle(Messages.getText("GAMD_TimeWindowDelete_Title"));

		final DefaultListModel<String> listModel = createListModel();
		this.timeWindowList = new JList<>(listModel);

		this.timeWindowList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.timeWindowList.setVisibleRowCount(12);
		this.timeWindowList.addListSelectionListener(this);
		final JScrollPane listScrollPane = new JScrollPane(this.timeWindowList);
		listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		this.deleteButton = new JButton(Messages.getText("GAMD_TimeWindowDelete_Delete"));
		this.deleteButton.setToolTipText(Messages.getText("GAMD_TimeWindowDelete_Title_TT"));
		// Starts disabled; valueChanged enables it once a row is selected.
		this.deleteButton.setEnabled(false);
		this.deleteButton.addActionListener(new DeleteButtonListener2(this));

		final JPanel deleteButtonPanel = new JPanel();
		final FlowLayout deleteButtonLayout = new FlowLayout();
		deleteButtonLayout.setAlignment(FlowLayout.TRAILING);
		deleteButtonPanel.setLayout(deleteButtonLayout);
		deleteButtonPanel.add(this.deleteButton);

		// Setup the content pane components.
		final JPanel contentPane = new JPanel();
		contentPane.setLayout(new GridBagLayout());

		final GridBagConstraints listConstraints = new GridBagConstraints();
		listConstraints.gridx = 0;
		listConstraints.gridy = 0;
		listConstraints.weightx = 1.0D;
		listConstraints.weighty = 1.0D;
		listConstraints.anchor = GridBagConstraints.CENTER;
		listConstraints.fill = GridBagConstraints.BOTH;
		contentPane.add(listScrollPane, listConstraints);

		final GridBagConstraints deleteButtonConstraints = new GridBagConstraints();
		deleteButtonConstraints.gridx = 0;
		deleteButtonConstraints.gridy = 1;
		deleteButtonConstraints.weightx = 0.0D;
		deleteButtonConstraints.weighty = 0.0D;
		deleteButtonConstraints.anchor = GridBagConstraints.EAST;
		deleteButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(deleteButtonPanel, deleteButtonConstraints);
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Put content into pane
		this.getContentPane().add(contentPane);

		// Size, etc.
		this.pack();
		// Called after pack, so the fixed 410 by 210 size replaces the packed size.
		this.setSize(410, 210);
		this.setModal(true);
		this.setResizable(true);
		// Pressing Enter triggers the delete button, but only while it is enabled.
		this.getRootPane().setDefaultButton(this.deleteButton);
		// The dialog is modal, so when this runs on the event thread, setVisible(true) blocks
		// until the dialog is hidden, and buildLayout returns only then.
		this.setVisible(true);
	}

	/**
	 * Submits a task for the selected time window and closes the dialog.
	 */
	protected void deleteSelected(final ActionEvent e) {
		// Relies on the button being enabled only while a row is selected. With no selection,
		// getSelectedValue returns null and toString throws.
		final Object object = this.timeWindowList.getSelectedValue();
		final String timeWindowName = object.toString();

		final SetTimeWindowTask task = new SetTimeWindowTask(this.dataSource.getName(), this.dataSource.getGageType());
		task.setTimeWindow(timeWindowName);

		EventBus.submitSerial(task);

		// The dialog closes right after submitting, without waiting for the task to run.
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Change enable state based on selection.
	 */
	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// Events fired while a selection is still changing, such as during a drag, are ignored.
		if (!e.getValueIsAdjusting()) {
			JList<?> theList = (JList<?>) e.getSource();
			// Disabling first and then re-enabling leaves the button enabled exactly when
			// getSelectedIndex is 0 or more; it returns -1 with no selection.
			this.deleteButton.setEnabled(false);
			if (theList.getSelectedIndex() >= 0) {
				this.deleteButton.setEnabled(true);
			}
		}
	}
}
