/* Forms, labels, files and workflow calls of the stand-in for the company's servers. */
package stubserver;

public class FormApi {
	static void register(final StubServer s) {
	}
}
