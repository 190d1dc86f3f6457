/*
 * Star marker serialized with type "star"; buildJSON adds rotation and hollow to the base dot's
 * JSON object only when each has been set.
 */
package com.galdario.ofcgwt.client.model.elements.dot;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class Star extends BaseDot {

  private Integer rotation;
  private Boolean hollow;

  public Star() {
    this(null);
  }

  public Star(Number value) {
    super("star", value);
  }

  @Override
  public JSON buildJSON() {
    JSONObject json = (JSONObject) super.buildJSON();

    if (rotation != null) {
      json.put("rotation", rotation.intValue());
    }

    if (hollow != null) {
      json.put("hollow", hollow);
    }

    return json;
  }

  public Integer getRotation() {
    return rotation;
  }

  /**
   * A hollow value that was never set reads as false here, while buildJSON omits the key entirely.
   */
  public boolean isHollow() {
    return hollow != null && hollow.booleanValue();
  }

  @Override
  public void setHollow(Boolean hollow) {
    this.hollow = hollow;
  }

  public void setRotation(Integer rotation) {
    this.rotation = rotation;
  }

}
