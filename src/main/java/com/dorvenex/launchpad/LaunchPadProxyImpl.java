package com.dorvenex.launchpad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queues XML requests and sends them from one background thread over a local socket. The built-in
 * default listener hands replies back to blocking calls.
 */
public class LaunchPadProxyImpl implements ILaunchPadProxy {

  /**
   * argCount is the minimum number of name/value strings for each action.
   */
  static public enum ActionType {
    LAUNCH(6, "launch"),
    SET_SECURITY(4, "setSecurity"),
    SET_SECURITY_BY_TYPE(4, "setSecurityByType"),
    EXECUTE(6, "execute"),
    CHECK_LOGIN(0, "checkLogin"),
    SET_SECURITY_BY_GROUP(4, "setSecurityByGroup");

    private final String actionString;
    private final int argCount;

    ActionType(int minArgCount, String actionString) {
      this.argCount = minArgCount;
      this.actionString = actionString;
    }

    /**
     * True when count reaches the minimum. For example, LAUNCH needs 6, so a count of 4 gives
     * false.
     */
    public boolean checkArgCount(int count) {
      if (this.argCount <= count) {
        return true;
      } else {
        return false;
      }
    }
    
    /**
     * This text is what goes into the action type attribute of the request XML.
     */
    public String toString() {
      return actionString;
    }  
  }
  
  static public final String HOST_NAME = "localhost";
  static public final int PORT_NUM = 11150;
  /**
   * Idle poll timeout. Each empty poll writes zero bytes while connected, and that write is how a
   * dropped connection is noticed.
   */
  static public final int QUEUE_TIMEOUT_MS = 1000;
  /**
   * The first connect attempt runs at once, then repeats every RECONNECT_DELAY ms until one
   * succeeds.
   */
  static public final int INITIAL_CONNECT_DELAY = 0;
  static public final int RECONNECT_DELAY = 5000;

  /**
   * Becomes true once both id and serial are non-zero. Until then, request methods return
   * SETID_NOT_CALLED.
   */
  private boolean m_initialized = false;

  private int m_uuid = 0;
  private int m_serial = 0;
  
  private final BlockingQueue<Request> m_queue;

  private final SendThread m_sendThread;

  /**
   * Cookies start at 10 and grow by one, so they stay apart from STATUS_COOKIE and from the 0-7
   * result codes the same methods may return.
   */
  private int m_count = 10;
  static public final int STATUS_COOKIE = 0;

  private final LaunchPadProxyDefListener m_listener;

  /**
   * One queued message. m_needResponse makes the send thread read a four-byte reply after writing.
   */
  public class Request {
    public int m_cookie;
    public String m_reqStr;
    public boolean m_needResponse;
    Request(int cookie, String reqStr, boolean needResponse) {
      this.m_cookie = cookie;
      this.m_reqStr = reqStr;
      this.m_needResponse = needResponse;
    }
  }

  /**
   * Mutable holder that a blocked caller waits on and the default listener fills in.
   */
  public class ReturnVal {
    public int m_value;
  
    public ReturnVal(int v) {
      m_value = v;
    }
  }
  
  /**
   * Only this thread writes requests. ConnectTask, on the timer thread, installs new socket
   * streams.
   */
  public class SendThread extends Thread {

    private Socket m_socket = null;
    private BufferedInputStream m_inStream = null;
    private BufferedOutputStream m_outStream = null;

    private Vector<ILaunchPadProxyListener> m_listeners;
    private volatile boolean m_stopRequested = false;
    private boolean m_connected = false;
    private String m_hostname;
    private Timer m_timer;
    
    private synchronized boolean isConnected() {
      return m_connected;
    }

    private synchronized void setConnected(boolean connected) {
      m_connected = connected;
    }

