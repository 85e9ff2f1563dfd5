/* Notices, meetings, comments, surveys and salary calls of the stand-in for the company's servers. */
package stubserver;

public class NoticeApi {
	static void register(final StubServer s) {
	}
}
