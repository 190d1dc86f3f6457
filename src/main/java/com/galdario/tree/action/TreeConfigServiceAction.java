/*
 * Declares an empty Struts service action with no members of its own.
 */
package com.galdario.tree.action;

import com.altedor.base.BaseServiceAction;

public class TreeConfigServiceAction  extends  BaseServiceAction
{
}
