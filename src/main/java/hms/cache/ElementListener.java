package hms.cache;

import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyModelListener;
import hms.model.project.ComputeType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards frequency analysis additions and removals to a frequency status manager.
 */
class ElementListener extends FrequencyModelListener {

  /** The logger. */
  private final Logger logger = Logger.getLogger(ElementListener.class.getName());

	/** The target. */
	private FrequencyStatusManager target;

	/**
	 * Instantiates a new element listener.
	 *
	 * @param model the frequency analysis manager
	 * @param target the frequency status manager
	 */
	public ElementListener(FrequencyAnalysisManager model, FrequencyStatusManager target) {
		super(model);
		this.target = target; 
	}

	/**
	 * Detach.
	 */
	@Override
	public void detach() {
		super.detach();
		// After detach the target is null. Any later event then raises a NullPointerException in
		// the handlers below, which is logged rather than thrown on.
		this.target = null;
	}

	/**
	 * Analysis added.
	 *
	 * @param analysis the freq anal
	 */
	@Override
	public void analysisAdded(FrequencyAnalysis analysis) {
		try {
			this.target.watchElement(analysis);
    } catch (NullPointerException ex) {
      logger.log(Level.SEVERE, ex, ex::getMessage);
		}
	}

	/**
   * Analysis removing.
   *
   * @param analysis the freq anal
   */
  @Override
  public void analysisRemoving(FrequencyAnalysis analysis) {
    try {
      // The analysis is removed first. Its frequency analysis results, looked up by the analysis
      // name, are cleared after that.
      this.target.notifyElementUpdate(analysis);
      this.target.removeWatcher(ComputeType.FREQUENCY_ANALYSIS, analysis.getName());
    } catch (NullPointerException ex) {
      logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }
}
