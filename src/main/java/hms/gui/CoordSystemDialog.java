/*
 * A dialog for viewing and replacing a basin's coordinate system as WKT text. initFields schedules
 * CoordSystemDialogInit on the event thread, which builds the text area and buttons. The Set
 * button calls reproject. It compares the text with the basin's current system, normalizes it
 * through GDAL, makes sure a data source file exists, and then runs SaveBasinWorker under a modal
 * progress dialog. closeDialog hands the resulting WKT to an optional callback. resolveCoordSys is
 * a static entry point that either reports a defined coordinate system or asks the user whether to
 * choose one.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.Strings;
import hms.gui.dsspath.LimitedTextArea;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.gdal.osr.SpatialReference;

/**
 * Registered as a listener on its own WKT document so that edits turn the Set button on or off.
 */
public class CoordSystemDialog extends BusyDialog implements DocumentListener {

    static Logger LOG = Logger.getLogger(CoordSystemDialog.class.getName());

    /**
     * Every read of the model goes through acquireModel and is paired with release in a finally
     * block.
     */
    BasinModel3 basin = null;
    LimitedTextArea wktArea;
    JButton predefinedButton;
    JButton browseButton;
    JButton setButton;
    JButton closeButton;
    /**
     * Stays null unless setCallback is called; when set, it receives wkt when the dialog closes.
     */
    private Consumer<String> callback;
    /**
     * Only reproject assigns this value, after GDAL normalization, so closing without a successful
     * Set passes null to the callback.
     */
    private String wkt;

    public CoordSystemDialog(Frame parent, BasinModel3 basin) {
        super(parent);
        // Window events must be enabled for processWindowEvent to see activation and closing.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.basin = basin;
        this.callback = null;
        this.wkt = null;
    }

    public CoordSystemDialog(Dialog parent, BasinModel3 basin) {
        super(parent);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.basin = basin;
        this.callback = null;
        this.wkt = null;
    }

    public CoordSystemDialog(BasinModel3 basin) {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.basin = basin;
        this.callback = null;
        this.wkt = null;
    }

    public void setCallback(Consumer<String> callback) {
    	this.callback = callback;
    }

    /**
     * wktArea and the buttons stay null until the scheduled initializer runs, and that initializer
     * also makes the dialog visible.
     */
    public void initFields() {
    	SwingUtilities.invokeLater(new CoordSystemDialogInit(this, this));
    }

    final void reproject(){
        boolean error = false;
        Document doc = this.wktArea.getDocument();
        try {
            String reprojectWkt = doc.getText(0,  doc.getLength());
            try {
                BasinModel2 m = this.basin.acquireModel();
                // Unchanged coordinate system: nothing to do, the dialog stays open
                if(Strings.isSameWkt(m.getSpatialProperties().getCoordinateSystem(), reprojectWkt)){
                    return;
                }
                Hms.hmsFrame().getFrameBusyDisabler().disable();
                // MorphFromESRI converts ESRI-style WKT into GDAL's standard form, and delete
                // frees the native object once its text has been exported.
                SpatialReference spatRef = new SpatialReference(reprojectWkt);
                spatRef.MorphFromESRI();
                String wkt = spatRef.ExportToWkt();
                spatRef.delete();
                this.wkt = wkt;
                File souceFile = BasinFileLocator.getDataSourceFile(this.basin);
                // When the basin has no data source file yet, one is created with the new WKT, and
                // the object returned is deleted straight away.
                if(!souceFile.exists()){
                    BasinFileLocator.createDataSourceForBasin(this.basin, wkt).delete();
                }
                final ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.setTitle(Messages.getText("CoordSys_Reproject"));
                progressDialog.setModal(true);
                progressDialog.setLocationRelativeTo(this);
                // The model's "progress" and "status" change events are relayed to the progress
                // bar and message.
                m.addChangeListener(e -> {
					if ("progress".equals(e.getPropertyName())) {
						progressDialog.setProgress((Integer) e.getNewValue());
					}
					if ("status".equals(e.getPropertyName())) {
						progressDialog.setMessage(String.valueOf(e.getNewValue()));
					}
				});
                // The worker starts before setVisible because showing a modal dialog blocks this
                // thread until the dialog is hidden.
                new SaveBasinWorker(this, m, wkt, progressDialog).execute();
                progressDialog.setVisible(true);
            } finally {
                // The release runs on every path, including the early return for an unchanged
                // system.
                this.basin.release();
            }
        } catch (BadLocationException ble) {
        	LOG.log(Level.SEVERE, ble.getMessage(), ble);
            error = true;
        } catch (NullPointerException npe) {
        	LOG.log(Level.SEVERE, npe, npe::getMessage);
            error = true;
        } catch (RuntimeException re) {
        	LOG.log(Level.SEVERE, re.getMessage(), re);
            error = true;
        }
        if(error) {
        	ErrorProcessor.notifyError(16900, null, ErrorLevel.ERROR, ErrorDestination.POPUP);
        }else {
        	closeDialog();
        }
    }

    /**
     * Opens the file chooser in the last used directory when that directory exists, reads the
     * chosen file as WKT and shows it.
     */
    void onBrowse(ActionEvent e) {
        int retval;

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.getText("CoordSys_BrowseTitle"));

