/*
 * Anchor marker for a chart element, serialized as a JSON object of type "anchor" by the base
 * dot's buildJSON plus its own optional fields.
 */
package com.galdario.ofcgwt.client.model.elements.dot;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class Anchor extends BaseDot {

  private Integer rotation;
  private Integer sides;

  public Anchor() {
    this(null);
  }

  public Anchor(Number value) {
    super("anchor", value);
  }

  @Override
  public JSON buildJSON() {
    // Rotation and sides are written only when set, so unset values leave their keys out of the
    // JSON entirely.
    JSONObject json = (JSONObject) super.buildJSON();

    if (rotation != null) {
      json.put("rotation", rotation);
    }

    if (sides != null) {
      json.put("sides", sides);
    }

    return json;
  }

  public Integer getRotation() {
    return rotation;
  }

  public Integer getSides() {
    return sides;
  }

  public void setRotation(Integer rotation) {
    this.rotation = rotation;
  }

  public void setSides(Integer sides) {
    this.sides = sides;
  }

}
