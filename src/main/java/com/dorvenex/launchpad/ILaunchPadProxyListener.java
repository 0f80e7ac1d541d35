package com.dorvenex.launchpad;

/**
 * Receives status notifications for proxy requests and connection state.
 */
public interface ILaunchPadProxyListener {
  /**
   * Called with STATUS_COOKIE for connection changes, or with a request's cookie once it is sent.
   */
  public void notifyStatus(int cookie, int retVal);
}
