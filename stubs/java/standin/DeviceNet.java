// Network stand-in: the device network. The add-on's fixed https hosts go to the portal
// stand-in on 127.0.0.1 over plain http; any other https host is unreachable here.
package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Set;

public final class DeviceNet {

    /** The portal's port, a system property so every class loader (Robolectric sandboxes) sees it. */
    static final String PORT = "standin.portal.port";
    static final Set<String> HOSTS = Set.of("portal.iptv.example", "portal.push-inbox.example",
            "portal.novastream.example", "portal.notice.example", "speed.cloudflare.com");
    private static boolean installed;

    private DeviceNet() {}

    /** Once per JVM: puts in the https handler; a later call only re-points the port. */
    public static synchronized void install(int port) {
        System.setProperty(PORT, String.valueOf(port));
        if (installed) return;
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new Https() : null);
        } catch (Error alreadySet) {
            // set by an earlier class loader; its handler reads the same property
        }
    }

    public static String serverUrl() {
        return "http://127.0.0.1:" + System.getProperty(PORT);
    }

    static final class Https extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (!HOSTS.contains(u.getHost().toLowerCase(Locale.ROOT)))
                throw new IOException("no network here: " + u.getHost());
            return new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
