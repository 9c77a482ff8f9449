package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
     * Listener for change events in the model.
     */
    class ResultsModelListener3 extends DisplayListener {

        private BaseObjFunGraphPanel owner;

        /**
         * Constructor.
         *
         * @param settings The {@link ProgramSettings}
         * @param owner The {@link BaseObjFunGraphPanel}
         */
        public ResultsModelListener3(ProgramSettings settings,
                BaseObjFunGraphPanel owner) {
            super(settings);
            this.owner = owner;
        }

        @Override
        public void detach() {
            super.detach();
            // Releases the panel; onIndexChanged dereferences the owner, so it must not fire after
            // detach.
            owner = null;
        }

        @Override
        public void onIndexChanged(int newIndex) {
            // newIndex is not passed on; the panel is only told that the index changed.
            owner.updateGraph();
        }
    }
