package com.dorvenex.launchpad;

/**
 * The <CODE>LaunchpadProxy</CODE> interface is the interface for LaunchpadProxy
 * used to communicate to the Launchpad server based on BLOOMBERG API
 */
public interface ILaunchPadProxy {

  /** Last operation returned success code */
  public static final int LAUNCHPAD_PROXY_SUCCESSFUL = 0;
  /** Last operation returned info user is not logged in */
  public static final int LAUNCHPAD_PROXY_ERROR_LOGIN_INVALID = 1;
  /** Last operation returned info Launchpad is not running */
  public static final int LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE = 2;
  /** Last operation returned info SetId hasn't been set */
  public static final int LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED = 3;
  /** Last operation not able to contact Launchpad Server */
  public static final int LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE = 4;
  /** Last operation not able received invalid arguments */
  public static final int LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID = 5;
  /** Proxy is connecting to Launchpad Process */
  public static final int LAUNCHPAD_PROXY_SERVICE_CONNECTING = 6;
  /** Proxy is connected to Launchpad Process */
  public static final int LAUNCHPAD_PROXY_SERVICE_CONNECTED = 7;

  /**
   * Set the LaunchPadProxy Id
   * 
   * @param id the Id
   */
  void setId(int id);

  /**
   * Set the LaunchPadProxy InstanceId
   * 
   * @param id the InstanceId
   */
  void setSerialNumber(int id);

  /**
   * Checks to see if user is currently logged onto BLOOMBERG network
   * 
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVICE_NOT_AVAILABLE</CODE> - BLOOMBERG ASYPSERVICE is not running<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_LOGIN_INVALID</CODE> - user is not logged in or no entitlements<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_SUCCESSFUL</CODE> - user is connected
   */
  int checkUserLogin();

  /**
   * Initiates the request for a template to be launched
   * 
   * @param templateType type of template to be launched
   * @param templateName name of template to be launched (only period for screens),
   * could be null (or "") if none
   * @param security security for which to launch the template, could be null (or
   * "") if none
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - invalid arguments<BR>
   *         <CODE>cookie</CODE> - cookie of launch request
   */
  int launch(int templateType, String templateName, String security);

  /**
   * Initiates the request for a template to be launched
   * 
   * @param templateType type of template to be launched
   * @param templateName name of template to be launched (only period for screens),
   * could be null (or "") if none
   * @param securities array of security for which to launch the template, could
   * be null if none
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>cookie</CODE> - cookie of launch request
   */
  int launch(int templateType, String templateName, String[] securities);

  /**
   * Initiates the request to launch a template for a security
   * 
   * @param panelId ID of panel to move or -1 for active panel
   * @param security security to set on the panel
   * @param command command to execute on the security
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   *         <CODE>cookie</CODE> - cookie of execute request
   */
  int execute(int panelId, String security, String command);

  /**
   * Initiates the request to launch a template for a security
   * 
   * @param panelId ID of panel to move or -1 for active panel
   * @param security1 first security
   * @param security2 second security
   * @param command command to execute on the securities
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   *         <CODE>cookie</CODE> - cookie of execute request
   */
  int execute(int panelId, String security1, String security2, String command);

  /**
   * Initiates the request to set the security on a panel
   * 
   * @param panelName name of panel to move
   * @param security security to set on the panel
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   *         <CODE>cookie</CODE> - cookie of set security request
   */
  int setSecurity(String panelName, String security);

  /**
   * Initiates the request to set multiple securities on panels by name.
   * 
   * @param panelName name of panel to update
   * @param securities array of securities to set on the panels
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   *         <CODE>cookie</CODE> - cookie of set security request
   */
  int setSecurities(String panelName, String[] securities);

  /**
   * Initiates the request to set the security on a panel by panel type
   * 
   * @param panelType panel type
   * @param security security to set
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   *         <CODE>cookie</CODE> - cookie of set security request
   */
  int setSecurityByType(int panelType, String security);

  /**
   * Initiates the request to set multiple securities on panels by type.
   * 
   * @param panelType panel type
   * @param securities array of securities to set on the panels
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   *         <CODE>cookie</CODE> - cookie of set security request
   */
  int setSecuritiesByType(int panelType, String[] securities);

  /**
   * Initiates the request to set the security on a panel by group ID
   * 
   * @param groupId group ID of the group to set
   * @param security security to set
   * @return <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SERVER_NOT_AVAILABLE</CODE> - server not available<BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED</CODE> - SetId hasn't been set <BR>
   *         <CODE>LaunchPadProxy.LAUNCHPAD_PROXY_ERROR_ARGUMENT_INVALID</CODE> - null arguments<BR>
   *         <CODE>cookie</CODE> - cookie of set security request
   */
  int setSecurityByGroup(int groupId, String security);

  /**
   * Add proxy listener.
   *
   * 
   * @param listener the Listener to add
   */
  void addProxyListener(ILaunchPadProxyListener listener);

  /**
   * Removes proxy listener.
   *
   * 
   * @param listener the Listener to remove
   */
  void removeProxyListener(ILaunchPadProxyListener listener);

  /**
   * Stop the Proxy.
   */
  void stop();

  /**
   * Checks if Proxy connectrd to Launchpad process.
   * 
   * @return <CODE>true</CODE> - Proxy is connected to Launchpad process<BR>
   *         <CODE>false</CODE> - Proxy is <b>NOT</b> connected to Launchpad
   *         process
   */
  boolean isConnected();
}
