package hms;

/**
 * Releases, when its message data closes, the references that the error observers keep to it
 * as the current simulation message processor.
 */
class ProcessorReleaser {

	private HmsModelData owner;

	ProcessorReleaser(HmsModelData owner) {
		this.owner = owner;
	}

	void releaseReferences() {
		if (owner != null) {
			ErrorProcessor.setSimulationMessageProcessor(null);
			owner = null;
		}
	}
}
