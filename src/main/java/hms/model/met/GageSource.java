package hms.model.met;

/**
 * A gage-based met component that names the gage it reads.
 */
public interface GageSource extends GageComponent {

	String getSourceName();

	void setSourceName(String name);
}
