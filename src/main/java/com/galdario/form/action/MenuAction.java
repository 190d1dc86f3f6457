package com.galdario.form.action;

import com.galdario.form.model.MenuBO;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Each action writes the menu string built by MenuBO straight to the response. It returns null so
 * Struts does not forward anywhere. The five methods differ only in the root key they pass.
 */
public class MenuAction extends BaseServiceAction {

    public MenuAction() {
        super();
    }

    /**
     * 取得一级目录
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return null，菜单直接写入响应
     * throws Exception
     */
    public org.apache.struts.action.ActionForward getMenusToAddEvent(org.apache.struts.action.ActionMapping mapping,
                                                                     ActionForm form,
                                                                     HttpServletRequest request,
                                                                     HttpServletResponse response) throws Exception {

        // No content type is set here. The response carries whatever the container or earlier
        // filters set.
        PrintWriter out = response.getWriter();
        MenuBO bo = new MenuBO();
        // "BK_ROOT" is the root key, so this returns the top-level menus.
        String menus = bo.getMenusToAddEvent("BK_ROOT");
        // The writer is neither flushed nor closed here. The container commits the output when the
        // request ends.
        out.print(menus);
        // A null forward tells Struts the response is already complete. Returning a forward after
        // printing would try to render a page into a response that already holds output.
        return null;


    }

    /**
     * 取得 menu_gzgl 下的菜单
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return null，菜单直接写入响应
     * throws Exception
     */
    public org.apache.struts.action.ActionForward getMenusGZToAddEvent(org.apache.struts.action.ActionMapping mapping,
                                                                       ActionForm form,
                                                                       HttpServletRequest request,
                                                                       HttpServletResponse response) throws Exception {

        PrintWriter out = response.getWriter();
        MenuBO bo = new MenuBO();
        // Same as above, but rooted at "menu_gzgl".
        String menus = bo.getMenusToAddEvent("menu_gzgl");
        out.print(menus);
        return null;
    }

    /**
     * 取得 menu_tbhz 下的菜单
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return null，菜单直接写入响应
     * throws Exception
     */
    public org.apache.struts.action.ActionForward getMenusTBToAddEvent(org.apache.struts.action.ActionMapping mapping,
                                                                       ActionForm form,
                                                                       HttpServletRequest request,
                                                                       HttpServletResponse response) throws Exception {

        PrintWriter out = response.getWriter();
        MenuBO bo = new MenuBO();
        // Same as above, but rooted at "menu_tbhz".
        String menus = bo.getMenusToAddEvent("menu_tbhz");
        out.print(menus);
        return null;
    }

    /**
     * 取得 menu_jxgl 下的菜单
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return null，菜单直接写入响应
     * throws Exception
     */
    public org.apache.struts.action.ActionForward getMenusPMToAddEvent(org.apache.struts.action.ActionMapping mapping,
                                                                       ActionForm form,
                                                                       HttpServletRequest request,
                                                                       HttpServletResponse response) throws Exception {

        PrintWriter out = response.getWriter();
        MenuBO bo = new MenuBO();
        // The root key here is "menu_jxgl", not a key built from the method name.
        String menus = bo.getMenusToAddEvent("menu_jxgl");
        out.print(menus);
        return null;
    }

    /**
     * 取得 menu_dtdo 下的菜单
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return null，菜单直接写入响应
     * throws Exception
     */
    public org.apache.struts.action.ActionForward getMenusDTDOToAddEvent(org.apache.struts.action.ActionMapping mapping,
                                                                       ActionForm form,
                                                                       HttpServletRequest request,
                                                                       HttpServletResponse response) throws Exception {

        PrintWriter out = response.getWriter();
        MenuBO bo = new MenuBO();
        // Same as above, but rooted at "menu_dtdo".
        String menus = bo.getMenusToAddEvent("menu_dtdo");
        out.print(menus);
        return null;
    }
}