        File startFolder = new File(ProjectDataRegistry.getSettings().getLastDirectory());
        if (startFolder.exists()) {
            chooser.setCurrentDirectory(startFolder);
        }

        retval = chooser.showDialog(this, Messages.getText("CoordSys_BrowseSelect"));

        File file = chooser.getSelectedFile();
        if (retval == JFileChooser.APPROVE_OPTION) {
            try {
                String wktText = Strings.readWktFile(file.toString());
                // A null result is only logged, and showWkt then displays nothing unless
                // Strings.isValidWkt accepts the text.
                if(wktText == null){
                	LOG.info(() -> "wkt is null");
                }
                showWkt(wktText);
            } catch (Exception ex) {
            	LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
        // The last directory is saved whenever the chooser reports a selected file, even if the
        // user did not approve it.
        if (file != null) {
            ProjectDataRegistry.getSettings().setLastDirectory(file.getParent());
        }
    }
    /**
     * Pretty-prints the WKT through GDAL and puts the caret at the top; text that fails the check
     * leaves the area unchanged.
     */
    private void showWkt(String wkt){
        if(Strings.isValidWkt(wkt)){
            SpatialReference spatRef = new SpatialReference(wkt);
            String pwkt = spatRef.ExportToPrettyWkt();
            spatRef.delete();
            this.wktArea.setText(pwkt);
            this.wktArea.setCaretPosition(0);
        }
    }

    /**
     * Invoked when the dialog is closing.
     **/
    protected void closeDialog() {
        // Order of steps: hide the dialog, tell the manager, give the callback the stored WKT,
        // then dispose.
        setVisible(false);
        Hms.hmsDialogManager().dialogClosed();
        if(this.callback != null){
            this.callback.accept(this.wkt);
        }
        dispose();
    }

	/**
	 * On activation, visible owned windows are raised above this dialog so child dialogs are not
	 * hidden behind it. Closing goes through closeDialog, and super is not called.
	 */
	public void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			toFront();

			Window[] list = getOwnedWindows();

			if (list.length > 0) {
				for (int i = 0; i < list.length; i++) {
					if (list[i].isVisible()) {
						list[i].toFront();
					}
				}
			}
			super.processWindowEvent(e);
		} else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeDialog();
		} else {
			super.processWindowEvent(e);
		}
	}

    /**
     * Change and insert events always enable Set; only a removal that leaves the document empty
     * disables it.
     */
    public void changedUpdate(DocumentEvent de){
        Document doc = this.wktArea.getDocument();
        int len = doc.getLength();
        if(len > 0){
            this.setButton.setEnabled(true);
        }else{
            this.setButton.setEnabled(true);
        }
    }

    public void insertUpdate(DocumentEvent de){
        Document doc = this.wktArea.getDocument();
        int len = doc.getLength();
        if(len > 0){
            this.setButton.setEnabled(true);
        }else{
            this.setButton.setEnabled(true);
        }
    }

    public void removeUpdate(DocumentEvent de){
        Document doc = this.wktArea.getDocument();
        int len = doc.getLength();
        if(len > 0){
            this.setButton.setEnabled(true);
        }else{
            this.setButton.setEnabled(false);
        }
    }

    /**
     * A defined coordinate system goes straight to the callback. Otherwise the user picks between
     * the two options. With DEFAULT_OPTION, the returned index 0 (Select) equals YES_OPTION and
     * index 1 (Skip) equals NO_OPTION.
     */
    public static void resolveCoordSys(BasinModel3 basin, String wkt, Optional<Consumer<String>> callback) {


		BasinModel2 basinData = basin.acquireModel();

		try {

			if (basinData.getSpatialProperties().isDefined()) {
                callback.ifPresent(c->c.accept(basinData.getSpatialProperties().getCoordinateSystem()));
			} else {
				final String coordSysUndefinedMessage = Messages.getText("CoordSysUndefined_Message");
				final String coordSysUndefinedTitle = Messages.getText("CoordSysUndefined_Title");

				final String[] options = { Messages.getText("CoordSysUndefined_Select"),
						Messages.getText("CoordSysUndefined_Skip") };
				int answer = JOptionPane.showOptionDialog(Hms.hmsFrame(), coordSysUndefinedMessage,
						coordSysUndefinedTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
						options[1]);

				// Skip or closing the prompt stores the given wkt in the basin and passes the
				// resulting coordinate system to the callback.
				if (answer == JOptionPane.CLOSED_OPTION || answer == JOptionPane.NO_OPTION) {
					basinData.getSpatialProperties().setWkt(wkt);
                    callback.ifPresent(c->c.accept(basinData.getSpatialProperties().getCoordinateSystem()));
				} else if (answer == JOptionPane.YES_OPTION) {
                    // Select opens the dialog instead, so the callback runs later, when that
                    // dialog closes, rather than here.
                    CoordSystemDialog d = Hms.hmsDialogManager().createCoordSystemDialog(Hms.hmsFrame(), basin);
                    if(callback.isPresent()){
                    	d.setCallback(callback.get());
					}
				}
			}
		} finally {
			basin.release();
		}

    }

}
