/*
 * Raw ArrayList subtype declared Serializable, adding no members of its own.
 */
package com.lantaria.util;

import java.io.Serializable;
import java.util.ArrayList;

public class WsList extends ArrayList implements Serializable {
}