    /**
     * Retries the connection on the timer. It cancels itself after the first success so the
     * periodic schedule stops.
     */
    class ConnectTask extends TimerTask {
      public void run() {
        Socket socket;
        BufferedOutputStream outStream;
        BufferedInputStream inStream;
        try {
          socket = new Socket(m_hostname, PORT_NUM);
          outStream = new BufferedOutputStream(socket.getOutputStream());
          inStream = new BufferedInputStream(socket.getInputStream());
          // The streams are assigned under the SendThread lock before the connected flag is set.
          synchronized (SendThread.this) {
            m_socket = socket;
            m_outStream = outStream;
            m_inStream = inStream;
          }
          // Set only after the stream fields exist, so run never writes before a connection is in
          // place, and before listeners hear CONNECTED.
          SendThread.this.setConnected(true);
          SendThread.this.notify(STATUS_COOKIE, ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTED);
          cancel();
        } catch (Exception ex) {
          // Every failed attempt reports CONNECTING to all listeners again.
          SendThread.this.notify(STATUS_COOKIE, ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTING);
        }
      }
    }

    public synchronized void addProxyListener(ILaunchPadProxyListener listener) {
      // A new listener first gets the current state under STATUS_COOKIE, then is added. The
      // SendThread lock keeps the listener list from changing while notify walks it.
      listener.notifyStatus(STATUS_COOKIE, isConnected() ?
          ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTED :
          ILaunchPadProxy.LAUNCHPAD_PROXY_SERVICE_CONNECTING);
      m_listeners.add(listener);
    }

    public synchronized void removeProxyListener(ILaunchPadProxyListener listener) {
      m_listeners.remove(listener);
    }

    /**
     * Synchronized, so notifications never interleave. A listener that throws a RuntimeException
     * is removed for good.
     */
    private synchronized void notify(int cookie, int retValue) {
      ILaunchPadProxyListener l;
      // A copy is walked, so a listener may add or remove listeners from inside notifyStatus.
      Iterator<ILaunchPadProxyListener> i =
          new Vector<ILaunchPadProxyListener>(m_listeners).iterator();
      while (i.hasNext()) {
        l = i.next();
        try { 
          l.notifyStatus(cookie, retValue);
        } catch (RuntimeException ex) { 
          System.err.println("Unexpected exception in listener");
          ex.printStackTrace();     // Runtime exception shouldn't happen
          m_listeners.remove(l);
        }
      }
    }

    /**
     * Building the thread already schedules the first connect attempt, before start is called.
     */
    public SendThread(String hostname) {
      m_hostname = hostname;
      m_listeners = new Vector<ILaunchPadProxyListener>();
      m_timer = new Timer();
      m_timer.schedule(new ConnectTask(), INITIAL_CONNECT_DELAY, RECONNECT_DELAY);
    }

    private void closeConnection() {
      try {
        if (m_outStream != null) {
          m_outStream.close();
        }
        else  if (m_inStream != null) {
          m_inStream.close();
        } else if (m_socket != null) {
          m_socket.close();
        };
      } catch (IOException e) {
        System.err.println(e);
      }
    }

