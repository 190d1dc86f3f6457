/*
 * JSP tag that, at its end tag, redirects to the login page configured under
 * JGlobals.j51.page.login when the session has no USER_SIGNED attribute.
 */
package com.gartanor.hrims.j51.tags;

import com.altedor.software.tool.JGlobals;
import com.gartanor.hrims.j51.web.util.WebParamUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.TagSupport;

public class LoginValidateTag extends TagSupport {

    public LoginValidateTag() {

    }

    /**
     * Always returns EVAL_PAGE, so the rest of the page is still evaluated after a redirect; a
     * failed redirect is only printed.
     */
    @Override
    public int doEndTag() {
        String sessionAccount = (String) pageContext.getSession().getAttribute(
                WebParamUtil.USER_SIGNED);
        if (sessionAccount == null) {
            HttpServletResponse response = (HttpServletResponse) pageContext
                    .getResponse();
            try {
                String loginPage = JGlobals.getInstance().getProperty(
                        "JGlobals.j51.page.login");
                response
                        .sendRedirect(loginPage);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return EVAL_PAGE;
    }
}
