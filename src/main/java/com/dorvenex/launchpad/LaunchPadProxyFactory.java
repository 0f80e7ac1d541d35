/*
 * Creates a new proxy on each call, and each one starts its own sender thread.
 */
package com.dorvenex.launchpad;

public class LaunchPadProxyFactory {
  public static ILaunchPadProxy GetProxy() {
    return new LaunchPadProxyImpl();
  }
}
