/*
 * Static helpers that open an editor for one computation method of the current basin model, or for
 * the evapotranspiration method of the current meteorologic model, unless a matching window is
 * already showing. Each method-specific opener first asks WindowFocus.findOpenFrame for a visible
 * frame titled with the method's display name followed by the model name in brackets. If one is
 * found, it has already been brought forward, and nothing new is opened. Otherwise some openers
 * build an ElementEditorFrame limited to the names selected in the project registry, and others
 * pass the basin record and method to the application dialog manager. The two characteristics
 * openers use their own frame lookups, and the subbasin one first warns when the basin map lacks
 * flow direction, slope and accumulation files.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.model.met.evap.EtType;
import hms.model.project.ElementType;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.evapotranspiration.EtDialog;
import hms.gui.reach.CharacteristicsDialog;

import java.awt.Frame;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

class ComputeActions {

	/**
	 * Skips opening only when an open frame's title equals the text findOpenFrame formats exactly.
	 * A frame whose title differs in any character leads to a second window.
	 */
	static void openBasinSelection(final DiscretizationType canopy) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();

		final String elementListTitle = record.getNameSync();

		// A non-null result means findOpenFrame has already called toFront and repaint on the
		// existing frame, so returning here is all that is needed.
		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, canopy);
		if (managed != null) {
			return;
		}

		// Arrays.asList throws on a null array, so this assumes the registry returns an array,
		// possibly empty. The HashSet built below collapses duplicate names before the editor
		// receives them.
		final List<String> selectedItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());

		ElementEditorFrame.createBuilder().withBasinManager(record).withComputationMethod(canopy).withSubbasins(new HashSet<>(selectedItems)).build();
	}

	/**
	 * Unlike the element-frame openers, the dialog-manager variants pass no selection, so the
	 * editor receives the whole basin record and the method.
	 */
	static void openDialogForBasinItem(final CanopyMethod type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		Hms.hmsDialogManager().showEditor(record, type);
	}

	static void openLinkSelection(final SnowMethod type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		final List<String> selectedItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());

		ElementEditorFrame.createBuilder().withBasinManager(record).withComputationMethod(type).withSubbasins(new HashSet<>(selectedItems)).build();
	}

	static void openDialogForPoint(final SurfaceMethod type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		Hms.hmsDialogManager().showEditor(record, type);
	}

	static void openDialogForReach(final LossMethod type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		Hms.hmsDialogManager().showEditor(record, type);
	}

	static void openQuerySelection(final TransformMethod type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		final List<String> selectedItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());

		ElementEditorFrame.createBuilder().withBasinManager(record).withComputationMethod(type).withSubbasins(new HashSet<>(selectedItems)).build();
	}

	static void openAreaSelection(final BaseflowMethod type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		final List<String> selectedItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());

		ElementEditorFrame.createBuilder().withBasinManager(record).withComputationMethod(type).withSubbasins(new HashSet<>(selectedItems)).build();
	}

	/**
	 * Works on the meteorologic record rather than the basin record, and takes the title from
	 * getName instead of getNameSync. The duplicate check therefore depends on the met model's
	 * name.
	 */
	static void openMetDialog(final EtType type) {
		final MetProxy record = ProjectDataRegistry.getMetRecord();
		final String elementListTitle = record.getName();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		EtDialog.newBuilder().setManager(record).setMethod(type).build();
	}

	static void openKindSelection(final ErosionMethodType erosionMethod) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, erosionMethod);
		if (managed != null) {
			return;
		}

		final List<String> selectedItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());

		ElementEditorFrame.createBuilder().withBasinManager(record).withComputationMethod(erosionMethod).withSubbasins(new HashSet<>(selectedItems)).build();
	}

	static void openItemSelection(final RouteMethod type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		final List<String> selectedItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());

		ElementEditorFrame.createBuilder().withBasinManager(record).withComputationMethod(type).withSubbasins(new HashSet<>(selectedItems)).build();
	}

	/**
	 * This opener and openTypeDialog call openWindow on the dialog manager, not showEditor.
	 */
	static void openBasinFlagDialog(final BasinFlag type) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, type);
		if (managed != null) {
			return;
		}

		Hms.hmsDialogManager().openWindow(record, type);

	}

	static void openTypeDialog(final SedimentMethod sedimentType) {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String elementListTitle = record.getNameSync();

		final Frame managed = WindowFocus.findOpenFrame(elementListTitle, sedimentType);
		if (managed != null) {
			return;
		}

		Hms.hmsDialogManager().openWindow(record, sedimentType);
	}

	/**
	 * The map-file check needs the basin model, which is held between acquireModel and release.
	 * The finally block releases it on every path, including the cancel return inside the try.
	 */
	static void openSubbasinCharacteristics() {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final BasinModel2 basin = record.acquireModel();
		try {
			if (!basin.getMapProperties().hasFlowDirectionSlopeAndAccumulationFiles()) {
				final String title = Messages.getText("STPM_Characteristics_Warning");
				final String title2 = Messages.getText("STPM_Characteristics_L");
				final String continue_ = Messages.getText("STPM_Characteristics_Continue");
				final String cancel = Messages.getText("STPM_Characteristics_Cancel");
				final Object[] buttons = { continue_, cancel };
				// The buttons array is passed as the options, so the result is 0 for continue and
				// 1 for cancel. buttons[1] makes cancel the initially focused choice.
				final int option = JOptionPane.showOptionDialog(Hms.hmsFrame(), title, title2, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);

				// Closing the dialog returns CLOSED_OPTION (-1) and is treated the same as
				// pressing cancel.
				if (option == JOptionPane.CLOSED_OPTION || option == 1) {
					// CANCEL
					return;
				}
			}
		} finally {
			record.release();
		}

		// The name is read after the model is released. The lookup below then reuses an open
		// subbasin characteristics frame instead of building another.
		final String name = record.getNameSync();
		final Frame managed = WindowFocus.findSubbasinFrame(name);
		if (managed != null) {
			managed.toFront();
			managed.repaint();
		} else {
			final List<String> limitedToItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());
			final HashSet<String> selectedItems = new HashSet<>(limitedToItems);

			CharacteristicsDialog.builder().setName(name).setComponentType(ElementType.SUBBASIN).setIds(selectedItems).build();
		}
	}

	/**
	 * Same pattern as the subbasin version, but with no map-file warning and a reach frame lookup.
	 */
	static void openReachCharacteristics() {
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		final String name = record.getNameSync();

		final Frame managed = WindowFocus.findReachFrame(name);
		if (managed != null) {
			managed.toFront();
			managed.repaint();
		} else {
			final List<String> limitedToItems = Arrays.asList(ProjectDataRegistry.getSelectedNames());
			final HashSet<String> selectedItems = new HashSet<>(limitedToItems);

			CharacteristicsDialog.builder().setName(name).setComponentType(ElementType.REACH).setIds(selectedItems).build();
		}
	}

}
