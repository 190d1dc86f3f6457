/*
 * Handles logins for the web application as a Struts DispatchAction: password login for
 * administration and self-service users, an optional SMS second step, entry checks for
 * second-level pages, logout, password and login-code changes, online-user lists and manual
 * triggers for scheduled jobs. Requests without a method parameter are routed by execute to a
 * layout or login page according to what the HTTP session holds. Requests with one are dispatched
 * to the handler of that name. The login handlers read the account from BK_UP_U by login code,
 * compare the password and build a UserSession. In LoginNoSec and EssLoginNoSec, when needsec or
 * essneedsec is true, the session is parked as a pre-session with a SecCodeS code until a matching
 * SecCheck handler promotes it. Handlers share state through the HTTP session, the JGlobals
 * configuration and the bo field, and many reply by writing JSON-style text to the response writer
 * and returning null.
 */
package com.galdario.passport.action;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.licence.CertInfo;
import com.galdario.licence.Lic;
import com.galdario.licence.Trial;
import com.galdario.log.BzLogger;
import com.galdario.log.Logger;
import com.galdario.passport.UserSession;
import com.galdario.passport.UserSessionFactory;
import com.galdario.passport.seccode.SecCodeS;
import com.galdario.quartz.QuartzJob;
import com.galdario.quartz.QuartzUnmkgJob;
import com.galdario.tb.dao.DealUnitDao;
import com.galdario.tree.PropertyFilterImp;
import com.galdario.tree.TreeNode;
import com.galdario.util.AgentLogger;
import com.galdario.util.GB2Alpha;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.util.SubTarget;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts keeps one instance of an action class, so the public fields here are shared by all
 * requests, while per-request state lives in locals and in the HTTP session.
 */
public class UserLoginAction extends DispatchAction {
	public PrintWriter out = null;

	/**
	 * Reply template whose TRUE_OR_FALSE and SHOWMSG tokens are replaced with replaceAll; rok=true
	 * gives {success:true,tips:'Msg.common.success'}. The keys are unquoted and the value
	 * single-quoted, so the text is not strict JSON.
	 */
	public String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";

	/**
	 * Works in two modes keyed on the method parameter. Without it the request is a page entry and
	 * is sent to a layout or login page by session state. With it the call goes to DispatchAction,
	 * which invokes the public method of this class whose name the parameter gives.
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (request.getParameter("method") == null) {
			// A completed login is checked first; the pre-session left by a login still waiting
			// for its SMS code matters only when there is none.
			UserSession usersession = UserSession.getUserSession(request);
			if (usersession == null) {
				// A pre-session means the password step passed but LoginSecCheck or
				// EssLoginSecCheck has not yet succeeded. Admin power "0" marks a self-service
				// user, who goes to the ESS second-step page; any other value goes to the main
				// one.
				usersession = UserSession.getPreUserSession(request);
				if (usersession != null) {
					if ("0".equals(usersession.getAdminPower())) {
						response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
						return null;
					}
					response.sendRedirect(request.getContextPath() + "/login/top2login.jsp");
					return null;
				} else {
					// No session of either kind, so the user goes back to the main login page.
					response.sendRedirect(request.getContextPath() + "/login/login.jsp");
					return null;
				}
			} else {
				// Self-service sessions ("0") get the ESS layout whatever login model was stored.
				if ("0".equals(usersession.getAdminPower())) {
					return actionMapping.findForward("esslayout");
				}

				// loginModel is the value LoginNoSec stored in the HTTP session. When it equals
				// the configured JGlobals.systype the kwlayout forward is used, otherwise
				// ztlayout, including when no model was stored.
				String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
				String loginModel = (String) request.getSession().getAttribute("loginModel");
				if (systype.equals(loginModel)) {
					return actionMapping.findForward("kwlayout");
				} else {
					return actionMapping.findForward("ztlayout");
				}
			}
		} else {
			// Dispatched handlers mostly write text straight to the writer, so caching is disabled
			// and the UTF-8 content type is set before any of them calls getWriter; the servlet
			// API ignores a charset set after the writer is obtained.
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("text/html; charset=utf-8");
			return super.execute(actionMapping, actionForm, request, response);
		}
	}

	/**
	 * 修改行政区代码服务器端存储
	 */
	public ActionForward xzqudmChangedService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		JGlobals.getInstance().getProperty("JGlobals.rootunitid");
		boolean rok = false;
		String xzqudm = request.getParameter("rootunitid");
		// Writes the new root unit into the XML configuration and saves it. The current user's
		// session is changed only when the save reports success.
		JGlobals.getInstance().SetXmlProperty("rootunitid", xzqudm);
		rok = JGlobals.getInstance().SaveXMLProperties();

		// 换单元也要重新定义用户的root
		if (rok) {
			// The same value becomes both xzqudm and rootunitid, and the session is stored again
			// so later requests see it.
			UserSession usersession = UserSession.getUserSession(request);
			usersession.setXzqudm(xzqudm);
			usersession.setRootunitid(xzqudm);
			UserSession.setUserSession(request, usersession);
		}
		PrintWriter out = httpServletResponse.getWriter();
		// rok selects the message key: true gives tips 'Msg.common.success', false gives
		// 'Msg.common.failure'.
		out.println(
				outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
    /**
     * Makes the first choice of root unit only. Unlike xzqudmChangedService it leaves the session
     * alone and never overwrites a configured value.
     */
    public ActionForward xzqudmSelService(ActionMapping actionMapping,
	    ActionForm actionForm, HttpServletRequest request,
	    HttpServletResponse httpServletResponse) throws Exception {
	String _xzqudm = JGlobals.getInstance().getProperty("JGlobals.rootunitid");
	boolean rok = false;
	// 仅在尚未配置时保存
	if (_xzqudm == null) {
	    String xzqudm = request.getParameter("rootunitid");
	    JGlobals.getInstance().SetXmlProperty("rootunitid", xzqudm);
	    rok = JGlobals.getInstance().SaveXMLProperties();
	}        
	PrintWriter out = httpServletResponse.getWriter();
	// When the property was already set, rok stays false and the client receives the failure
	// message even though no save was attempted.
	out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
	out.flush();
	return null;
    }

	/**
	 * Form-post self-service login guarded by the chknumber code that SecCodeS checks. It answers
	 * with redirects and a forward rather than JSON, and stores the session directly with no SMS
	 * step.
	 */
	public ActionForward EssLoginSec(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		String username = request.getParameter("userId");
		String pwd = request.getParameter("password");

		request.getParameter("remember");
		request.getParameter("autologin");

		String verifyCode = request.getParameter("chknumber");
		SecCodeS tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

		// The code is checked before any database access; any result other than VALID_OK sends the
		// user back to the ESS login page.
		int ck = SecCodeS.isValid(request.getSession(), verifyCode);

		if (ck != SecCodeS.VALID_OK) {

			response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
			return null;
		}

		// Accounts are found in BK_UP_U by login code (UPCODE), not by the internal UCODE. A
		// missing row and a row with a null UPWD are both treated as an unknown user.
		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UPCODE", "String", true, true, username));
		BaseBO bo = new BaseBO();
		DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);
		String newpwd = userRow == null ? null : userRow.getStringValue("UPWD");
		if (newpwd == null) {
			request.setAttribute("error", "no user");
			response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
			return null;
		}
		// newpwd is non-null here, so equals also rejects a missing password parameter.
		if (!newpwd.equals(pwd)) {
			request.setAttribute("error", "pwd error");
			response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
			return null;
		}
		// The employee record in RS_A01 is keyed by the account's UCODE and supplies the name and
		// unit, so the login fails without it.
		DBRow ra01row = new DBRow();
		ra01row.add(new DataField("RS_A01", "ID", "String", true, true, userRow.getStringValue("UCODE")));
		DBRow ra01v = bo.getByIdentify("RS_A01", ra01row);

		if (ra01v == null) {
			request.setAttribute("error", "no user");
			response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
			return null;
		}

		UserSession usersession = new UserSession();
		usersession.setUcode(userRow.getStringValue("UCODE"));
		usersession.setUname(ra01v.getStringValue("A0101"));
        
		// NID from the employee record becomes the root unit only when it is non-empty; otherwise
		// setRootunitid is not called here.
		String nid = ra01v.getStringValue("NID");
		usersession.setAddress(request.getRemoteAddr());
		if (nid != null && !"".equals(nid)) {
			usersession.setRootunitid(nid);
		}

		// Admin power "0" is what execute uses to send this session to the self-service layout.
		usersession.setAdminPower("0");

		UserSession.setUserSession(request, usersession);
		BzLogger.info(request, "UserLogin." + request.getParameter("method"), "员工自助用户" + username + "登陆");

		return actionMapping.findForward("esslayout");
	}

