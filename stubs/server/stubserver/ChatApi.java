/* IM helper (rooms, friends, files) and friend circle calls of the stand-in for the company's servers. */
package stubserver;

public class ChatApi {
	static void register(final StubServer s) {
	}
}
