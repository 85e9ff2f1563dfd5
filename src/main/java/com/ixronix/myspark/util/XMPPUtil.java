package com.ixronix.myspark.util;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.OfflineMessageHeader;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the packet parsers the chat uses (service discovery, data forms, offline messages,
 * rooms, delayed delivery), which on a device are not read from the jar's smack.providers; and
 * takes the messages stored while the user was away (XEP-0013) in the forms the server answers.
 */
public class XMPPUtil {
	public static void configure(ProviderManager pm) {
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
	}

	/**
	 * The stored messages, asked for by their ids (XEP-0013 view): a fetch of all of them is
	 * delivered only to a client that has already sent its presence.
	 */
	public static Iterator<Message> offlineMessages(OfflineMessageManager manager) throws XMPPException {
		List<String> nodes = new ArrayList<String>();
		for (Iterator<OfflineMessageHeader> h = manager.getHeaders(); h.hasNext();) {
			nodes.add(h.next().getStamp());
		}
		return manager.getMessages(nodes);
	}

	/** Removes the stored messages: a purge request of type set, as XEP-0013 has it. */
	public static void deleteOfflineMessages(Connection connection) throws XMPPException {
		OfflineMessageRequest request = new OfflineMessageRequest();
		request.setPurge(true);
		request.setType(IQ.Type.SET);
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (reply == null) {
			throw new XMPPException("No response from server.");
		}
		if (reply.getError() != null) {
			throw new XMPPException(reply.getError());
		}
	}
}
