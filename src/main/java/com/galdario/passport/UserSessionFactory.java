/*
 * Process-wide registry of logged-in users keyed by ucode, created on the first getInstance call
 * and fed by UserSession's session binding callbacks. size counts distinct ucodes rather than
 * sessions.
 */
package com.galdario.passport;

import com.galdario.util.AgentLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;

public class UserSessionFactory
{
  private static UserSessionFactory instance = null;
  private Hashtable sessionMap;
  private Hashtable<String, UserSession> sessionListMap;
  private int size = 0;

  public void setSize(int size)
  {
    this.size = size;
  }

  public boolean getByUserCode(String ucode)
  {
    if (this.sessionListMap.get(ucode) != null) {
      return true;
    }
    return false;
  }

  public UserSessionFactory()
  {
    this.sessionListMap = new Hashtable<String, UserSession>();
    this.sessionMap = new Hashtable();
    this.size = 0;
  }

  public static UserSessionFactory getInstance() {
    if (instance == null) {
      instance = new UserSessionFactory();
    }
    return instance;
  }

  public int getSize() {
    return this.size;
  }

  /**
   * A second session with an already registered ucode neither replaces the entry nor raises size;
   * a null ucode makes Hashtable.get throw NullPointerException.
   */
  public void valueBound(HttpSessionBindingEvent event, UserSession info)
  {
    if (this.sessionListMap.get(info.getUcode()) == null) {
      this.sessionListMap.put(info.getUcode(), info);
      this.size += 1;
    }

    AgentLogger.info("当前在线用户:" + this.size);
  }

  public void valueUnbound(HttpSessionBindingEvent event, UserSession info)
  {
    // Unbinding any session for a ucode removes the entry, even if another session for that user
    // is still bound.
    if (this.sessionListMap.get(info.getUcode()) != null) {
      this.sessionListMap.remove(info.getUcode());
      this.size -= 1;
    }

    AgentLogger.info("当前在线用户:" + this.size);
  }

  public Hashtable<String, UserSession> getSessionListMap()
  {
    return this.sessionListMap;
  }

  public void setSessionListMap(Hashtable sessionListMap) {
    this.sessionListMap = sessionListMap;
  }
}
