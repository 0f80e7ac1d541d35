/*
 * Listener that only prints each cookie and status value it receives.
 */
package com.dorvenex.launchpad;

class MyListener implements ILaunchPadProxyListener {
  public void notifyStatus(int cookie, int retValue) {
    
    System.out.println("mylistener received cookie : "+cookie+" retValue : "+retValue);
  }

}
