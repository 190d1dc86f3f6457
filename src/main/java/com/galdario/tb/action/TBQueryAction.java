/*
 * Declares no members, so all behaviour comes from QuerySeriveceAction.
 */
package com.galdario.tb.action;

import com.galdario.target.action.QuerySeriveceAction;

public class TBQueryAction extends QuerySeriveceAction {
}
