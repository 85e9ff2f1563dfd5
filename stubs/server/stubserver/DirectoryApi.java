/* Directory, contacts and avatars calls of the stand-in for the company's servers. */
package stubserver;

public class DirectoryApi {
	static void register(final StubServer s) {
	}
}
