// Stand-in for hec.update.schema.Product (outside library, not served): a product of the update feed and its channels.
package hec.update.schema;

import java.util.List;

public class Product {
    private final String name;
    private final List<Channel> channels;

    public Product(String name, List<Channel> channels) {
        this.name = name;
        this.channels = channels;
    }

    public String getName() {
        return name;
    }

    public Channel getChannelById(String id) {
        for (Channel c : channels) {
            if (c.getId().equals(id)) {
                return c;
            }
        }
        return null;
    }
}
