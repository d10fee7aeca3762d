/* Stand-in for the promo server (not reachable here): a small HTTP server on this machine that
   answers every request with the dialog XML it holds (by default stubs/promo/dialog.xml), and a
   path ending in .png with stubs/promo/icon.png. It is reached as the JVM's HTTP proxy, so the
   app asks for its own address, as its code builds it, and this server answers. */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PromoServerStandIn {
    private final HttpServer server;
    private volatile String dialogXml;

    public PromoServerStandIn() throws IOException {
        dialogXml = new String(Files.readAllBytes(Paths.get("stubs/promo/dialog.xml")), StandardCharsets.UTF_8);
        final byte[] icon = Files.readAllBytes(Paths.get("stubs/promo/icon.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean isIcon = exchange.getRequestURI().getPath().endsWith(".png");
            byte[] body = isIcon ? icon : dialogXml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", isIcon ? "application/octet-stream" : "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** What the next request gets, for a run that changes the promoted package or title. */
    public void setDialogXml(String dialogXml) {
        this.dialogXml = dialogXml;
    }

    /** The proxy setting stays, so a later request is refused on this machine. */
    public void stop() {
        server.stop(0);
    }
}
