/*
 * Defines what the alpha helper offers: views pass it their press and enable changes, and
 * setChangeable switches the effect on or off.
 */
package com.brivirel.sleep.custom;

public interface PressInterface {
    //设置按下状态
    void setPressed(boolean pressed);
    //设置是否可用
    void setEnabled(boolean enabled);
    //设置是否需要点击效果
    void setChangeable(boolean changeable);
}
