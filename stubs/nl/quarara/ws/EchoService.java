/*
 * Stand-in for the remote web service that WebServiceClientTest and RestWebServiceClient.main call (no such service
 * can be had here): a loopback HTTP service answering each call with the XML it was sent.
 */
package nl.quarara.ws;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/** Start: main [port], or -Dws.port (default 8080); the service binds to the loopback address. */
public class EchoService {

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      byte[] body = exchange.getRequestBody().readAllBytes();
      exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
      exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ws.port", 8080);
    System.out.println("Echo web service on http://localhost:" + start(port).getAddress().getPort() + "/");
  }
}