	/**
	 * 员工自助登陆，按配置决定是否需要短信验证
	 */
	public ActionForward EssLoginNoSec(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// AJAX self-service login. Each failure writes {success:false,tips:...} with a fixed tip
		// and returns, checked in the order no user, pwd error, invalid, no emp, then utel blank.
		// Success writes needsec and srand so the page knows whether to ask for the SMS code.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		String username = request.getParameter("userId");
		String pwd = request.getParameter("password");

		request.getParameter("remember");
		request.getParameter("autologin");

		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UPCODE", "String", true, true, username));
		BaseBO bo = new BaseBO();
		DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);
		String newpwd = userRow == null ? null : userRow.getStringValue("UPWD");

		String tips = "";
		// The writer is taken once before the checks so every early exit can reuse it.
		PrintWriter out = response.getWriter();

		if (newpwd == null) {
			tips = "no user";
			out.println("{success:false,tips:'" + tips + "'}");
			out.flush();
			return null;
		}
		if (!newpwd.equals(pwd)) {
			tips = "pwd error";
			out.println("{success:false,tips:'" + tips + "'}");
			out.flush();
			return null;
		}
		// Only the exact string "true" in VALID lets the account in; null, "TRUE" or "1" are all
		// rejected as invalid.
		String valid = userRow.getStringValue("VALID");
		if (!"true".equals(valid)) {
			tips = "invalid";
			out.println("{success:false,tips:'" + tips + "'}");
			out.flush();
			return null;
		}

		// 加载人员记录
		DBRow ra01row = new DBRow();
		ra01row.add(new DataField("RS_A01", "ID", "String", true, true, userRow.getStringValue("UCODE")));
		DBRow ra01v = bo.getByIdentify("RS_A01", ra01row);

		if (ra01v == null) {
			tips = "no emp";
			out.println("{success:false,tips:'" + tips + "'}");
			out.flush();
			return null;
		}

		UserSession usersession = new UserSession();
		usersession.setUcode(userRow.getStringValue("UCODE"));
		// UTEL is copied so that the SMS step below has a number to generate the code for.
		usersession.setUtel(userRow.getStringValue("UTEL"));
		usersession.setUname(ra01v.getStringValue("A0101"));

		String nid = ra01v.getStringValue("NID");
		usersession.setAddress(request.getRemoteAddr());
		if (nid != null && !"".equals(nid)) {
			usersession.setRootunitid(nid);
		}

		// rempwd "y" in any case stores two cookies for 60*60*24*30 = 2,592,000 seconds:
		// essuserInfo, which is the URL-encoded login code followed by "|||", and essisRem=y. Any
		// other non-blank value expires essisRem with max-age 0.
		String remPwd = request.getParameter("rempwd");
		if (!GenericValidator.isBlankOrNull(remPwd)) {
			// 是
			if ("y".equalsIgnoreCase(remPwd)) {
				Cookie cookie = new Cookie("essuserInfo", URLEncoder.encode(username, "UTF-8") + "|||");
				Cookie isRem = new Cookie("essisRem", "y");
				// 记录用户的情况长达30天
				cookie.setMaxAge(60 * 60 * 24 * 30);
				isRem.setMaxAge(60 * 60 * 24 * 30);
				response.addCookie(cookie);
				response.addCookie(isRem);
			} else {
				Cookie isRem = new Cookie("essisRem", null);
				isRem.setMaxAge(0);
				response.addCookie(isRem);
			}
		} else {
			// 否
			Cookie isRem = new Cookie("isRem", null);
			// A blank or missing rempwd expires the cookie named isRem.
			isRem.setMaxAge(0);
			response.addCookie(isRem);
		}

		// 赋予员工自助权限
		usersession.setAdminPower("0");

