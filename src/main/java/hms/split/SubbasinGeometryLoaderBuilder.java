/*
 * Holds the basin id and element name for SubbasinGeometryLoader. build checks neither, so a
 * missing value shows up only when the loader uses it.
 */
package hms.split;

public class SubbasinGeometryLoaderBuilder {

    String basinId;
    String elementName;

    public SubbasinGeometryLoaderBuilder setBasinId(String id){
        this.basinId = id;
        return this;
    }

    public SubbasinGeometryLoaderBuilder setElementName(String elementName){
        this.elementName = elementName;
        return this;
    }

    public SubbasinGeometryLoader build(){
        return new SubbasinGeometryLoader(this);
    }
}
