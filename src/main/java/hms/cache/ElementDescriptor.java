package hms.cache;

import hms.model.project.ElementType;

/**
 * The Class ElementDescriptor.
 */
public class ElementDescriptor {
	
	/** The name. */
	private final String name;
	
	/** The type. */
	private final ElementType type;
	
	/** The status. */
	private ElementStatus status;

	/**
	 * Instantiates a new element descriptor.
	 *
	 * @param elementName the element name
	 * @param type the type
	 */
	protected ElementDescriptor(String elementName, ElementType type) {
		// Name and type stay fixed for the descriptor's lifetime. Only the status changes, and it
		// starts at NOT_AVAILABLE until setStatus is called.
		this.name = elementName;
		this.type = type;
		this.status = ElementStatus.NOT_AVAILABLE;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public ElementType getType() {
		return this.type;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public ElementStatus getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	protected void setStatus(ElementStatus status) {
		this.status = status;
	}
}
