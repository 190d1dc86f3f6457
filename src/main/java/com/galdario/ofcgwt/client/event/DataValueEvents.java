package com.galdario.ofcgwt.client.event;

/**
 * Possible events that can be defined for Open Flash data values.
 *
 */
public class DataValueEvents {

  /**
   * The text passed along when clicking on a data value.
   */
  protected String onClickText;
  
  /**
   * The JS function to invoke when clicking on a data value.
   */
  protected String onClick;

  /**
   * Neither field is validated or defaulted, so both getters return null until the matching setter
   * has been called.
   */
  public String getOnClickText() {
    return onClickText;
  }

  public void setOnClickText(String onClickText) {
    this.onClickText = onClickText;
  }

  public String getOnClick() {
    return onClick;
  }

  public void setOnClick(String onClick) {
    this.onClick = onClick;
  }

}
