/*
 * Thread that sleeps in one-second steps until its listener side has received three status
 * notifications, for any cookie.
 */
package com.dorvenex.launchpad;

class MyMonitor extends Thread implements ILaunchPadProxyListener {
  private volatile int count = 0;
  
  /**
   * Returns this thread itself, so it can be passed to addProxyListener.
   */
  public ILaunchPadProxyListener getListener() { return this; }
  
  public void run() {
    System.out.println("Monitor started");
    while (count < 3) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
        
      }
    }
    System.out.println("Monitor finished");
  }
  
  public void notifyStatus(int cookie, int retValue) {
    System.out.println("monitor received cookie : "+cookie+" retValue : "+retValue);
    count++;
  }

}