    /**
     * Each pass polls up to QUEUE_TIMEOUT_MS. An idle pass probes the socket; otherwise the polled
     * request is framed and sent. A SocketException closes the connection, notifies, and schedules
     * reconnects.
     */
    public void run() {
      System.out.println("SendThread is running");
      try {
        while (!m_stopRequested) {
           Request req = m_queue.poll(QUEUE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
           if (req == null) {
             if (isConnected()) {
               try {
                 // Five zero bytes, then a 100 ms pause. Once the peer has gone, this write throws
                 // SocketException, which drives the reconnect below.
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.flush();
                 Thread.sleep(100);
               }
               catch (SocketException ex) {
                 closeConnection();
                 setConnected(false);
                 notify(STATUS_COOKIE, ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE);
                 // A fresh ConnectTask is needed because the earlier one cancelled itself. The
                 // first retry comes after 5000 ms.
                 m_timer.schedule(new ConnectTask(), RECONNECT_DELAY, RECONNECT_DELAY);
               }
             }
             continue;
           } else {
             if (isConnected()) {
               // Frame layout: five zero bytes, a 100 ms pause, a 4-byte big-endian length, one
               // needResponse flag byte, then the UTF-8 body. A 300-byte body gives length bytes
               // 00 00 01 2C.
               String xmlStr = req.m_reqStr;
               System.out.println("sending : "+xmlStr);
               try {
                 // The length counts UTF-8 bytes, not chars, so non-ASCII text yields a larger
                 // len.
                 byte[] utf8Bytes = xmlStr.getBytes("UTF8");
                 int len = utf8Bytes.length;
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.write(0);
                 m_outStream.flush();
                 Thread.sleep(100);
                 m_outStream.write((len >> 24) & 0xff);
                 m_outStream.write((len >> 16) & 0xff);
                 m_outStream.write((len >> 8) & 0xff);
                 m_outStream.write(len & 0xff);
                 m_outStream.write(req.m_needResponse ? 1 : 0);
                 m_outStream.write(utf8Bytes);
                 m_outStream.flush();
                 if (req.m_needResponse) {
                   // All four reply bytes are read and combined big-endian into the value passed
                   // to listeners under this request's cookie. A close before then is handled as
                   // a lost connection.
                   notify(req.m_cookie, new DataInputStream(m_inStream).readInt());
                 } else {
                   // A request that needs no response reports 0 under its cookie once written.
                   notify(req.m_cookie, ILaunchPadProxy.LAUNCHPAD_PROXY_SUCCESSFUL);
                 }
               } catch (SocketException | EOFException ex) {
                 closeConnection();
                 // The failing request's own cookie gets SERVICE_NOT_AVAILABLE, which also wakes a
                 // blocked checkUserLogin.
                 notify(req.m_cookie, ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE);
                 setConnected(false);
                 m_timer.schedule(new ConnectTask(), RECONNECT_DELAY, RECONNECT_DELAY);
               }
               System.out.println("sent: "+xmlStr);
             } else {
               // Requests taken while disconnected are not kept or retried; they are only reported
               // as SERVICE_NOT_AVAILABLE.
               notify(req.m_cookie, ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE);
             }
           }
        }
      } catch (IOException ex) {
        System.err.println(ex);
      } catch (InterruptedException  ex) {
        // Interrupted
      } finally {
        // Cancelling the timer stops pending reconnects however the loop ended.
        m_timer.cancel();
        closeConnection();
      }
    }
    
    /**
     * The flag is checked only between polls, so the loop ends within about QUEUE_TIMEOUT_MS plus
     * any send in progress.
     */
    public void requestStop() {
      m_stopRequested = true;
    }
    
  }

  /**
   * The queue must exist before the thread starts. The default listener, added last, at once
   * receives the current state.
   */
  public LaunchPadProxyImpl() {
    m_queue = new LinkedBlockingQueue<Request>();
    m_sendThread = new SendThread(HOST_NAME);
    m_sendThread.start();
    m_listener = new LaunchPadProxyDefListener();
    addProxyListener(m_listener);
  }

  protected void finalize() throws Throwable {
    System.out.println("finalize");
    try {
      // An interrupt makes a waiting poll throw InterruptedException, which ends the run loop.
      m_sendThread.interrupt();
    } finally {
      super.finalize(); 
    }
  }

  /**
   * Returns the next request cookie.
   */
  private synchronized int getCookie() {
    // Synchronized so concurrent callers never share a cookie.
    return m_count++;
  }

  /**
   * Sets the id; the proxy is initialized once both id and serial are non-zero.
   * @param id the Id
   */
  public void setId(int id) {
    // Either call order works, since the flag is recomputed from both values on every set.
    m_uuid = id;
    m_initialized = (id != 0) && (m_serial != 0);
  }
  
