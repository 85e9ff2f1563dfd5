/* Settings, feedback, push history, share, app update and contact count calls of the stand-in for the company's servers. */
package stubserver;

public class SettingsApi {
	static void register(final StubServer s) {
	}
}
