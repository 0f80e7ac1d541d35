/*
 * Integration tests that start LaunchPadServer as a child JVM with UUID 1234 and serial 5678, then
 * drive a proxy from LaunchPadProxyFactory against it. A reader thread copies every line the child
 * prints into m_serverLines, and one listener added in startProxy records each notification
 * together with the proxy's isConnected() at that moment in m_heard. Tests check three things: the
 * codes the proxy returns, the cookies and values the listener hears (through awaitHeard), and the
 * request XML the child printed (through assertRequest). connect() needs the server up before the
 * proxy is created. tearDown stops the proxy first and then the child.
 */
package com.dorvenex.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the proxy from LaunchPadProxyFactory against the stand-in Launchpad process, started as
 * the README starts it, and reads back what the stand-in prints.
 */
public class LaunchPadProxyTest {

  /**
   * Bounds every poll, join and awaitHeard deadline; awaitHeard turns it into 15 * 1000L = 15000
   * ms.
   */
  private static final int WAIT_SECONDS = 15;

  /**
   * Null whenever no child is running; stopServer resets it, so a test can stop and start the
   * child again.
   */
  private Process m_server;
  /**
   * The first line is the listening banner, consumed by startServer; each later line is one
   * printed request, read in order by assertRequest.
   */
  private final BlockingQueue<String> m_serverLines = new LinkedBlockingQueue<String>();
  private ILaunchPadProxy m_proxy;
  /** Each notification as {cookie, value, 1 when isConnected() was true at that moment}. */
  private final BlockingQueue<int[]> m_heard = new LinkedBlockingQueue<int[]>();
  /**
   * Every notification awaitHeard has taken, as "cookie=value", including ones it skipped; it is
   * kept only to explain a failure.
   */
  private final List<String> m_heardLog = new ArrayList<String>();

  /**
   * Runs after every test, even a failed one; m_proxy can be null if startServer failed before
   * startProxy ran.
   */
  @After
  public void tearDown() throws Exception {
    if (m_proxy != null) {
      m_proxy.stop();
    }
    stopServer();
  }

  private void startServer() throws Exception {
    // Uses the JVM running the tests, whose java launcher runs the single source file directly;
    // 1234 and 5678 are the pair its checkLogin accepts.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Merging stderr means exceptions the child prints also arrive in m_serverLines, between the
    // request lines.
    m_server = new ProcessBuilder(java, "stubs/LaunchPadServer.java", "1234", "5678")
        .redirectErrorStream(true).start();
    final BufferedReader reader =
        new BufferedReader(new InputStreamReader(m_server.getInputStream(), "UTF-8"));
    // Draining the child's output keeps a full pipe buffer from blocking it; the loop ends when
    // readLine returns null or the stream fails after destroy().
    Thread readThread = new Thread() {
      public void run() {
        try {
          String line;
          while ((line = reader.readLine()) != null) {
            m_serverLines.add(line);
          }
        } catch (IOException ex) {
          // The stand-in has ended.
        }
      }
    };
    // Daemon, so a child that never closes its output cannot keep the test JVM from exiting.
    readThread.setDaemon(true);
    readThread.start();
    // The child binds port 11150 before printing the banner, so once the banner arrives the proxy
    // can connect.
    String line = m_serverLines.poll(WAIT_SECONDS, TimeUnit.SECONDS);
    assertEquals("listening on localhost:11150", line);
  }

  private void stopServer() throws Exception {
    if (m_server != null) {
      // Waiting for exit means the child's listening port is closed before a later startServer
      // binds it again.
      m_server.destroy();
      m_server.waitFor();
      m_server = null;
    }
  }

  private void startProxy() {
    m_proxy = LaunchPadProxyFactory.GetProxy();
    m_proxy.addProxyListener(new ILaunchPadProxyListener() {
      public void notifyStatus(int cookie, int retVal) {
        // m_proxy is assigned before addProxyListener runs, so it is non-null here; isConnected()
        // is sampled at delivery time.
        m_heard.add(new int[] {cookie, retVal, m_proxy.isConnected() ? 1 : 0});
      }
    });
  }

  private void connect() throws Exception {
    startServer();
    startProxy();
    assertTrue(awaitHeard(LaunchPadProxyImpl.STATUS_COOKIE,
        ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTED));
  }

  /**
   * Same pair as the child's arguments, so the child's checkLogin answers 0 for requests after
   * this.
   */
  private void connectLoggedIn() throws Exception {
    connect();
    m_proxy.setId(1234);
    m_proxy.setSerialNumber(5678);
  }