  /**
   * Sets the serial number; the proxy is initialized once both id and serial are non-zero.
   * @param id the serial number
   */
  public void setSerialNumber(int id) {
    m_serial = id;
    m_initialized = (id != 0) && (m_uuid != 0);
  }
  /**
   * Checks to see if user is currently logged onto BLOOMBERG network
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE</CODE> - BLOOMBERG ASYPSERVICE is not running<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_LOGIN_INVALID</CODE> - user is not logged in or no entitlements<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_SUCCESSFUL</CODE> - user is connected
   */
  public int checkUserLogin() {
    // The only blocking request: it waits for the four-byte reply and returns it as the result.
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    String xmlStr = buildXML(ActionType.CHECK_LOGIN, new String[0]);
    return sendXML(xmlStr, true);
  }

  /**
   * Initiates the request for a template to be launched
   * @param templateType
   * type of template to be launched
   * @param templateName
   * name of template to be launched (only period for screens), could be null (or "") if none
   * @param security
   * security for which to launch the template, could be null (or "") if none
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - invalid arguments<BR>
   * <CODE>cookie</CODE> - cookie of launch request
   */
  public int launch(int templateType, String templateName, String security) {
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    String[] args;
    int argIdx;
    // Args are name/value pairs: typeid first, then optional name and security pairs. All three
    // present gives 6 strings. An empty string is not null, so it is still sent.
    int argCount = 2;
    argIdx = argCount;
    
    if (templateName != null) {
      argCount+=2;
    }
    if (security != null) {
      argCount+=2;
    }
    args = new String[argCount];
    args[0] = "typeid";
    args[1] = Integer.toString(templateType);
    if (templateName != null) {
      args[argIdx++] = "name";
      args[argIdx++] = templateName;
    }
    if (security != null) {
      args[argIdx++] = "security";
      args[argIdx++] = security;
    }
    String xmlStr = buildXML(ActionType.LAUNCH, args);
    return sendXML(xmlStr, false);
  }

  /**
   * Initiates the request for a template to be launched
   * @param templateType
   * type of template to be launched
   * @param templateName
   * name of template to be launched (only period for screens), could be null (or "") if none
   * @param securities
   * array of security for which to launch the template, could be null if none
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>cookie</CODE> - cookie of launch request
   */
  public int launch(int templateType, String templateName, String[] securities) {
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    String[] args;
    int argIdx;
    int argCount = 2;
    argIdx = argCount;
    
    if (templateName != null) {
      argCount+=2;
    }
    if (securities != null) {
      // Each security adds one pair. For example, name plus 3 securities gives 2+2+6 = 10 strings.
      argCount+=2*securities.length;
    }
    args = new String[argCount];
    args[0] = "typeid";
    args[1] = Integer.toString(templateType);
    if (templateName != null) {
      args[argIdx++] = "name";
      args[argIdx++] = templateName;
    }
    if (securities != null) {
      for (int i = 0; i <securities.length;i++) {
        // argIdx already sits past the name pair when one is present, so the security pairs follow
        // it.
        args[argIdx+(i*2)] = "security";
        args[argIdx+(i*2+1)] = securities[i];
      }
    }
    String xmlStr = buildXML(ActionType.LAUNCH, args);
    return sendXML(xmlStr, false);
  }


  /**
   * Initiates the request to set the security on a panel
   * @param panelName
   * name of panel to move
   * @param security
   * security to set on the panel
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   * <CODE>cookie</CODE> - cookie of set security request
   */
  public int setSecurity(String panelName, String security) {
    // Null checks run before the init check here, so null arguments get ARGUMENT_INVALID even
    // before setId.
    if ((panelName == null) || (security == null)){
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID;
    }
    String[] securities = new String[1];
    securities[0] = security;
    return setSecurities(panelName, securities);
  }
  
  /**
   * Initiates the request to set multiple securities on panels by name.
   * @param panelName
   * name of panel to update
   * @param securities
   * array of securities to set on the panels
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   * <CODE>cookie</CODE> - cookie of set security request
   */
  public int setSecurities(String panelName, String[] securities) {
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    // An empty array is rejected as well as null. Individual elements are not checked.
    if ((panelName == null) || (securities == null) 
        || (securities.length == 0)){
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID;
    }
    
    // Layout is the name pair, then one security pair per entry. Two securities give 2+4 = 6
    // strings.
    String[] args = new String[2+securities.length*2];
    args[0] = "name";
    args[1] = panelName;
    for (int i = 0; i < securities.length; i++) {
      args[2+i*2] = "security";
      args[3+i*2] = securities[i];
    }
    
    String xmlStr = buildXML(ActionType.SET_SECURITY, args);
    return sendXML(xmlStr, false);
  }
  
