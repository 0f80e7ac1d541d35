/*
 * Hands replies back to callers blocked in a blocking send. The caller registers a ReturnVal under
 * its cookie, and notifyStatus stores the arriving value in it and wakes its waiters under its
 * lock. Cookies with no entry are only logged.
 */
package com.dorvenex.launchpad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LaunchPadProxyDefListener implements ILaunchPadProxyListener {

  private  Map<Integer, LaunchPadProxyImpl.ReturnVal> m_notifyMap = new ConcurrentHashMap<Integer, LaunchPadProxyImpl.ReturnVal>();
  
  public void addNotifyObject(int cookie, LaunchPadProxyImpl.ReturnVal object) {
    m_notifyMap.put(cookie,object);
  }
  
  @Override
  public void notifyStatus(int cookie, int retValue) {
    LaunchPadProxyImpl.ReturnVal obj;
    System.out.println("LaunchPadProxyDefListener received cookie : "+
        cookie+" retValue : "+retValue);
    obj = m_notifyMap.get(cookie);
    if (obj != null) {
      synchronized (obj) {
        obj.m_value = retValue;
        obj.notifyAll();
      }
      System.out.println("LaunchPadProxyDefListener called notify for object");
      // Dropping the entry means later statuses for this cookie are only logged.
      m_notifyMap.remove(cookie);
    }
  }
    
}