  /**
   * Waits until the listener hears value under cookie; returns whether isConnected() was true then.
   */
  private boolean awaitHeard(int cookie, int value) throws InterruptedException {
    // Polls in 100 ms slices so the wall-clock deadline is rechecked; non-matching notifications
    // are consumed and not requeued, so a later awaitHeard cannot see them.
    long end = System.currentTimeMillis() + WAIT_SECONDS * 1000L;
    while (System.currentTimeMillis() < end) {
      int[] n = m_heard.poll(100, TimeUnit.MILLISECONDS);
      if (n != null) {
        m_heardLog.add(n[0] + "=" + n[1]);
        if (n[0] == cookie && n[1] == value) {
          // n[2] is the isConnected() snapshot taken by the listener.
          return n[2] == 1;
        }
      }
    }
    // fail throws AssertionError, so the return after it only satisfies the compiler.
    fail("never heard " + value + " under cookie " + cookie + "; heard " + m_heardLog);
    return false;
  }

  /**
   * Checks the next request the stand-in printed, from its action on.
   */
  private void assertRequest(String action, String args) throws InterruptedException {
    // Compares from "<action" on, so whatever precedes the action element is ignored; e.g.
    // ("checkLogin", "") expects "<action type='checkLogin'/><args></args></root>". A line without
    // "<action" makes substring(-1) throw.
    String line = m_serverLines.poll(WAIT_SECONDS, TimeUnit.SECONDS);
    assertTrue("no request printed", line != null);
    assertEquals("<action type='" + action + "'/><args>" + args + "</args></root>",
        line.substring(line.indexOf("<action")));
  }

  /** Sends one request and checks its cookie, what the listener hears and what the stand-in got. */
  private int assertSent(int cookie, String action, String args) throws InterruptedException {
    // Request cookies must be 10 or more, so any return below 10 fails here with its value in the
    // message.
    assertTrue("cookie " + cookie, cookie >= 10);
    // Waits for success under that cookie before reading the printed request.
    awaitHeard(cookie, ILaunchPadProxy.LAUNCHPAD_PROXY_SUCCESSFUL);
    assertRequest(action, args);
    return cookie;
  }

  @Test
  public void connectedStateIsReportedUnderStatusCookie() throws Exception {
    connect();
    assertTrue(m_proxy.isConnected());
  }

  @Test
  public void droppedProcessReportsNotAvailableThenReconnects() throws Exception {
    connect();
    stopServer();
    assertFalse(awaitHeard(0, ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE));
    startServer();
    assertTrue(awaitHeard(0, ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTED));
  }

