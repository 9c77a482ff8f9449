package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

/**
 * Forwards compute events from the registered compute to the owning graph panel. Every callback
 * dereferences the owner, so callbacks are only valid before detach clears it.
 */
class ResultsProjectListener3 extends ComputeListener {

        private BaseObjFunGraphPanel owner;

        /**
         * Constructor.
         *
         * @param project The {@link ComputeBase} this listener is registered
         * to.
         * @param owner The {@link
         * hms.gui.results.BaseObjFunGraphPanel} that owns this listener.
         */
        public ResultsProjectListener3(ComputeBase project,
                BaseObjFunGraphPanel owner) {
            super(project);
            this.owner = owner;
        }

        @Override
        public void detach() {
            super.detach();
            // Drops the panel reference so this listener no longer keeps the panel reachable.
            owner = null;
        }

        @Override
        public void onLastModifiedChanged(HecTime date) {
            owner.scheduleRefresh();
        }

        @Override
        public void onInputChanged() {
            owner.scheduleRefresh();
        }

        @Override
        public void onLastExecutionChanged(HecTime date) {
            // Only a null or undefined execution time closes the window; a defined time is ignored
            // here.
            if ((null == date) || !date.isDefined()) {
                owner.closeWindow();
            }
        }

        @Override
        public void onComputeEvent(Project2 project) {
            owner.createComputeListener();
            owner.refreshAll();
        }

        @Override
        public void onComputeEventFlag(Project2 project, boolean add) {
            // The up-to-date state comes from the listened compute, not the project argument.
            // The compute listener is detached in both branches.
            if (getCompute().isUpToDate()) {
                owner.updateGraph();
            } else {
                owner.scheduleUpdate();
            }
            owner.detachComputeListener();
        }

    }