  /**
   * Initiates the request to set the security on a panel by panel type
   * @param type
   * panel type 
   * @param security
   * security to set
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   * <CODE>cookie</CODE> - cookie of set security request
   */
  public int setSecurityByType(int type, String security) {
    // Null is rejected here, before setSecuritiesByType checks initialization.
    if (security == null){
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID;
    }
    String[] securities = new String[1];
    securities[0] = security;
    return setSecuritiesByType(type, securities);
  }
  
  /**
   * Initiates the request to set multiple securities on panels by type.
   * @param type
   * panel type 
   * @param securities
   * array of securities to set on the panels
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   * <CODE>cookie</CODE> - cookie of set security request
   */
  public int setSecuritiesByType(int type, String[] securities) {
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    if ((securities == null) ||  (securities.length == 0)) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID;
    }
    
    String[] args = new String[2+securities.length*2];
    args[0] = "typeid";
    args[1] = Integer.toString(type);
    for (int i = 0; i < securities.length; i++) {
      args[2+i*2] = "security";
      args[3+i*2] = securities[i];
    }
    
    String xmlStr = buildXML(ActionType.SET_SECURITY_BY_TYPE, args);
    return sendXML(xmlStr, false);
  }

  /**
   * Initiates the request to set the security on a panel by group ID
   * @param groupId
   * group ID of the group to set
   * @param security
   * security to set
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   * <CODE>cookie</CODE> - cookie of set security request
   */
  public int setSecurityByGroup(int groupId, String security) {
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    // Group ids must be positive; 0 and negative values are rejected.
    if ((groupId <= 0) ||  (security == null)) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID;
    }
    
    String[] args = new String[4];
    
    args[0] = "groupid";
    args[1] = Integer.toString(groupId);
    args[2] = "security";
    args[3] = security;
    
