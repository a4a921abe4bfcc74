/*
 * Stand-in server (not the event's real backend, which can't be had): the REST API of the app's
 * API/*.java interfaces over the JDK's HTTP server, and the ActionCable chat socket at /cable/
 * (CableServer), with the data in memory, seeded from one JSON file of an event (seed.json).
 *
 * In-process: StandInServer.start(port) ... stop(). The socket listens on its own port (the JDK
 * HTTP server can't hand a connection over to a WebSocket server): port + 1 by default.
 * From the command line: main() starts it on the ports of the base_url and chat_socket_url
 * settings (src/main/res/values/settings.xml).
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final String SEED = "stubs/server/seed.json";
    private static final String SETTINGS = "src/main/res/values/settings.xml";

    private final Store store;
    private final Router router;
    private final HttpServer http;
    private final CableServer cable;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StandInServer(int port, int cablePort, String seedPath) throws IOException {
        store = new Store(seedPath);
        router = new Router(store);
        router.open("GET", "/uploads/{name}", req -> {
            byte[] image = store.upload(req.params.get("name"));
            if (image == null)
                throw new Router.ApiError(404, "Arquivo não encontrado.");
            return new Router.Reply(200, image, "image/jpeg");
        });
        AccountRoutes.register(router, store);
        PeopleRoutes.register(router, store);
        EngagementRoutes.register(router, store);
        AgendaRoutes.register(router, store);
        LeadRoutes.register(router, store);
        EventInfoRoutes.register(router, store);
        ExhibitorRoutes.register(router, store);
        MeetingRoutes.register(router, store);
        FeedRoutes.register(router, store);

        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", router);
        http.setExecutor(executor);
        cable = new CableServer(store, cablePort);
        PeopleRoutes.chat(cable, store);
    }

    /** Starts on the port (0 = any free one), the socket on port + 1 (or any), with the default seed. */
    public static StandInServer start(int port) throws IOException {
        return start(port, port == 0 ? 0 : port + 1, SEED);
    }

    public static StandInServer start(int port, int cablePort, String seedPath) throws IOException {
        StandInServer server = new StandInServer(port, cablePort, seedPath);
        server.http.start();
        server.cable.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            cable.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The socket's port; known once it is listening (it binds in its own thread). */
    public int getCablePort() {
        for (int i = 0; i < 100 && cable.getPort() == 0; i++)
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        return cable.getPort();
    }

    public Store getStore() {
        return store;
    }

    public CableServer getCable() {
        return cable;
    }

    /** Arguments (all optional): seed path. Ports come from the settings. */
    public static void main(String[] args) throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8);
        int port = URI.create(setting(settings, "base_url")).getPort();
        int cablePort = URI.create(setting(settings, "chat_socket_url")).getPort();
        if (cablePort == port)
            cablePort = port + 1;
        StandInServer server = start(port, cablePort, args.length > 0 ? args[0] : SEED);
        System.out.println("Stand-in server: http://localhost:" + server.getPort() + "/ , socket ws://localhost:"
                + server.getCablePort() + "/cable/");
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find())
            throw new IllegalStateException("No setting " + name + " in " + SETTINGS);
        return m.group(1).trim();
    }
}
