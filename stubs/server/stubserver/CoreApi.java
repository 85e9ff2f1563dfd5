/* Start, login and main-screen calls of the stand-in for the company's servers. */
package stubserver;

public class CoreApi {
	static void register(final StubServer s) {
		s.route("/activehit.html", r -> "ok");
	}
}
