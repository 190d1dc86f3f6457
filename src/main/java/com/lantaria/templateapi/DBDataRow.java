/*
 * A raw ArrayList marked Serializable that adds no members of its own.
 */
package com.lantaria.templateapi;

import java.io.Serializable;
import java.util.ArrayList;

public class DBDataRow extends ArrayList implements Serializable{

}
