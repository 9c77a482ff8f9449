/*
 * Collects the settings for a ProjectCopier through chained setters and builds it. Only the
 * project is required; includeArchive defaults to false.
 */
package hms.model;

class ProjectCopierBuilder {
	Project project;
	String destination;
	String baseName;
	boolean includeArchive = false;

	public ProjectCopierBuilder setProject(Project project) {
		this.project = project;
		return this;
	}

	public ProjectCopierBuilder setDestination(String destination) {
		this.destination = destination;
		return this;
	}

	public ProjectCopierBuilder setBaseName(String baseName) {
		this.baseName = baseName;
		return this;
	}

	public ProjectCopierBuilder setIncludeArchive(boolean includeArchive) {
		this.includeArchive = includeArchive;
		return this;
	}

	public ProjectCopier build() {
		// Only the project is checked here; destination and base name are passed on even if they
		// were never set.
		if (null == project) {
			throw new IllegalArgumentException("project must be provided");
		}
		return new ProjectCopier(this);
	}
}
