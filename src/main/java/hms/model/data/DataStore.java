package hms.model.data;

/**
 * The project data registry under the name the tasks and windows use: every member is
 * ProjectDataRegistry's.
 */
public class DataStore extends ProjectDataRegistry {

    private DataStore() {
    }
}
