package hms.gui.results;

import hms.model.project.ComputeBase;

import javax.swing.SwingUtilities;

/**
 * Creates the results content for a single model element on the
 * event dispatch thread.
 */
    
public class ResultsOpener extends ReachGraphBase {
    
	public ResultsOpener (ComputeBase project, String point,
        String variant, String description) {
	        super(project, point, variant, description);
    }
    
    @Override
    public void createContent () {
        // Content creation is deferred to the event dispatch thread. This instance is passed as
        // both arguments of the runner.
        SwingUtilities.invokeLater(new SubGraphTitleRunner(this, this));
    }
    
}
