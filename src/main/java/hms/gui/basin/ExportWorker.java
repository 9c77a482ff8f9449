/*
 * Background worker that computes service-area results for the selected basin model from fifteen
 * crop grids and a unit. doInBackground runs computeTable off the event thread. computeTable
 * extracts zones for the basin and returns an empty array if extraction reported errors; otherwise
 * it configures a ServiceAreaCalculator and returns its results. Error events from both the
 * extractor and the calculator go into one shared message list, and progress events update the
 * progress dialog. done disposes the progress dialog and, if any messages were collected, shows
 * them in a modal dialog.
 */
package hms.gui.basin;

import hms.Hms;
import hms.NodeType;
import hms.servicearea.ServiceArea;
import hms.servicearea.ServiceAreaCalculator;
import hms.basin.zones.ZoneExtractor;
import hms.basin.zones.ZoneSet;
import hms.gui.dsspath.MessageDialog;
import hms.gui.dsspath.ProgressDialog;
import hms.model.data.grid.CropGrid;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.swing.SwingWorker;

class ExportWorker extends SwingWorker<ServiceArea[], Void>
{
  /**
   * Error texts gathered from extractor and calculator events during the background run. done
   * reads them to decide whether to show the error dialog.
   */
  private final List<String> messages;

  final CropGrid inputA, inputB, inputC, inputD, inputE, inputF, inputG, inputH, inputI, inputJ, inputK, inputL, inputM, inputN, inputO;

  final Unit unit;

  final ProgressDialog progressDialog;

  final FrequencyPrecipCalculator owner;

  ExportWorker(FrequencyPrecipCalculator freqPrecipCalculator,
               final CropGrid inputA,
               final CropGrid inputB,
               final CropGrid inputC,
               final CropGrid inputD,
               final CropGrid inputE,
               final CropGrid inputF,
               final CropGrid inputG,
               final CropGrid inputH,
               final CropGrid inputI,
               final CropGrid inputJ,
               final CropGrid inputK,
               final CropGrid inputL,
               final CropGrid inputM,
               final CropGrid inputN,
               final CropGrid inputO,
               final Unit unit, ProgressDialog progressDialog)
  {
    messages = new ArrayList<>();

    this.owner = freqPrecipCalculator;
    this.inputA = inputA;
    this.inputB = inputB;
    this.inputC = inputC;
    this.inputD = inputD;
    this.inputE = inputE;
    this.inputF = inputF;
    this.inputG = inputG;
    this.inputH = inputH;
    this.inputI = inputI;
    this.inputJ = inputJ;
    this.inputK = inputK;
    this.inputL = inputL;
    this.inputM = inputM;
    this.inputN = inputN;
    this.inputO = inputO;
    this.unit = unit;
    this.progressDialog = progressDialog;
  }

  protected ServiceArea[] computeTable()
  {
    final String basinName = String.valueOf(owner.basinModel.getSelectedItem());

    // Basin-level meteorology extracts BASIN zones; otherwise zones are extracted per SUBBASIN.
    NodeType nodeType = owner.meteorologyModel.isBasinLevel() ? NodeType.BASIN : NodeType.SUBBASIN;

    ZoneExtractor zoneExtractor = new ZoneExtractor(basinName);
    // Only events named "error" are recorded; other property events from the extractor are
    // ignored.
    zoneExtractor.addChangeListener(e -> {
      if ("error".equals(e.getPropertyName())) {
        ExportWorker.this.messages.add(String.valueOf(e.getNewValue()));
      }
    });

    final ZoneSet zoneSet = zoneExtractor.extractZones(nodeType);
    // Any extraction error stops the run before the calculator is built, so the result is an empty
    // array and done shows the collected messages.
    if (!messages.isEmpty()) {
      return new ServiceArea[0];
    }

    ServiceAreaCalculator calculator = ServiceAreaCalculator.builder()
        .inputA(inputA).inputB(inputB).inputC(inputC)
        .inputD(inputD).inputE(inputE).inputF(inputF)
        .inputG(inputG).inputH(inputH).inputI(inputI)
        .inputJ(inputJ).inputK(inputK).inputL(inputL)
        .inputM(inputM).inputN(inputN).inputO(inputO)
        .zoneSet(zoneSet).unit(unit).build();

    final ProgressDialog progress = progressDialog;
    calculator.addChangeListener(evt -> {
      if ("progress".equals(evt.getPropertyName())) {
        // The cast needs each progress event value to be an Integer; any other type throws
        // ClassCastException inside the listener.
        progress.setProgress((int) evt.getNewValue());
      } else if ("error".equals(evt.getPropertyName())) {
        ExportWorker.this.messages.add(String.valueOf(evt.getNewValue()));
      }
    });

    return calculator.calculate();
  }

  @Override
  public void done()
  {
    // Runs whether the background step succeeded, threw, or stopped early on extraction errors, so
    // the progress dialog is always removed.
    progressDialog.dispose();

    if (!messages.isEmpty()) {
      // All collected messages are shown together in one modal dialog, centred on the main
      // application frame.
      final MessageDialog errorDialog = new MessageDialog(messages.toArray(String[]::new));
      errorDialog.setModal(true);
      errorDialog.setLocationRelativeTo(Hms.hmsFrame());
      errorDialog.setVisible(true);
    }
  }

  @Override
  protected ServiceArea[] doInBackground() throws Exception
  {
    return computeTable();
  }
}
