/*
 * Listens for zone-configuration events on one basin and forwards each one to the MFP command
 * handler's context as an XML notification string. Both events build an element of the same shape:
 * a NotificationType element whose text names the event, with BasinName and ZoneConfigurationName
 * children.
 */
package hms.command;

import hms.model.basin.BasinModel2;
import hms.model.basin.ZoneConfiguration;

import org.jdom.Element;

class BasinZoneNotifier extends hms.model.basin.BasinListenerAdapter3 {
    MfpCommandHandler client;

    BasinZoneNotifier(BasinModel2 basin, MfpCommandHandler client) {
        super(basin);
        this.client = client;
    }

    @Override
    public void release() {
        // Drops the handler reference before the superclass release. The event methods read the
        // client, so they rely on it still being set.
        this.client = null;
        super.release();
    }

    @Override
    public void onBasinChanged(ZoneConfiguration config) {
        Element root = new Element("NotificationType");
        // onBasinChanged reports the event as an added zone configuration.
        root.addContent("AddZoneConfiguration");

        Element nameEl = new Element("BasinName");
        nameEl.addContent(getBasinName());
        root.addContent(nameEl);

        Element confNameEl = new Element("ZoneConfigurationName");
        confNameEl.addContent(config.getName());
        root.addContent(confNameEl);

        // The context wraps the element in a notification document, turns it into a string and
        // sends it.
        client.context.sendMessage(client.context.documentToString(client.context.buildNotification(root)));
    }

    @Override
    public void onZoneConfigurationRemoved(ZoneConfiguration config) {
        Element root = new Element("NotificationType");
        root.addContent("RemoveZoneConfiguration");

        Element nameEl = new Element("BasinName");
        nameEl.addContent(getBasinName());
        root.addContent(nameEl);

        Element confNameEl = new Element("ZoneConfigurationName");
        confNameEl.addContent(config.getName());
        root.addContent(confNameEl);

        client.context.sendMessage(client.context.documentToString(client.context.buildNotification(root)));
    }

    final String getBasinName() {
        return getName();
    }
}
