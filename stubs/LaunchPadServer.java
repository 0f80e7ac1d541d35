/*
 * Stand-in for the Launchpad process, the host program that the proxy talks to and that these
 * machines lack. It is not that program: it only reads the proxy's frames on localhost port 11150,
 * prints each request's XML, and answers checkLogin against the UUID and serial it was started
 * with.
 *
 * Run with the JDK's single-file launch: java stubs/LaunchPadServer.java UUID SERIAL
 */

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public class LaunchPadServer {

  static final int PORT_NUM = 11150;

  private final String m_uuid;
  private final String m_serial;

  LaunchPadServer(String uuid, String serial) {
    m_uuid = uuid;
    m_serial = serial;
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("usage: java stubs/LaunchPadServer.java UUID SERIAL");
      System.exit(2);
    }
    LaunchPadServer server = new LaunchPadServer(args[0], args[1]);
    try (ServerSocket listener = new ServerSocket(PORT_NUM, 50, InetAddress.getLoopbackAddress())) {
      System.out.println("listening on localhost:" + PORT_NUM);
      while (true) {
        Socket socket = listener.accept();
        new Thread(() -> server.serve(socket)).start();
      }
    }
  }

  /**
   * Reads frames until the proxy closes the connection. Each frame starts with five zero bytes; a
   * keep-alive is only those five, a request goes on with a 4-byte length, a flag and the XML.
   */
  void serve(Socket socket) {
    try (socket) {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      in.readFully(new byte[5]);
      while (true) {
        int len = in.readInt();
        if (len == 0) {
          // Those four zeros began the next frame's five: take the fifth and read on.
          in.readFully(new byte[1]);
          continue;
        }
        boolean needResponse = in.readByte() == 1;
        byte[] body = new byte[len];
        in.readFully(body);
        String xml = new String(body, StandardCharsets.UTF_8);
        System.out.println(xml);
        if (needResponse) {
          out.writeInt(checkLogin(body));
          out.flush();
        }
        in.readFully(new byte[5]);
      }
    } catch (EOFException ex) {
      // The proxy closed the connection.
    } catch (IOException ex) {
      System.err.println(ex);
    }
  }

  /**
   * 0 when the request's uuid and serial are the pair this process was started with, else 1.
   */
  int checkLogin(byte[] body) {
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(body));
      String uuid = doc.getElementsByTagName("uuid").item(0).getTextContent();
      String serial = doc.getElementsByTagName("serial").item(0).getTextContent();
      return (m_uuid.equals(uuid) && m_serial.equals(serial)) ? 0 : 1;
    } catch (Exception ex) {
      System.err.println(ex);
      return 1;
    }
  }
}
