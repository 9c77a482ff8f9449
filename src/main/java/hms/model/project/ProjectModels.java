package hms.model.project;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.met.MetModel;

import java.util.Objects;

/**
 * The set of models defined in a hec-hms project.
 */
public class ProjectModels implements ProjectModelSource {

    private BasinModel2 basin;
    private MetModel met;

    /**
     * Registers itself as the model source of both models; detach undoes this.
     */
    private ProjectModels(final BasinModel2 basinModel, final MetModel metModel) {
        basin = basinModel;
        met = metModel;
        basin.setModelSource(this);
        met.setModelSource(this);
    }

    /**
     * Factory method to create a ProjectModels object. basin and met cannot be null
     *
     * @return ProjectModels reference
     */
    public static ProjectModels create(BasinModel2 basin, MetModel met){
        if(basin == null){
            throw new IllegalArgumentException("Basin model is null");
        }
        if(met == null){
            throw new IllegalArgumentException("Meteorology model is null");
        }

        return new ProjectModels(basin,met);
    }


    /**
     * Clears back-references and fields, after which the getters return null and isComplete is
     * false; calling it twice is harmless.
     */
    public void detach() {
        if (basin != null) {
            basin.setModelSource((ProjectModelSource) null);
            basin = null;
        }
        if (met != null) {
            met.setModelSource((ProjectModelSource) null);
            met = null;
        }
    }

    @Override
    public BasinModel2 getBasin() {
        return basin;
    }

    @Override
    public BasinElement2 getBasinElement(String elementname) {
        // Assumes all elements are in the basin model
        return basin.getElement(elementname);
    }

    @Override
    public MetModel getMet() {
        return met;
    }

    /**
     * Returns whether or not this object's internal state is such
     * that is has had all of its models defined or not.
     * @return 'true' if all models exist, 'false' if one or more do not.
     */
    @Override
    public boolean isComplete() {
        // Complete only when both models exist and both have their components loaded.
        return (basin != null) && (basin.getComponents() != null) && (met != null) && (met.getComponents() != null);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProjectModels that = (ProjectModels) o;
        // Equality and hash follow the basin and met models, so a detached object equals another
        // detached one.
        return Objects.equals(getBasin(), that.getBasin()) && Objects.equals(getMet(), that.getMet())
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBasin(), getMet());
    }
}