    String xmlStr = buildXML(ActionType.SET_SECURITY_BY_GROUP, args);
    return sendXML(xmlStr, false);
  }

  /**
   * Initiates the request to launch a template for a security
   * @param panelId
   * ID of panel to move or -1 for active panel
   * @param security
   * security to set on the panel
   * @param command
   * command to execute on the security
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   * <CODE>cookie</CODE> - cookie of execute request
   */
  public int execute(int panelId, String security, String command) {
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    // Command is required and must be non-empty. Security is optional.
    if ((command == null) ||
        (command.length() == 0)) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID;
    }
    
    String[] args;
    int argIdx;
    // The panel and command pairs fill slots 0-3; an optional security pair follows at 4.
    int argCount = 4;
    argIdx = argCount;
    
    if (security != null){
      argCount+=2;
    }
    
    args = new String[argCount];
    args[0] = "panel";
    args[1] = Integer.toString(panelId);
    args[2] = "command";
    args[3] = command;
    if (security != null) {
      args[argIdx++] = "security";
      args[argIdx++] = security;
    }
    
    String xmlStr = buildXML(ActionType.EXECUTE, args);
    return sendXML(xmlStr, false);
  }

  /**
   * Initiates the request to launch a template for a security
   * @param panelId
   * ID of panel to move or -1 for active panel
   * @param security1
   * first security
   * @param security2
   * second security
   * @param command
   * command to execute on the securities
   * @return
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   * <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   * <CODE>cookie</CODE> - cookie of execute request
   */
  public int execute(int panelId, String security1,String security2, String command) {
    if (m_initialized == false) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED;
    }
    if ((command == null) ||
        (command.length() == 0)) {
      return ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID;
    }
    
    String[] args;
    int argIdx;
    int argCount = 4;
    argIdx = argCount;
    
    // Each non-null security adds a pair, in order. With security1 null, security2 takes slots
    // 4-5.
    if (security1 != null){
      argCount+=2;
    }
    if (security2 != null){
      argCount+=2;
    }
    
    args = new String[argCount];
    args[0] = "panel";
    args[1] = Integer.toString(panelId);
    args[2] = "command";
    args[3] = command;
    if (security1 != null) {
      args[argIdx++] = "security";
      args[argIdx++] = security1;
    }
    if (security2 != null) {
      args[argIdx++] = "security";
      args[argIdx++] = security2;
    }
    
    String xmlStr = buildXML(ActionType.EXECUTE, args);
    return sendXML(xmlStr, false);
  }

  /**
   * A non-blocking call returns the cookie at once. A blocking call registers its ReturnVal and
   * takes its lock before queuing, so no reply can arrive before the caller waits.
   */
  private int sendXML(String xmlStr, boolean isBlockingCall) {
    assert(xmlStr != null);
    int cookie = getCookie();
    ReturnVal retVal = new ReturnVal(ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE);
    if (isBlockingCall) {
      m_listener.addNotifyObject(cookie,retVal);
    }
    if(isBlockingCall) {
      System.out.println("Waiting for response..");
      synchronized (retVal) {
        m_queue.offer(new Request(cookie, xmlStr, isBlockingCall));
        try {
          // Returns the value the default listener stored. If the wait throws, the initial
          // SERVICE_NOT_AVAILABLE is returned.
          retVal.wait();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      System.out.println("Received response "+retVal.m_value);
      return retVal.m_value;
    } else {
      m_queue.offer(new Request(cookie, xmlStr, isBlockingCall));
      return cookie;
    }
  }

  /**
   * Args are read two at a time up to length-1, so an odd trailing entry is skipped; 4 args give
   * two arg elements. Ids and the action name go in unescaped.
   */
  private String buildXML(ActionType action, String[] args) {
    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    sb.append("<root><uuid>"+m_uuid+"</uuid>");
    sb.append("<serial>"+m_serial+"</serial>");
    sb.append("<action type='"+action+"'/>");
    sb.append("<args>");
    for (int i = 0; i < args.length-1; i+=2) {
      // Both parts are escaped because they sit in a quoted attribute and in element text. A null
      // escapes to null, which concatenation writes as the text null.
      sb.append("<arg name='"+escapeXml(args[i])+"'>"+escapeXml(args[i+1])+"</arg>");
    }
    sb.append("</args></root>");
    return sb.toString();
  }

  /**
   * Escapes XML special characters; null is passed through unchanged.
   */
  private static String escapeXml(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        // Each char is mapped on its own, so text already escaped is escaped again: "&amp;"
        // becomes "&amp;amp;".
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '\'': sb.append("&apos;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Add proxy listener.
   *
   * @param listener the Listener to add
   */
  public void addProxyListener(ILaunchPadProxyListener listener){
    if(m_sendThread != null) {
      // Delegates to the send thread, which first reports the current connection state to the new
      // listener.
      m_sendThread.addProxyListener(listener);
    }
  }

  /**
   * Removes proxy listener.
   *
   * @param listener the Listener to remove
   */
  public void removeProxyListener(ILaunchPadProxyListener listener){
    if(m_sendThread != null){
      m_sendThread.removeProxyListener(listener);
    }
  }
  
  /**
   * Stop the Proxy.
   */
  public void stop() {
    // Waits for run to finish its current poll and close the connection. Exceptions, including an
    // interrupt during join, are ignored.
    try {
      m_sendThread.requestStop();
      m_sendThread.join();
    } catch (Exception ex) {};
  }
  
  /**
   * Checks if Proxy connectrd to Launchpad process.
   * @return
   * <CODE>true</CODE> - Proxy is connected to Launchpad process<BR>
   * <CODE>false</CODE> - Proxy is <b>NOT</b> connected to Launchpad process
   */
  public boolean isConnected() {
    if(m_sendThread != null) {
      return m_sendThread.isConnected();
    }
    return false;
  }
}
