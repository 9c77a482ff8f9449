/*
 * Collects a basin model and a destination path, then picks the output format from the path. Both
 * values must be set before build, which returns the XML writer or the JSON writer.
 */
package hms.basin.writer;

import hms.model.basin.BasinModel2;

import java.util.Objects;

public class BasinWriterBuilder {

    BasinModel2 basinManager;
    String destination;

    public BasinWriterBuilder setBasinManager(BasinModel2 manager) {
        // Immediately clone the incoming manager
        this.basinManager = new BasinModel2(manager);

        return this;
    }

    public BasinWriterBuilder setDestination(String destination) {
        this.destination = destination;

        return this;
    }

    public BasinWriter build() {
        Objects.requireNonNull(basinManager, "Basin manager must not be null");
        Objects.requireNonNull(destination, "Destination must not be null");

        // The regex must match the whole string and is case-sensitive: "basin.xml" gives XML,
        // while "basin.XML" or "basin.xml.bak" fall through to JSON.
        if (this.destination.matches(".*\\.xml")) {
            return new XmlBasinWriter(this);
        } else {
            // Default to json unless the file ends in ".xml"
            return new JsonBasinWriter(this);
        }
    }
}
