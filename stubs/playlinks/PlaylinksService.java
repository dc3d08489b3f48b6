/*
 * Stand-in for the playlinks service, which can't be had here: a small HTTP server on this
 * machine's loopback address. A POST reads slno from its JSON body and answers
 * {"clients": [...]} with the record that the data holds under that slno, or null when it holds
 * none; an image named in a record becomes a link to this server, which serves that file from
 * stubs/ on a GET.
 */
package playlinks;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PlaylinksService {

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final HttpServer server;

    /** Starts serving data: a JSON object that maps each slno to its list of clients. */
    public PlaylinksService(String data) throws IOException {
        this.data = mapper.readTree(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL that the app's RestAPI goes under. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/admin/service/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonNode clients = data.get(mapper.readTree(exchange.getRequestBody()).path("slno").asText());
            if (clients != null) {
                clients = clients.deepCopy();
                for (JsonNode client : clients) {
                    if (client.hasNonNull("image")) {
                        ((ObjectNode) client).put("image", url() + client.get("image").asText());
                    }
                }
            }
            body = mapper.writeValueAsBytes(mapper.createObjectNode().set("clients", clients));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            File file = new File("stubs", new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
