/*
 * Per-login user data kept in the HTTP session under SessionName, with a second slot under
 * Session_Pre_Name. As an HttpSessionBindingListener it reports each bind and unbind to the
 * UserSessionFactory singleton, which counts online users by ucode. The static setters replace the
 * stored object, so the old one is unbound before the new one is bound, and ucode must be set
 * before storing because the factory keys on it.
 */
package com.galdario.passport;

import com.galdario.udgrpm.pri.explain.User;
import com.altedor.software.tool.JGlobals;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class UserSession implements Serializable, HttpSessionBindingListener
{
  private String ucode;
  private String uname;
  private String rootunitid;
  private String utel;
  private String xzqudm;
  private int xzgrade;
  private String stage;
  private String forbidsound = null;

  private String address = null;
  private String rpid;

  /**
   * Built lazily by getLoginUser and kept for the life of this object.
   */
  private User LoginUser = null;

  public static String SessionName = "BK_COMP_USERINFO";
  public static String Session_Pre_Name="BK_PRE_COMP_USERINFO";

  /**
   * Default "0"; setUserSession overwrites it with "9" and setEssUserSession with "0", so the
   * value depends on which entry point stored the session.
   */
  private String adminPower = "0";
  private boolean ztmodel = false;

  public boolean isZtmodel()
  {
    return this.ztmodel;
  }

  public void setZtmodel()
  {
    // Reads the global flag each time it is called; ztmodel stays false until this is invoked.
    this.ztmodel = JGlobals.getInstance().getBooleanValue("JGlobals.ztmodel");
  }

  public String getForbidsound()
  {
    return this.forbidsound;
  }

  public void setForbidsound(String forbidsound) {
    this.forbidsound = forbidsound;
  }

  public String getAddress() {
    return this.address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getUname()
  {
    return this.uname;
  }

  public void setUname(String uname)
  {
    this.uname = uname;
  }

  public UserSession()
  {
  }

  public void valueBound(HttpSessionBindingEvent event)
  {
    UserSessionFactory uf = UserSessionFactory.getInstance();
    uf.valueBound(event, this);
  }

  public void valueUnbound(HttpSessionBindingEvent event)
  {
    UserSessionFactory uf = UserSessionFactory.getInstance();

    uf.valueUnbound(event, this);
  }

  public static void setUserSession(HttpServletRequest request, Object obj)
  {
    HttpSession session = request.getSession();
    // Removing first fires valueUnbound on a previously stored UserSession, so the factory drops
    // its ucode before valueBound registers the new one. obj must be a UserSession or the cast
    // throws ClassCastException.
    session.removeAttribute(SessionName);
    ((UserSession)obj).setAdminPower("9");
    session.setAttribute(SessionName, obj);
  }

  public static void setPreUserSession(HttpServletRequest request, Object obj) {
    HttpSession session = request.getSession();
    session.removeAttribute(Session_Pre_Name);
    session.setAttribute(Session_Pre_Name, obj);
  }

  public static UserSession getPreUserSession(HttpServletRequest request) {
    HttpSession session = request.getSession();
    Object Obj = session.getAttribute(Session_Pre_Name);
    if (Obj != null) {
      return (UserSession)Obj;
    }
    return null;
  }

  public static void setEssUserSession(HttpServletRequest request, Object obj)
  {
    HttpSession session = request.getSession();
    session.removeAttribute(SessionName);
    ((UserSession)obj).setAdminPower("0");
    session.setAttribute(SessionName, obj);
  }

  /**
   * getSession() creates a session when the request has none, so a null result means only that the
   * attribute is absent.
   */
  public static UserSession getUserSession(HttpServletRequest request)
  {
    HttpSession session = request.getSession();
    Object Obj = session.getAttribute(SessionName);
    if (Obj != null) {
      return (UserSession)Obj;
    }
    return null;
  }

  public String getUcode()
  {
    return this.ucode;
  }

  public void setUcode(String ucode) {
    this.ucode = ucode;
  }

  public String getXzqudm() {
    return this.xzqudm;
  }

  public void setXzqudm(String xzqudm) {
    this.xzqudm = xzqudm;
  }

  public int getXzgrade() {
    return this.xzgrade;
  }

  public void setXzgrade(int xzgrade) {
    this.xzgrade = xzgrade;
  }

  public String getStage() {
    return this.stage;
  }

  public void setStage(String stage) {
    this.stage = stage;
  }

  public User getLoginUser()
  {
    if (this.LoginUser != null) {
      return this.LoginUser;
    }

    // The User is keyed by the ucode at the first call and its permissions are loaded once; a
    // later setUcode does not rebuild it.
    this.LoginUser = new User();
    this.LoginUser.setUcode(this.ucode);
    this.LoginUser.loadAllPermission();

    return this.LoginUser;
  }
  public String getRootunitid() {
    return this.rootunitid;
  }

  public void setRootunitid(String rootunitid) {
    this.rootunitid = rootunitid;
  }

  public String getAdminPower() {
    return this.adminPower;
  }

  public void setAdminPower(String adminPower) {
    this.adminPower = adminPower;
  }

  public String getUtel()
  {
    return this.utel;
  }

  public void setUtel(String utel) {
    this.utel = utel;
  }
  public String getRpid() {
    return this.rpid;
  }

  public void setRpid(String rpid) {
    this.rpid = rpid;
  }
}
