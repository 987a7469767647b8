/*
 * Callback reporting whether the keyboard became visible, and its height.
 */
package mxb.projects.utils;

public interface OnKeyboardVisibilityListener {
  public void onVisibilityChanged(boolean visible,int keyboard_height);
}
