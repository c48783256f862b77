package nl.quarara.esp.adapter;

import java.io.Serializable;

/**
 * Scroll, height and focus state of a screen.
 */
public class ScreenState implements Serializable {
  private static final long serialVersionUID = 4319849120323949435L;
  public String left = "0";
  public String top = "0";
  public String height = "";
  public String focus = "";

  /**
   * Resets the scrolling and focus state.
   */
  public void reset() {
    resetScrolling();
    resetFocus();
  }

  /**
   * Resets the scrolling part of the screen state.
   */
  public void resetScrolling() {
    left = "0";
    top = "0";
  }

  /**
   * Resets the focus part of the screen state.
   */
  public void resetFocus() {
    focus = "";
  }
}
