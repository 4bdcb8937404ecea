package dalvono;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import com.sun.net.httpserver.HttpServer;

/**
 * The test classes that run DalvoNo against the SLAC stand-in: it serves them from a free port,
 * from before their first test to after their last.
 */
abstract class WithSlacServer {
  private static HttpServer server;
  static String base;

  @BeforeAll
  static void startServer() throws Exception {
    server = Gui.slac();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }
}
