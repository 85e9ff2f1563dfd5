/* Canteen, library, pictures, weather and steps calls of the stand-in for the company's servers. */
package stubserver;

public class MiscApi {
	static void register(final StubServer s) {
	}
}
