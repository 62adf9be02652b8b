/*
 * Stand-in for the outside library Android-PickerView's wheel (com.contrarywind), which no
 * registry here serves: the listener told which row the user picked.
 */
package com.contrarywind.listener;

/**
 * 滚轮选中监听。
 */
public interface OnItemSelectedListener {

    /**
     * Called when the user's scroll or tap settles on a row other than the one before.
     */
    void onItemSelected(int index);
}
