package hms.model.project;

import java.util.List;

/**
 * An object that defines compute specifications.
 */
public interface ComputeSpecificationProvider
{

    /**
     * Gets a list of compute specifications owned by this provider.
     * @return A list of compute specifications.
     */
    List<? extends ComputeSpecification> getComputeSpecifications();
}
