package com.calnovo.sdk.presentation.reader.view.custom;

/**
 * What a reader web view must follow after it was restored: whether the screen rotated, and the
 * page it shows.
 */
public class ActionChangeView {

  private boolean isRotate;
  private int position;

  public boolean isRotate() {
    return isRotate;
  }

  public void setIsRotate(boolean isRotate) {
    this.isRotate = isRotate;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
