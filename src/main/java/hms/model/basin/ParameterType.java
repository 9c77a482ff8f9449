package hms.model.basin;

/**
 * Watches one element for its element registry: a rename re-keys the registry's name index, and a
 * change of the element's downstream link places the element again in the registry order.
 */
class ParameterType extends ComponentEventAdapter {

    private ElementRegistry registry;

    ParameterType(BasinElement2 element, ElementRegistry registry) {
        super(element);
        this.registry = registry;
    }

    @Override
    public void dispose() {
        super.dispose();
        registry = null;
    }

    @Override
    public void onPropertyChanged(String prevname, String newname) {
        registry.reindexElement(prevname, getElement());
    }

    @Override
    public void onElement(BasinElementType type) {
        registry.placeElement(getElement());
    }
}