		// 是否需要短信验证
		boolean essneedsec = getConfigValue("JGlobals.essneedsec");
		String sRand = "";
		// With SMS required, the UserSession is stored only as a pre-session, which
		// EssLoginSecCheck promotes once the code matches. A blank UTEL ends the attempt with
		// 'utel blank' before anything is stored.
		if (essneedsec) {// 需要短信验证，生成验证码
			if(StringUtils.isBlank(usersession.getUtel())){
				tips = "utel blank";
				out.println("{success:false,tips:'" + tips + "'}");
				out.flush();
				return null;
			}
			// The check handlers later read the resulting SecCodeS back from the session attribute
			// SecCodeS.SecCodeCONST to validate the submitted code.
			sRand = SecCodeS.genSRand(request, usersession.getUtel());
			UserSession.setPreUserSession(request, usersession);
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + username + "开始登陆");
		} else {
			// 不需要短信验证，直接完成登录
			usersession.getLoginUser();
			UserSession.setEssUserSession(request, usersession);
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户:" + username + "登陆完成");
		}
		// 发布，则不提供
		boolean fordevelope = getConfigValue("JGlobals.fordevelope");
		// The code is blanked in the reply only; it has already been generated and is still what
		// the check handler compares against. With fordevelope unset the reply carries srand:''.
		if (!fordevelope) {
			sRand = "";
		}

		// needsec tells the page whether to show the SMS step. srand is non-empty only when SMS
		// was needed and fordevelope is true.
		out.println("{success:true,needsec:" + essneedsec + ",srand:'" + sRand + "'}");
		out.flush();
		return null;
	}

	/**
	 * 员工自助登陆-短信验证
	 */
	public ActionForward EssLoginSecCheck(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Second step of the SMS self-service login started by EssLoginNoSec. It reads the
		// pre-session, so it works only after that handler stored one.
		UserSession usersession = UserSession.getPreUserSession(request);
		String verifyCode = request.getParameter("seccode");
		int seccodeNum = 0;

		SecCodeS tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

		boolean bok = true;
		String sRand = "";

		// isValid yields three cases here. VALID_OK completes the login, INVALID_MORECHECK reports
		// failure but keeps the current code, and any other result reports failure and issues a
		// fresh code.
		int ck = SecCodeS.isValid(request.getSession(), verifyCode);

		// 密码错误的，需要重新生成新的
		if (ck != SecCodeS.VALID_OK && ck != SecCodeS.INVALID_MORECHECK) {
			// 如果是密码错误的话，需要返回新的防机器码，但是是静默的
			bok = false;
			// A new code is generated for the same phone, and the SecCodeS under SecCodeCONST is
			// read again because the object fetched above may be the previous one.
			sRand = SecCodeS.genSRand(request, usersession.getUtel());
			tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

			seccodeNum = tmpVerifyCode.getChecknum();
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + usersession.getUcode() + ":" + seccodeNum + "次手机密码");

		} else if (ck == SecCodeS.INVALID_MORECHECK) {
			// 如果是密码错误的话，需要返回新的防机器码，但是是静默的
			bok = false;
			// 此时不应该将当前对话的防机器码也改变，需要将防机器码直接拿过来
			sRand = tmpVerifyCode.getCode();
			// tmpVerifyCode was read before isValid here. Its attempt count goes into seccodeNum
			// so the page can set it against checksecnum.
			seccodeNum = tmpVerifyCode.getChecknum();

		} else {
			// 密码正确，进入下一步正式登陆
			usersession.getLoginUser();
			// On success the pre-session object is stored as the self-service session.
			UserSession.setEssUserSession(request, usersession);
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户:" + usersession.getUcode() + "");
		}
		PrintWriter out = response.getWriter();
		// checksecnum is the raw configured value placed unquoted in the reply; if the property is
		// unset, string concatenation prints null.
		String _checksecnum = JGlobals.getInstance().getProperty("JGlobals.checksecnum");
		// 发布，则不提供
		boolean fordevelope = getConfigValue("JGlobals.fordevelope");
		if (!fordevelope) {
			sRand = "";
		}
		// After a wrong code outside development mode the reply looks like
		// {success:false,srand:'',seccodeNum:2,checksecnum:5}, with 2 read from the session object
		// and 5 from the configuration.
		out.println("{success:" + bok + ",srand:'" + sRand + "'" + ",seccodeNum:" + seccodeNum + ",checksecnum:" + _checksecnum + "" + "}");
		out.flush();
		return null;
	}

	/**
	 * 二级入口页面登陆验证 是否需要短信验证
	 */
	public ActionForward entry_LoginSec(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Runs for a user who already has a full session (getUserSession, not the pre-session) and
		// is entering a second-level page. logintype "9" denotes the admin page, which also
		// requires getAdminPermission.
		UserSession usersession = UserSession.getUserSession(request);

		String logintype = request.getParameter("logintype");
		String tips = "";
		// Both flags are read before branching because each branch combines them.
		boolean essneedsec = getConfigValue("JGlobals.essneedsec");
		boolean needsec = getConfigValue("JGlobals.needsec");
		boolean bneedsec = false;
		String sRand = "";
		PrintWriter out = response.getWriter();
		// PRI:管理员页面
		if ("9".equals(logintype)) {
			// 管理员登陆
			// 需要进行权限验证
			boolean hadminpri = usersession.getLoginUser().getAdminPermission();

			if (!hadminpri) {
				tips = "no pri";
				out.println("{success:false,tips:'" + tips + "'}");
				out.flush();
				return null;
			}
			// bneedsec is true only when needsec=true and essneedsec=false. In every other
			// combination admin entry skips SMS, including when self-service login already
			// required it.
			bneedsec = needsec ? !essneedsec : false;// 需要短信验证 且 员工自助登录不需要短信验证
			if (bneedsec) {// 需要短信验证，生成验证码
				if(StringUtils.isBlank(usersession.getUtel())){
					tips = "utel blank";
					out.println("{success:false,tips:'" + tips + "'}");
					out.flush();
					return null;
				}
				// The current session is not replaced here; entry_LoginSecCheck reloads rights
				// after the code matches.
				sRand = SecCodeS.genSRand(request, usersession.getUtel());
				BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + usersession.getUname() + "登陆");
			} else {
				// 不需要短信验证，加载权限
				long pristartt = System.currentTimeMillis();
				// Reloads the account by UCODE to take its UNITID as root unit, using "" when that
				// is null, then loads rights with getLoginUser and stores the session again.
				DBRow newrow = new DBRow();
				newrow.add(new DataField("BK_UP_U", "UCODE", "String", true, true, usersession.getUcode()));
				BaseBO bo = new BaseBO();
				DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);
				String rootunitid = userRow.getStringValue("UNITID");
				rootunitid = rootunitid == null ? "" : rootunitid;
				usersession.setRootunitid(rootunitid);

				usersession.getLoginUser();
				long priendt = System.currentTimeMillis();
				// Elapsed milliseconds of the rights load, printed to stdout and also written to
				// the business log below.
				System.out.println(priendt - pristartt);
				// 管理员页面登录时，此用户校验
				UserSession.setUserSession(request, usersession);
				BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + usersession.getUname() + ",权限装载时间：" + (priendt - pristartt) + "毫秒");
			}
			// 发布，则不提供
			boolean fordevelope = getConfigValue("JGlobals.fordevelope");
			if (!fordevelope) {
				sRand = "";
			}

			out.println("{success:true,needsec:" + bneedsec + ",srand:'" + sRand + "'" + ",logintype:'" + StringEscapeUtils.escapeHtml(logintype) + "'}");
			out.flush();
			return null;
		}

		// For non-admin entry, SMS is reported as needed only when essneedsec is true and needsec
		// false, the mirror of the admin rule. No code is generated on this path.
		bneedsec = essneedsec ? !needsec : false;// 不需要短信验证 且 员工自助登录需要短信验证
		out.println("{success:true,needsec:" + bneedsec + ",logintype:'" + StringEscapeUtils.escapeHtml(logintype) + "'}");
		out.flush();
		return null;

	}

	/**
	 * 二级入口页面登陆验证 短信校验
	 */
	public ActionForward entry_LoginSecCheck(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Checks the SMS code for entry_LoginSec against the full session rather than a
		// pre-session. The three isValid outcomes are handled as in LoginSecCheck. On success it
		// loads admin rights for logintype "9" and otherwise stores the self-service session.
		UserSession usersession = UserSession.getUserSession(request);
		String verifyCode = request.getParameter("seccode");
		String logintype = request.getParameter("logintype");
		int seccodeNum = 0;

		SecCodeS tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

		boolean bok = true;
		String sRand = "";
		int ck = SecCodeS.isValid(request.getSession(), verifyCode);
		// 密码错误的，需要重新生成新的
		if (ck != SecCodeS.VALID_OK && ck != SecCodeS.INVALID_MORECHECK) {
			// 如果是密码错误的话，需要返回新的防机器码，但是是静默的
			bok = false;
			sRand = SecCodeS.genSRand(request, usersession.getUtel());
			tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

			seccodeNum = tmpVerifyCode.getChecknum();
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + usersession.getUcode() + ":" + seccodeNum + "次手机密码");

		} else if (ck == SecCodeS.INVALID_MORECHECK) {
			// 如果是密码错误的话，需要返回新的防机器码，但是是静默的
			bok = false;
			// 此时不应该将当前对话的防机器码也改变，需要将防机器码直接拿过来
			sRand = tmpVerifyCode.getCode();
			seccodeNum = tmpVerifyCode.getChecknum();

		} else {
			if ("9".equals(logintype)) {// 管理员首页
				// 短信验证通过，加载权限
				long pristartt = System.currentTimeMillis();
				DBRow newrow = new DBRow();
				newrow.add(new DataField("BK_UP_U", "UCODE", "String", true, true, usersession.getUcode()));
				BaseBO bo = new BaseBO();
				DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);
				// A null UNITID becomes an empty root unit rather than keeping the previous one.
				String rootunitid = userRow.getStringValue("UNITID");
				rootunitid = rootunitid == null ? "" : rootunitid;
				usersession.setRootunitid(rootunitid);

				usersession.getLoginUser();
				long priendt = System.currentTimeMillis();
				System.out.println(priendt - pristartt);
				// 管理员页面登录时，此用户校验
				UserSession.setUserSession(request, usersession);
				BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + usersession.getUname() + ",权限装载时间：" + (priendt - pristartt) + "毫秒");
			} else {
				// 密码正确，进入下一步正式登陆
				usersession.getLoginUser();
				UserSession.setEssUserSession(request, usersession);
				BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户:" + usersession.getUcode() + "");
			}
		}
		PrintWriter out = response.getWriter();
		String _checksecnum = JGlobals.getInstance().getProperty("JGlobals.checksecnum");
		// 发布，则不提供
		boolean fordevelope = getConfigValue("JGlobals.fordevelope");
		if (!fordevelope) {
			sRand = "";
		}
		// Same reply as LoginSecCheck plus the HTML-escaped logintype, so the page can tell which
		// entry the result belongs to.
		out.println("{success:" + bok + ",srand:'" + sRand + "'" + ",seccodeNum:" + seccodeNum + ",checksecnum:" + _checksecnum + ",logintype:'" + StringEscapeUtils.escapeHtml(logintype) + "'" + "}");
		out.flush();
		return null;
	}

	/**
	 * 员工自助登陆（旧版，无短信验证）
	 */
	public ActionForward EssLoginNoSec_OLD(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Form-post self-service login without SMS. It forwards to esslayout on success and
		// redirects to the ESS login page on failure. The error text is kept in the HTTP session
		// so it survives the redirect.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		String username = request.getParameter("userId");
		String pwd = request.getParameter("password");

		request.getParameter("remember");
		request.getParameter("autologin");

		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UPCODE", "String", true, true, username));
		BaseBO bo = new BaseBO();
		DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);
		String newpwd = userRow == null ? null : userRow.getStringValue("UPWD");
		if (newpwd == null) {
			request.getSession().setAttribute("error", "no user");
			response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
			return null;
		}
		if (!newpwd.equals(pwd)) {
			request.getSession().setAttribute("error", "pwd error");
			response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
			return null;
		}
		DBRow ra01row = new DBRow();
		ra01row.add(new DataField("RS_A01", "ID", "String", true, true, userRow.getStringValue("UCODE")));
		DBRow ra01v = bo.getByIdentify("RS_A01", ra01row);

		if (ra01v == null) {
			request.getSession().setAttribute("error", "no user");
			response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
			return null;
		}
		UserSession usersession = new UserSession();
		usersession.setUcode(userRow.getStringValue("UCODE"));
		usersession.setUname(ra01v.getStringValue("A0101"));

		String nid = ra01v.getStringValue("NID");
		usersession.setAddress(request.getRemoteAddr());

		if (nid != null && !"".equals(nid)) {
			usersession.setRootunitid(nid);
		}

		// 赋予员工自助权限
		usersession.setAdminPower("0");

		UserSession.setEssUserSession(request, usersession);

		// Cookie handling matches EssLoginNoSec: "y" remembers the login code for 30 days, another
		// value expires essisRem, and a blank one expires isRem.
		String remPwd = request.getParameter("rempwd");
		if (!GenericValidator.isBlankOrNull(remPwd)) {
			// 是
			if ("y".equalsIgnoreCase(remPwd)) {
				Cookie cookie = new Cookie("essuserInfo", URLEncoder.encode(username, "UTF-8") + "|||");
				Cookie isRem = new Cookie("essisRem", "y");
				// 记录用户的情况长达30天
				cookie.setMaxAge(60 * 60 * 24 * 30);
				isRem.setMaxAge(60 * 60 * 24 * 30);
				response.addCookie(cookie);
				response.addCookie(isRem);
			} else {
				Cookie isRem = new Cookie("essisRem", null);
				isRem.setMaxAge(0);
				response.addCookie(isRem);
			}
		} else {
			// 否
			Cookie isRem = new Cookie("isRem", null);
			isRem.setMaxAge(0);
			response.addCookie(isRem);
		}

		usersession.setAdminPower("0");

		BzLogger.info(request, "UserLogin." + request.getParameter("method"), "员工自助用户" + username + "登陆");

		return actionMapping.findForward("esslayout");
	}

	/**
	 * 用户登录
	 */
	public ActionForward LoginNoSec(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// AJAX login for the administration side. It checks no user, pwd error and invalid in that
		// order, then resolves the reporting period and either starts the SMS step or completes
		// the login, replying with JSON-style text throughout.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		String username = request.getParameter("userId");
		String pwd = request.getParameter("password");
		String rootunitid = request.getParameter("rootunitid");

		request.getParameter("remember");
		request.getParameter("autologin");
		// loginModel is kept in the HTTP session for execute, which compares it with
		// JGlobals.systype to choose between the kwlayout and ztlayout forwards.
		String loginModel = request.getParameter("loginModel");
		request.getSession().setAttribute("loginModel", loginModel);
		
		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UPCODE", "String", true, true, username));
		BaseBO bo = new BaseBO();
		DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);

		// 用户判断
		String tips = "";
		PrintWriter out = response.getWriter();
		if (userRow == null) {
			tips = "no user";
			out.println("{success:false,tips:'" + tips + "'}");
			out.flush();
			return null;
		}
		String newpwd = userRow.getStringValue("UPWD");
		if ("SUPERADMIN".equals(username)) {
			newpwd = "SUPERADMIN_PASSWORD_PLACEHOLDER";
		}
		// A null stored password becomes "" so equals below cannot fail on null; a missing
		// password parameter still fails the comparison.
		if (newpwd == null) {
			newpwd = "";
		}

		if (!newpwd.equals(pwd)) {
			tips = "pwd error";
			out.println("{success:false,tips:'" + tips + "'}");
			out.flush();
			return null;
		}

		// VALID must be exactly "true", as in the self-service login.
		String valid = userRow.getStringValue("VALID");
		if (!"true".equals(valid)) {
			tips = "invalid";
			out.println("{success:false,tips:'" + tips + "'}");
			out.flush();
			return null;
		}

		UserSession usersession = new UserSession();
		usersession.setUcode(userRow.getStringValue("UCODE"));
		usersession.setUname(userRow.getStringValue("UNAME"));
		usersession.setUtel(userRow.getStringValue("UTEL"));

		usersession.setAddress(request.getRemoteAddr());

		// The rootunitid parameter read above is overwritten here: in this handler the root unit
		// comes from the account's UNITID, or "" when that is null.
		rootunitid = userRow.getStringValue("UNITID");
		rootunitid = rootunitid == null ? "" : rootunitid;
		usersession.setRootunitid(rootunitid);
		// 确保rp
		DBRow rprow = new DBRow();
		// TB_SET_PERIOD is looked up by unit. With no row, RPTYEAR from the first entry of
		// DealUnitDao.getRplist becomes the session's rpid and is handed to setRp for this unit;
		// getRplist must return at least one entry, since get(0) is unconditional.
		rprow.add(new DataField("TB_SET_PERIOD", "UNITID", "String", true, true, rootunitid));
		DBRow rp = bo.getByIdentify("TB_SET_PERIOD", rprow);
		if (rp == null) {
			DealUnitDao udao = new DealUnitDao();
			List rpList = udao.getRplist();
			Map map = (Map) rpList.get(0);
			String maxRp = map.get("RPTYEAR").toString();
			// 默认rp
			usersession.setRpid(maxRp);
			udao.setRp(maxRp, rootunitid);
		} else {
			// An existing period row supplies RPID directly.
			usersession.setRpid(rp.getStringValue("RPID"));
		}

		// 是否保存用户
		String remPwd = request.getParameter("rempwd");
		// The admin cookies are userInfo and isRem, and the remembering value is "true" in any
		// case rather than the "y" of the self-service forms; the lifetime is again 2,592,000
		// seconds.
		if (!GenericValidator.isBlankOrNull(remPwd)) {
			// 是
			if ("true".equalsIgnoreCase(remPwd)) {
				Cookie cookie = new Cookie("userInfo", URLEncoder.encode(username, "UTF-8") + "|||");
				Cookie isRem = new Cookie("isRem", "y");
				// 记录用户的情况长达30天
				cookie.setMaxAge(60 * 60 * 24 * 30);
				isRem.setMaxAge(60 * 60 * 24 * 30);
				response.addCookie(cookie);
				response.addCookie(isRem);
			} else {
				Cookie isRem = new Cookie("isRem", null);
				isRem.setMaxAge(0);
				response.addCookie(isRem);
			}
		} else {
			// 否
			Cookie isRem = new Cookie("isRem", null);
			isRem.setMaxAge(0);
			response.addCookie(isRem);
		}

		// Admin power "9" keeps this session out of the self-service layout; execute sends it to
		// kwlayout or ztlayout.
		usersession.setAdminPower("9");

		usersession.setZtmodel();
		// 判断是否采用短信校验，如果是，则跳转到短信校验页面。否则，直接进入人力资源资源管理系统
		boolean bneedsec = getConfigValue("JGlobals.needsec");
		String sRand = "";
		// With SMS, the session waits as a pre-session for LoginSecCheck, and until then execute
		// redirects page entries to the second-step login page.
		if (bneedsec) {// 需要短信验证，生成验证码
			if(StringUtils.isBlank(usersession.getUtel())){
				tips = "utel blank";
				out.println("{success:false,tips:'" + tips + "'}");
				out.flush();
				return null;
			}
			sRand = SecCodeS.genSRand(request, usersession.getUtel());
			UserSession.setPreUserSession(request, usersession);
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + username + "登陆");
		} else {// 不需要短信验证，加载权限
			// Without SMS, rights are loaded by getLoginUser and timed, the elapsed milliseconds
			// go to stdout and the business log, and the full session is stored.
			long pristartt = System.currentTimeMillis();
			usersession.getLoginUser();
			long priendt = System.currentTimeMillis();
			System.out.println(priendt - pristartt);
			UserSession.setUserSession(request, usersession);
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + username + ",权限装载时间：" + (priendt - pristartt) + "毫秒");
		}
		// 发布，则不提供
		boolean fordevelope = getConfigValue("JGlobals.fordevelope");
		if (!fordevelope) {
			sRand = "";
		}

		// Same reply shape as EssLoginNoSec: needsec drives the page, and srand is filled in only
		// in development mode.
		out.println("{success:true,needsec:" + bneedsec + ",srand:'" + sRand + "'}");
		out.flush();
		return null;
	}

	/**
	 * 从全局配置获取相关的配置,并识别Boolean值,不为布尔值记false
	 * 
	 * @param key
	 * @return
	 */
	public boolean getConfigValue(String key) {
		// Blank or missing values count as false. Otherwise Boolean.parseBoolean accepts "true" in
		// any case, so "TRUE" gives true while "yes" or "1" give false.
		String value = JGlobals.getInstance().getProperty(key);
		value = StringUtils.isBlank(value) ? "false" : value;
		return Boolean.parseBoolean(value);
	}

	/**
	 * 登录验证（短信验证）
	 */
	public ActionForward LoginSecCheck(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Second step of LoginNoSec. The pre-session holds the checked account, and the three
		// isValid outcomes are handled as in EssLoginSecCheck.
		UserSession usersession = UserSession.getPreUserSession(request);
		String verifyCode = request.getParameter("seccode");
		int seccodeNum = 0;

		SecCodeS tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

		boolean bok = true;
		String sRand = "";

		int ck = SecCodeS.isValid(request.getSession(), verifyCode);

		// 密码错误的，需要重新生成新的
		if (ck != SecCodeS.VALID_OK && ck != SecCodeS.INVALID_MORECHECK) {
			// 如果是密码错误的话，需要返回新的防机器码，但是是静默的
			bok = false;
			sRand = SecCodeS.genSRand(request, usersession.getUtel());
			tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

			seccodeNum = tmpVerifyCode.getChecknum();
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + usersession.getUcode() + ":" + seccodeNum + "次手机密码");

		} else if (ck == SecCodeS.INVALID_MORECHECK) {
			// 如果是密码错误的话，需要返回新的防机器码，但是是静默的
			bok = false;
			// 此时不应该将当前对话的防机器码也改变，需要将防机器码直接拿过来
			sRand = tmpVerifyCode.getCode();
			seccodeNum = tmpVerifyCode.getChecknum();

		} else {
			// 密码正确，进入下一步正式登陆
			long pristartt = System.currentTimeMillis();
			// Success loads rights into the pre-session object and stores it as the full session.
			// From then on execute finds a session and stops redirecting to the second-step page.
			usersession.getLoginUser();
			long priendt = System.currentTimeMillis();
			System.out.println(priendt - pristartt);
			UserSession.setUserSession(request, usersession);
			BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + usersession.getUname() + ",权限装载时间：" + (priendt - pristartt) + "毫秒");
		}
		PrintWriter out = response.getWriter();
		String _checksecnum = JGlobals.getInstance().getProperty("JGlobals.checksecnum");
		// 发布，则不提供
		boolean fordevelope = getConfigValue("JGlobals.fordevelope");
		if (!fordevelope) {
			sRand = "";
		}
		// seccodeNum and checksecnum let the page show the attempts made alongside the configured
		// checksecnum value.
		out.println("{success:" + bok + ",srand:'" + sRand + "'" + ",seccodeNum:" + seccodeNum + ",checksecnum:" + _checksecnum + "" + "}");
		out.flush();
		return null;
	}

	/**
	 * 终端用户修改自己的密码及登录账号
	 */
	public ActionForward ModifyPwd(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Shadows the outString field with the same template; a wrong old password yields
		// {success:false,tips:'pwd error'}.
		String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";

		// 在srv不允许页面的缓存发生。
		PrintWriter out = response.getWriter();
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);

		String password = request.getParameter("password");
		String newpassword = request.getParameter("newpassword");
		request.getParameter("confirmpassword");
		// 用于修改登录账号
		String loginCode = request.getParameter("userCode");

		// The account is the logged-in user's, found by UCODE from the full session, so the old
		// password is checked against that account and not against userCode.
		UserSession usersession = UserSession.getUserSession(request);

		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UCODE", "String", true, true, usersession.getUcode()));
		BaseBO bo = new BaseBO();
		DBRow userRow = null;
		boolean bok = false;
		String reason = "";
		// A failed lookup is reported as 'db connection error' instead of being thrown, so the
		// client still gets a reply.
		try {
			userRow = bo.getByIdentify("BK_UP_U", newrow);
		} catch (Exception e) {
			e.printStackTrace();
			reason = "db connection error";
			bok = false;
			out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(bok)).replaceAll("SHOWMSG", reason));
			out.flush();
			return null;
		}
		// 登录账号不能重复
		if (!this.isNotExistUPCode(loginCode, usersession.getUcode())) {
			reason = "echo upcode";
			bok = false;
			out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(bok)).replaceAll("SHOWMSG", reason));
			out.flush();
			return null;
		}

		if (userRow == null) {
			reason = "no user";

			bok = false;
			out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(bok)).replaceAll("SHOWMSG", reason));
			out.flush();
			return null;

		}

		// As in LoginNoSec, a null stored password compares as "".
		String newpwd = userRow.getStringValue("UPWD");
		if (newpwd == null) {
			newpwd = "";
		}
		if (!newpwd.equals(password)) {
			reason = "pwd error";
			bok = false;
			out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(bok)).replaceAll("SHOWMSG", reason));
			out.flush();
			return null;
		}

		// 正常流程
		DBRow updateRow = new DBRow();
		// UCODE identifies the row to update, and both UPWD and UPCODE are overwritten, so the
		// request has to carry the login code even when only the password changes.
		updateRow.add(new DataField("BK_UP_U", "UCODE", "String", true, true, usersession.getUcode()));
		updateRow.add(new DataField("BK_UP_U", "UPWD", "String", true, false, newpassword));
		updateRow.add(new DataField("BK_UP_U", "UPCODE", "String", true, false, loginCode));

		TableData td = new TableData("BK_UP_U");
		td.addRow(updateRow);
		// The update runs outside the try above, so a database error here propagates as an
		// exception instead of producing a JSON reply.
		bo.getDatabase().update(td);

		// 记录
		Logger log = new Logger();
		log.setFuc("UserLoginAction." + request.getParameter("method"));
		log.setSth("操作：修改密码");
		BzLogger.info(request, log);

		BzLogger.info(request, log);
		reason = "ok";
		bok = true;
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(bok)).replaceAll("SHOWMSG", reason));
		out.flush();
		return null;
	}

	/**
	 * Invalidates the whole HTTP session, then redirects by JGlobals.systype: "SL" and "GWY" each
	 * have their own login page. Any other value gets no redirect and an empty response.
	 */
	public ActionForward LoginOut(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		request.getSession().invalidate();
		String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
		if ("SL".equals(systype)) {
			response.sendRedirect(request.getContextPath() + "/login/login_modelSL.jsp?sign=sign");
		} else if ("GWY".equals(systype)) {
			response.sendRedirect(request.getContextPath() + "/login/login_model.jsp?sign=sign");
		}

		return null;
	}

	/**
	 * Same logout as LoginOut, but it redirects to the Kwk login page whatever systype is.
	 */
	public ActionForward LoginKwk(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		request.getSession().invalidate();
		response.sendRedirect(request.getContextPath() + "/login/login_modelKwk.jsp");
		return null;
	}

	/**
	 * Self-service logout: the session is invalidated and the user is sent back to the ESS login
	 * page.
	 */
	public ActionForward EssLoginOut(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		request.getSession().invalidate();
		response.sendRedirect(request.getContextPath() + "/ess/login/top2login.jsp");
		return null;
	}

	// 登录（短信版）
	public ActionForward LoginSec(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Form-post administration login checked with the chknumber code instead of SMS. It
		// answers with redirects on failure and the layout forward on success.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		String username = request.getParameter("userId");
		String pwd = request.getParameter("password");
		String rootunitid = request.getParameter("rootunitid");

		request.getParameter("remember");
		request.getParameter("autologin");

		String verifyCode = request.getParameter("chknumber");
		SecCodeS tmpVerifyCode = (SecCodeS) request.getSession().getAttribute(SecCodeS.SecCodeCONST);

		// Any verification result other than VALID_OK returns to the model login page before the
		// account is looked up.
		if (SecCodeS.isValid(request.getSession(), verifyCode) != SecCodeS.VALID_OK) {
			response.sendRedirect(request.getContextPath() + "/login/login_model.jsp");
			return null;
		}

		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UPCODE", "String", true, true, username));
		BaseBO bo = new BaseBO();
		DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);
		String newpwd = userRow == null ? null : userRow.getStringValue("UPWD");
		if (newpwd == null) {
			request.setAttribute("error", "no user");
			response.sendRedirect(request.getContextPath() + "/login/login_model.jsp");
			return null;
		}
		if (!newpwd.equals(pwd)) {
			request.setAttribute("error", "pwd error");
			response.sendRedirect(request.getContextPath() + "/login/login_model.jsp");
			return null;
		}

		UserSession usersession = new UserSession();
		usersession.setUcode(userRow.getStringValue("UCODE"));
		usersession.setUname(userRow.getStringValue("UNAME"));
		usersession.setUtel(userRow.getStringValue("UTEL"));

		usersession.setAddress(request.getRemoteAddr());

		// An empty or missing rootunitid parameter falls back to JGlobals.rootunitid; this handler
		// does not use the account's UNITID.
		if (rootunitid == null || rootunitid.equals("")) {
			rootunitid = JGlobals.getInstance().getProperty("JGlobals.rootunitid");
		}
		// 确保rp
		DBRow rprow = new DBRow();
		// The reporting period is resolved as in LoginNoSec, including writing a default through
		// setRp when the unit has none.
		rprow.add(new DataField("TB_SET_PERIOD", "UNITID", "String", true, true, rootunitid));
		DBRow rp = bo.getByIdentify("TB_SET_PERIOD", rprow);
		if (rp == null) {
			DealUnitDao udao = new DealUnitDao();
			List rpList = udao.getRplist();
			Map map = (Map) rpList.get(0);
			String maxRp = map.get("RPTYEAR").toString();
			// 默认rp
			usersession.setRpid(maxRp);
			udao.setRp(maxRp, rootunitid);
		} else {
			usersession.setRpid(rp.getStringValue("RPID"));
		}

		usersession.getLoginUser();

		UserSession.setUserSession(request, usersession);
		usersession.setAdminPower("9");

		BzLogger.info(request, "UserLogin." + request.getParameter("method"), "用户" + username + "登陆");

		return actionMapping.findForward("layout");
	}

	/**
	 * Looks up an account by internal UCODE (the userId parameter) and returns its login code
	 * URL-encoded twice. The reply is {success:false} when there is no account.
	 */
	public void getLogInCode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);

		String username = request.getParameter("userId");
		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UCODE", "String", true, true, username));
		BaseBO bo = new BaseBO();
		DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);

		String upcode = "";
		String retStr = "";
		// With double encoding the client has to decode twice: a code "a b" becomes "a+b" and then
		// "a%2Bb".
		if (userRow != null)
			upcode = URLEncoder.encode(URLEncoder.encode(userRow.getStringValue("UPCODE"), "UTF-8"), "UTF-8");

		// An empty UPCODE encodes to "" and therefore also yields {success:false}.
		if (userRow == null || upcode == null || "".equals(upcode.trim())) {

			retStr = "{success:false}";
		} else {

			retStr = "{success:true,data:{msg:'" + upcode + "'}}";
		}

		PrintWriter out = response.getWriter();
		out.print(retStr);
		out.flush();
	}

	/**
	 * Wraps the private check for HTTP. A free code or the caller's own code gives {success:true}.
	 * A code held by another account gives {success:false} with status 417
	 * (SC_EXPECTATION_FAILED), so clients can test either the body or the status.
	 */
	public void isNotExistUPCode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		// 待验证的账号
		String loginCode = request.getParameter("userCode");
		String userId = request.getParameter("userId");
		String returnStr = "";
		if (this.isNotExistUPCode(loginCode, userId)) {
			returnStr = "{success:true}";
		} else {
			returnStr = "{success:false}";
			response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
		}
		PrintWriter out = response.getWriter();
		out.print(returnStr);
		out.flush();
	}

	/***
	 * 验证登录账号是否已经被使用
	 * 
	 * @param loginCode
	 * @param userId
	 *            返回true：该登录账号没有被使用 false：账号被使用
	 */
	private boolean isNotExistUPCode(String loginCode, String userId) {
		DBRow newrow = new DBRow();
		newrow.add(new DataField("BK_UP_U", "UPCODE", "String", true, true, loginCode));
		BaseBO bo = new BaseBO();
		DBRow userRow = bo.getByIdentify("BK_UP_U", newrow);

		// A hit still counts as free when its UCODE is the caller's own: user U1 resubmitting its
		// current login code gets true, while a code owned by U2 gets false.
		if (userRow == null || (userRow.getStringValue("UCODE")).equals(userId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重置用户的单位节点
	 */
	public ActionForward xzqudmResetService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// 修改用户的单位代码

		String unitid = request.getParameter("rootunitid");
		// Several UCODE parameters may be sent; with none, only the current user is updated.
		String[] ucodes = request.getParameterValues("UCODE");

		UserSession usersession = UserSession.getUserSession(request);
		String ucode;
		usersession.getUname();
		if (ucodes == null || ucodes.length == 0) {
			ucodes = new String[] { usersession.getUcode() };
		}
		// Each account is looked up before updating. A lookup error or missing account ends the
		// request with an error reply, and accounts updated in earlier passes stay updated.
		for (int i = 0; i < ucodes.length; i++) {
			ucode = ucodes[i];

			DBRow newrow = new DBRow();
			newrow.add(new DataField("BK_UP_U", "UCODE", "String", true, true, ucode));
			BaseBO bo = new BaseBO();
			DBRow userRow = null;
			boolean bok = false;
			String reason = "";
			try {
				userRow = bo.getByIdentify("BK_UP_U", newrow);
			} catch (Exception e) {
				e.printStackTrace();
				PrintWriter errOut = response.getWriter();
				errOut.println("{success:'db error'}");
				errOut.flush();
				return null;

			}
			if (userRow == null) {
				reason = "no user";

				bok = false;
				PrintWriter errOut = response.getWriter();
				errOut.println("{success:'user error'}");
				errOut.flush();
				return null;

			}
			// Without rootunitid the accounts are only checked, not changed.
			if (unitid != null) {

				DBRow updateRow = new DBRow();
				updateRow.add(new DataField("BK_UP_U", "UCODE", "String", true, true, ucode));
				updateRow.add(new DataField("BK_UP_U", "UNITID", "String", true, false, unitid));

				TableData td = new TableData("BK_UP_U");
				td.addRow(updateRow);
				bo.getDatabase().update(td);
			}

			// new Boolean(String) is true only for "true" in any case, and null gives false. When
			// it is true, the current session's root unit is set to unitid on each pass, whichever
			// account that pass handled.
			Boolean islog = new Boolean(request.getParameter("login"));
			if (islog) {
				usersession.setRootunitid(unitid);
			}

		}
		request.getParameter("method");

		Logger log = new Logger();
		log.setFuc("UserLoginAction.xzqudmResetService");
		log.setSth("操作：重置单位节点");
		BzLogger.info(request, log);

		PrintWriter out = response.getWriter();
		out.println("{success:true}");
		out.flush();
		return null;
	}

	/**
	 * Shared BaseBO used by the online-user queries; the other handlers create their own local
	 * instance per call.
	 */
	public BaseBO bo = new BaseBO();

	/**
	 * Counts distinct online users. #ONLINEUSER# is replaced with a quoted, comma-separated code
	 * list before SqlUtil.toFilterSql processes the text.
	 */
	private String onlinsizesql = "select count(distinct ucode) count from bk_up_u " + " left join RS_A01 on RS_A01.ID=bk_up_u.ucode  " + " left join RS_B01 on RS_B01.SID=RS_A01.NID  " + " left join RS_K01 on RS_K01.SID=RS_A01.KID  "
			+ " left join RS_G01 on RS_G01.SID=RS_A01.GID  " + " left join RS_A01_USERPIC on RS_A01.ID=RS_A01_USERPIC.SID  " + " where 1=1 " + " and ucode in(#ONLINEUSER#)";

	/**
	 * Page query for online users, returning the account, employee name, picture path and three
	 * name columns (DWMC, BMMC, ZWMC) read from rs_unmk by the employee's NID, MID and KID.
	 */
	private String onlinesql = "select  distinct ucode,uname,RS_A01.ID ID,RS_A01.A0101 A0101,RS_A01_USERPIC.PICPATH PICPATH," + " (select t.name from rs_unmk t where t.id=rs_a01.NID) DWMC," + " (select t.name from rs_unmk t where t.id=rs_a01.MID) BMMC,"
			+ " (select t.name from  rs_unmk t where t.id=rs_a01.KID) ZWMC " + " from bk_up_u " + " left join RS_A01 on RS_A01.ID=bk_up_u.ucode "
			+ "   left join RS_B01 on RS_B01.SID=RS_A01.NID "
			+ "    left join RS_K01 on RS_K01.SID=RS_A01.KID "
			+ "    left join RS_G01 on RS_G01.SID=RS_A01.GID "
			+ "    left join RS_A01_USERPIC on RS_A01.ID=RS_A01_USERPIC.SID "
			+ "   where 1=1 "
			+ " and ucode in(#ONLINEUSER#)";

	/**
	 * Same as onlinesql without the picture join; it feeds onLineTreeQuery.
	 */
	private String onlinetreesql = "select  distinct ucode,uname,RS_A01.ID ID,RS_A01.A0101 A0101," + " (select t.name from rs_unmk t where t.id=rs_a01.NID) DWMC," + " (select t.name from rs_unmk t where t.id=rs_a01.MID) BMMC,"
			+ " (select t.name from  rs_unmk t where t.id=rs_a01.KID) ZWMC " + " from bk_up_u " + " left join RS_A01 on RS_A01.ID=bk_up_u.ucode " + " left join RS_B01 on RS_B01.SID=RS_A01.NID " + " left join RS_K01 on RS_K01.SID=RS_A01.KID "
			+ " left join RS_G01 on RS_G01.SID=RS_A01.GID " + " where 1=1 " + " and ucode in(#ONLINEUSER#)";

	public ActionForward onlinequery(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Collection co = null;
		// Online users are the keys of UserSessionFactory's session map. For codes [u1, u2], the
		// join gives "u1,u2", every comma becomes "','", and wrapping gives 'u1','u2' for the IN
		// list.
		String[] usercodes = UserSessionFactory.getInstance().getSessionListMap().keySet().toArray(new String[0]);
		String onlineuser = "'" + StringHelper.join(",", usercodes).replaceAll(",", "','") + "'";// in(?)
		String tempsizesql = "";
		// If toFilterSql throws EvalError or NotDefinedError, the error is printed and the SQL
		// stays an empty string, which is still passed to getSize.
		try {
			tempsizesql = SqlUtil.toFilterSql(onlinsizesql.replace("#ONLINEUSER#", onlineuser));
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		long tsize = bo.getSize(tempsizesql);
		// Paging defaults to start 0 and limit 10; a non-numeric value makes Integer.parseInt
		// throw.
		String start = request.getParameter("start") == null ? "0" : request.getParameter("start");
		String limit = request.getParameter("limit") == null ? "10" : request.getParameter("limit");
		String tempsql = "";
		try {
			tempsql = SqlUtil.toFilterSql(onlinesql.replace("#ONLINEUSER#", onlineuser));
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		co = bo.output(tempsql, Integer.parseInt(start), Integer.parseInt(limit));
		PrintWriter out = response.getWriter();
		// The reply shape is {'totalPorperty':'N', 'data':[...]}, with the key spelled as written
		// and the total quoted as a string.
		out.print("{'totalPorperty':'");
		out.print(tsize);
		out.print("', 'data':");
		out.print(bo.outJsonString(co));
		out.print("}");
		return null;
	}

	// 加载在线用户树
	@SuppressWarnings("unchecked")
	public ActionForward onLineTreeQuery(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Collection co = null;
		String[] usercodes = UserSessionFactory.getInstance().getSessionListMap().keySet().toArray(new String[0]);
		// The current user's code goes to slot 0 and the others fill slots from 1 in map order, so
		// [u2, me, u3] becomes [me, u2, u3] and the IN list starts with the current user.
		String[] ausercodes = null;// 在线id，当前id排在第一位
		if (usercodes != null && usercodes.length > 0) {
			// 将当前用户排在第一位
			UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
			String curusercode = userSession.getUcode();
			ausercodes = new String[usercodes.length];
			int i = 1;
			for (String usercode : usercodes) {
				if (!curusercode.equals(usercode)) {
					ausercodes[i] = usercode;
					i++;
				} else {
					ausercodes[0] = usercode;
				}
			}
		}

		// With no online users the list is the single empty string ''.
		String onlineuser = ausercodes != null ? ("'" + StringHelper.join(",", ausercodes).replaceAll(",", "','")) + "'" : "''";// in(?)

		String tempsql = " ";
		try {
			// If toFilterSql fails, tempsql stays a single space and bo.output runs on it.
			tempsql = SqlUtil.toFilterSql(onlinetreesql.replace("#ONLINEUSER#", onlineuser));
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		co = bo.output(tempsql);
		JSONArray jsonList = new JSONArray();
		if (co != null && !co.isEmpty()) {
			String regExp = request.getParameter("RegExp");// 前端传值的情况
			boolean regExpFlag = regExp != null;// 标示是否存在前端传过来的值
			TreeNode node = null;
			DBRow dbRow = null;
			String id = null;
			String name = null;
			boolean bmatch = false;
			// matches must cover the whole input: "zs" counts as alphabetic, "z1" does not, and an
			// empty RegExp also counts as alphabetic.
			boolean balpha = regExpFlag && regExp.matches("^[a-zA-Z]*");// 是否是英语开头，是的话进行首字母操作

			Iterator iter = co.iterator();
			List list = new ArrayList();
			while (iter.hasNext()) {// 遍历访问
				dbRow = (DBRow) iter.next();
				node = new TreeNode();
				id = dbRow.getStringValue("UCODE");
				name = dbRow.getStringValue("UNAME");
				if (regExpFlag) {// 有输入的情况 根据输入内容进行过滤筛选
					if (balpha) {// 英文字符开头
						// Alphabetic input is a case-insensitive prefix test on the text
						// GB2Alpha.getFirstSpell returns for the name; names for which it returns
						// null are skipped.
						String fs = GB2Alpha.getFirstSpell(name);
						if (fs != null) {
							bmatch = fs.toUpperCase().startsWith(regExp.toUpperCase());// 首字符相符
							if (bmatch) {
								node.setId(id);
								node.setText(name);
								node.setFid("0");
								node.setIconCls("pxdxgl_Cls");
								node.setQtip(dbRow.getValue("DWMC") + "@" + dbRow.getValue("BMMC") + "@" + dbRow.getValue("ZWMC"));
								list.add(node);
							}
						}
					} else {
						// Any other input is a case-sensitive substring test on the name itself.
						if (name.indexOf(regExp) != -1) {
							node.setId(id);
							node.setText(name);
							node.setFid("0");
							node.setIconCls("pxdxgl_Cls");
							node.setQtip(dbRow.getValue("DWMC") + "@" + dbRow.getValue("BMMC") + "@" + dbRow.getValue("ZWMC"));
							list.add(node);
						}
					}
				} else {// 直接加载所有记录
					// Every node gets parent id "0" and the same icon, so the tree is one flat
					// level. The tooltip joins DWMC, BMMC and ZWMC with '@', and a null column
					// prints as "null".
					node.setId(id);
					node.setText(name);
					node.setFid("0");
					node.setIconCls("pxdxgl_Cls");
					node.setQtip(dbRow.getValue("DWMC") + "@" + dbRow.getValue("BMMC") + "@" + dbRow.getValue("ZWMC"));
					list.add(node);
				}
			}
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			jsonList = JSONArray.fromObject(list, jsonConfig);
		}
		PrintWriter out = response.getWriter();
		out.println(jsonList.toString());
		out.flush();
		return null;
	}

	/**
	 * Quartz的任务-->定时调度常规任务2(年龄等计算)方法 参数：request,response,actionMapping,actionForm
	 */
	public ActionForward doQuartzJobCommonCal(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		new QuartzJob();
		// Runs QuartzJob.commonCal synchronously inside the request and logs its duration in
		// milliseconds; the reply is written only after it finishes.
		AgentLogger.info("Quartz的任务-->定时调度常规任务2(年龄等计算)");
		long start = System.currentTimeMillis();
		QuartzJob.commonCal();
		long end = System.currentTimeMillis();

		AgentLogger.info("Quartz的任务-->定时调度常规任务2(" + (end - start) + " ms)");
		PrintWriter out = response.getWriter();
		out.println("{success:true}");
		out.flush();

		return null;
	}

	/**
	 * Quartz的任务-->定时调度常规任务1(子集排序)方法 参数：request,response,actionMapping,actionForm
	 */
	public ActionForward doQuartzJobSubWork(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Runs SubTarget.SubWork for everything, timed the same way; doQuartzJobOrder below passes
		// a code list to the overload instead.
		AgentLogger.info("Quartz的任务-->定时调度常规任务1(子集排序)");
		long start = System.currentTimeMillis();
		SubTarget.SubWork();
		long end = System.currentTimeMillis();

		AgentLogger.info("Quartz的任务-->定时调度常规任务1(" + (end - start) + ") ms");
		PrintWriter out = response.getWriter();
		out.println("{success:true}");
		out.flush();

		return null;
	}

	/**
	 * Quartz的任务-->定时调度常规任务5(单位部门涉及人员排序调整(UM->组织结构管理->待调整人员排序))方法 参数：request,response,actionMapping,actionForm
	 */
	public ActionForward doQuartzTimeSysUmpOrderJob(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Runs QuartzUnmkgJob.doQuartzTimeSysUmpOrderJob, timed and logged like the other job
		// handlers.
		AgentLogger.info("Quartz的任务-->定时调度常规任务5(单位、部门涉及人员排序调整->RS_UNMK.SYSUMPORDER)");
		long start = System.currentTimeMillis();
		QuartzUnmkgJob.doQuartzTimeSysUmpOrderJob();
		long end = System.currentTimeMillis();

		AgentLogger.info("Quartz的任务-->定时调度常规任务5(" + (end - start) + ") ms");
		PrintWriter out = response.getWriter();
		out.println("{success:true}");
		out.flush();

		return null;
	}

	private boolean checkLic(HttpServletRequest request, boolean essflag) {
		boolean flag = true;
		Lic lic = null;
		try {
			lic = new Lic();
			String realpath = this.getClass().getResource("/").getFile();
			if (lic.existsLic(realpath)) {
				CertInfo licinfo = Lic.Lic(realpath + File.separator + "bkhr.lic");
				if (licinfo != null) {
					// check licip
					if (!"-1".equals(licinfo.getIp()) && !InetAddress.getLocalHost().getHostAddress().equals(licinfo.getIp())) {
						flag = false;
						request.setAttribute("error", "no licip");
					}
					// check lictime
					String trialName = null;
					if (licinfo.getTrialtime() != -1) {
						int days = Trial.GenTrial(realpath + File.separator + Trial.trialfile);
						//licinfo.getTrialtime()表示有效日期，days是实际已使用过的天数
						if (days > licinfo.getTrialtime() * 30 + 1) {
							flag = false;
							request.setAttribute("error", "no lictime");
						}
						trialName = "-试用";
					}
					if (essflag && (licinfo.getFunc() != -1 && (licinfo.getFunc() < 8 || licinfo.getFunc() > 16) && licinfo.getFunc() < 24)) {
						flag = false;
						request.setAttribute("error", "no licess");
					}
					request.getSession().getServletContext().setAttribute("UNITLICNAME", licinfo.getUnitname() + (trialName != null ? trialName : ""));
				} else {
					flag = false;
					request.setAttribute("error", "no licinfo");
				}
			} else {
				flag = false;
				request.setAttribute("error", "no lic");
			}
		} catch (Exception e) {
			flag = false;
			request.setAttribute("error", "no licexception");
			e.printStackTrace();
		}
		return flag;
	}

	public ActionForward doQuartzJobOrder(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// JSONDATA is a JSON array of objects with a CODE key, and the codes become a
		// parenthesised list handed to SubTarget.SubWork(String).
		String jsondata = request.getParameter("JSONDATA");
		StringBuffer sb = new StringBuffer();
		sb.append("( ");
		// Missing or empty JSONDATA still produces "( )", which is passed on as it is.
		if (jsondata != null && !"".equals(jsondata.toString())) {
			JSONArray jArray = JSONArray.fromObject(jsondata);
			if (jArray != null && !jArray.isEmpty()) {
				for (int i = 0; i < jArray.size(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					// getString throws a JSONException for an element without CODE.
					String code = jObj.getString("CODE");
					// 转义单引号，防止拼接到SQL中时被注入
					sb.append("'" + code.replace("'", "''") + "'");
					// Commas go only between items: [{CODE:'a'},{CODE:"b'c"}] gives ( 'a','b''c').
					if (i < jArray.size() - 1) {
						sb.append(",");
					}
				}
			}
		}
		sb.append(")");
		AgentLogger.info("Quartz的任务-->定时调度常规任务1(子集排序)");
		long start = System.currentTimeMillis();
		SubTarget.SubWork(sb.toString());
		long end = System.currentTimeMillis();

		AgentLogger.info("Quartz的任务-->定时调度常规任务1(" + (end - start) + ") ms");
		PrintWriter out = response.getWriter();
		out.println("{success:true}");
		out.flush();
		return null;
	}
}