  @Test
  public void requestsReturnSetIdNotCalledUntilIdAndSerialAreNonZero() throws Exception {
    connect();
    String[] two = {"IBM US Equity", "MSFT US Equity"};
    // The initializer evaluates the calls left to right, each before id or serial is set.
    int[] before = {
      m_proxy.checkUserLogin(),
      m_proxy.launch(1327, "5M Intraday", "BA US Equity"),
      m_proxy.launch(1327, "5M Intraday", two),
      m_proxy.setSecurities("5M Intraday", two),
      m_proxy.setSecuritiesByType(1402, two),
      m_proxy.setSecurityByGroup(1, "MSFT US Equity"),
      m_proxy.execute(2, "IBM US Equity", "DES"),
      m_proxy.execute(2, "IBM US Equity", "MSFT US Equity", "HS"),
    };
    for (int ret : before) {
      assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED, ret);
    }
    // A zero id still counts as unset, even with the serial given.
    m_proxy.setSerialNumber(5678);
    m_proxy.setId(0);
    assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED,
        m_proxy.setSecurity("5M Intraday", "PFE US Equity"));
    m_proxy.setId(1234);
    assertSent(m_proxy.setSecurityByType(1402, "CSCO US Equity"), "setSecurityByType",
        "<arg name='typeid'>1402</arg><arg name='security'>CSCO US Equity</arg>");
  }

  @Test
  public void checkUserLoginAnswersWhetherThePairIsLoggedIn() throws Exception {
    connectLoggedIn();
    assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_SUCCESSFUL, m_proxy.checkUserLogin());
    assertRequest("checkLogin", "");
    // A pair the child was not started with makes its checkLogin answer 1, expected here as
    // LOGIN_INVALID.
    m_proxy.setId(1);
    m_proxy.setSerialNumber(2);
    assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_LOGIN_INVALID, m_proxy.checkUserLogin());
  }

  /**
   * Without any listener, each of the 20 calls must come back NOT_AVAILABLE quickly enough to fit
   * in the 10 s timeout together.
   */
  @Test(timeout = 10000)
  public void checkUserLoginWithoutProcessReturnsNotAvailable() throws Exception {
    startProxy();
    assertFalse(awaitHeard(0, ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTING));
    m_proxy.setId(1);
    m_proxy.setSerialNumber(2);
    for (int i = 0; i < 20; i++) {
      assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE,
          m_proxy.checkUserLogin());
    }
  }

  /**
   * The test socket sends the four-byte reply in two pieces, 3 bytes and then 1 after 300 ms, so
   * checkLogin must wait for all four. The socket then closes without a second reply.
   */
  @Test(timeout = 20000)
  public void checkUserLoginReadsTheWholeReplyAndAClosedProcessAsNotAvailable() throws Exception {
    // A process of its own here, since the stand-in always answers in one piece.
    try (ServerSocket listener = new ServerSocket(LaunchPadProxyImpl.PORT_NUM, 50,
        InetAddress.getLoopbackAddress())) {
      startProxy();
      m_proxy.setId(1);
      m_proxy.setSerialNumber(2);
      // Blocks until the proxy connects to the port it uses.
      try (Socket socket = listener.accept()) {
        final InputStream in = socket.getInputStream();
        final OutputStream out = socket.getOutputStream();
        Thread process = new Thread() {
          public void run() {
            try {
              readRequest(in);
              // Three zero bytes now; write(int) below sends only the value's low byte, and
              // together they form the big-endian int.
              out.write(new byte[] {0, 0, 0});
              out.flush();
              Thread.sleep(300);
              out.write(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_LOGIN_INVALID);
              out.flush();
              // Reads the second request, then closes without answering, which the second
              // checkLogin must report as NOT_AVAILABLE.
              readRequest(in);
              socket.close();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        };
        process.start();
        assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_LOGIN_INVALID, m_proxy.checkUserLogin());
        assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE,
            m_proxy.checkUserLogin());
      }
    }
  }

  /** Reads up to the end of the next request's XML. */
  private static void readRequest(InputStream in) throws IOException {
    // Frame header bytes are swallowed along with the XML; only the ASCII end tag is searched, so
    // mapping each byte to a char is enough.
    StringBuilder read = new StringBuilder();
    while (read.indexOf("</root>") < 0) {
      int b = in.read();
      if (b < 0) {
        throw new IOException("closed before a whole request");
      }
      read.append((char) b);
    }
  }

  @Test
  public void launchSendsTemplateWithSecurities() throws Exception {
    connectLoggedIn();
    int single = assertSent(m_proxy.launch(1327, "5M Intraday", "BA US Equity"), "launch",
        "<arg name='typeid'>1327</arg><arg name='name'>5M Intraday</arg>"
        + "<arg name='security'>BA US Equity</arg>");
    int multiple = assertSent(
        m_proxy.launch(1327, "5M Intraday", new String[] {"IBM US Equity", "MSFT US Equity"}),
        "launch", "<arg name='typeid'>1327</arg><arg name='name'>5M Intraday</arg>"
        + "<arg name='security'>IBM US Equity</arg><arg name='security'>MSFT US Equity</arg>");
    // Cookies rise by one per request: if the single launch returned 10, the array launch returns
    // 11.
    assertEquals(single + 1, multiple);
  }

  @Test
  public void setSecurityByNameSendsNameAndSecurities() throws Exception {
    connectLoggedIn();
    assertSent(m_proxy.setSecurity("5M Intraday", "PFE US Equity"), "setSecurity",
        "<arg name='name'>5M Intraday</arg><arg name='security'>PFE US Equity</arg>");
    // The array form sends the same action as the single one, and "&" must arrive escaped as
    // &amp;.
    assertSent(m_proxy.setSecurities("5M Intraday", new String[] {"IBM US Equity", "A&B"}),
        "setSecurity", "<arg name='name'>5M Intraday</arg>"
        + "<arg name='security'>IBM US Equity</arg><arg name='security'>A&amp;B</arg>");
  }

  @Test
  public void setSecurityByTypeSendsTypeAndSecurities() throws Exception {
    connectLoggedIn();
    assertSent(m_proxy.setSecurityByType(1402, "CSCO US Equity"), "setSecurityByType",
        "<arg name='typeid'>1402</arg><arg name='security'>CSCO US Equity</arg>");
    assertSent(m_proxy.setSecuritiesByType(1402, new String[] {"IBM US Equity", "MSFT US Equity"}),
        "setSecurityByType", "<arg name='typeid'>1402</arg>"
        + "<arg name='security'>IBM US Equity</arg><arg name='security'>MSFT US Equity</arg>");
  }

  @Test
  public void setSecurityByGroupSendsGroupAndSecurity() throws Exception {
    connectLoggedIn();
    assertSent(m_proxy.setSecurityByGroup(1, "MSFT US Equity"), "setSecurityByGroup",
        "<arg name='groupid'>1</arg><arg name='security'>MSFT US Equity</arg>");
  }

  @Test
  public void executeSendsPanelCommandAndSecurities() throws Exception {
    connectLoggedIn();
    // Panel and command come before the securities in the XML, whatever the argument order.
    assertSent(m_proxy.execute(2, "IBM US Equity", "DES"), "execute",
        "<arg name='panel'>2</arg><arg name='command'>DES</arg>"
        + "<arg name='security'>IBM US Equity</arg>");
    assertSent(m_proxy.execute(2, "IBM US Equity", "MSFT US Equity", "HS"), "execute",
        "<arg name='panel'>2</arg><arg name='command'>HS</arg>"
        + "<arg name='security'>IBM US Equity</arg><arg name='security'>MSFT US Equity</arg>");
  }

  @Test
  public void invalidArgumentsReturnArgumentInvalid() throws Exception {
    // No child is started, so these codes come from argument checks alone: null, empty array or
    // empty command, and group id 0 or below.
    startProxy();
    m_proxy.setId(1234);
    m_proxy.setSerialNumber(5678);
    int[] rejected = {
      m_proxy.setSecurity(null, "PFE US Equity"),
      m_proxy.setSecurity("5M Intraday", null),
      m_proxy.setSecurities("5M Intraday", new String[0]),
      m_proxy.setSecurities(null, new String[] {"IBM US Equity"}),
      m_proxy.setSecurityByType(1402, null),
      m_proxy.setSecuritiesByType(1402, new String[0]),
      m_proxy.setSecurityByGroup(0, "MSFT US Equity"),
      m_proxy.setSecurityByGroup(-1, "MSFT US Equity"),
      m_proxy.setSecurityByGroup(1, null),
      m_proxy.execute(2, "IBM US Equity", ""),
      m_proxy.execute(2, "IBM US Equity", null),
      m_proxy.execute(2, "IBM US Equity", "MSFT US Equity", ""),
    };
    for (int ret : rejected) {
      assertEquals(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID, ret);
    }
  }

  @Test
  public void listenersHearEachCookieUntilRemoved() throws Exception {
    connectLoggedIn();
    MyMonitor monitor = new MyMonitor();
    monitor.start();
    m_proxy.addProxyListener(monitor.getListener());
    final BlockingQueue<Integer> removedHeard = new LinkedBlockingQueue<Integer>();
    // Sleeping 500 ms keeps it inside its delivery of the first cookie when the test removes it
    // below.
    ILaunchPadProxyListener removed = new ILaunchPadProxyListener() {
      public void notifyStatus(int cookie, int retVal) {
        removedHeard.add(cookie);
        try {
          // Still inside the notification when the test removes it below.
          Thread.sleep(500);
        } catch (InterruptedException ex) {
        }
      }
    };
    m_proxy.addProxyListener(removed);
    // One that removes itself on its first cookie, from inside the notification.
    m_proxy.addProxyListener(new ILaunchPadProxyListener() {
      public void notifyStatus(int cookie, int retVal) {
        if (cookie != LaunchPadProxyImpl.STATUS_COOKIE) {
          m_proxy.removeProxyListener(this);
        }
      }
    });
    int first = m_proxy.setSecurityByGroup(1, "MSFT US Equity");
    awaitHeard(first, 0);
    // A newly added listener is expected to hear a cookie-0 notification before any request
    // cookie.
    assertEquals(Integer.valueOf(0), removedHeard.poll(WAIT_SECONDS, TimeUnit.SECONDS));
    assertEquals(Integer.valueOf(first), removedHeard.poll(WAIT_SECONDS, TimeUnit.SECONDS));
    // Removal happens while that listener is still sleeping inside its delivery of the first
    // cookie.
    m_proxy.removeProxyListener(removed);
    awaitHeard(m_proxy.setSecurityByGroup(2, "MSFT US Equity"), 0);
    // Once a later cookie is heard, the one before has reached every listener.
    awaitHeard(m_proxy.setSecurityByGroup(3, "MSFT US Equity"), 0);
    // After removal it must have heard neither the second nor the third cookie.
    assertTrue(removedHeard.isEmpty());
    // The monitor ends after three notifications: the state and the first two cookies.
    monitor.join(WAIT_SECONDS * 1000L);
    assertFalse(monitor.isAlive());
  }

  @Test
  public void stopEndsSendThreadAndTimer() throws Exception {
    // Started before the snapshot, so the reader thread is not among the threads checked after
    // stop().
    startServer();
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    startProxy();
    awaitHeard(0, ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTED);
    m_proxy.stop();
    // Every thread that appeared after the snapshot, such as those the proxy started, must end
    // within 15 s of stop().
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (!before.contains(thread)) {
        thread.join(WAIT_SECONDS * 1000L);
        assertFalse(thread.getName(), thread.isAlive());
      }
    }
  }
}
