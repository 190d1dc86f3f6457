/*
 * Bow marker serialized with type "bow"; buildJSON extends the base dot's JSON object with an
 * optional rotation.
 */
package com.galdario.ofcgwt.client.model.elements.dot;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class Bow extends BaseDot {

  private Integer rotation;

  public Bow() {
    this(null);
  }

  public Bow(Number value) {
    super("bow", value);
  }

  @Override
  public JSON buildJSON() {
    JSONObject json = (JSONObject) super.buildJSON();

    if (rotation != null) {
      // Written as a plain int, and only when a rotation has been set.
      json.put("rotation", rotation.intValue());
    }

    return json;
  }

  public Integer getRotation() {
    return rotation;
  }

  public void setRotation(Integer rotation) {
    this.rotation = rotation;
  }

}
