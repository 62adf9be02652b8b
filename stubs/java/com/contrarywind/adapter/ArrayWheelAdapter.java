/*
 * Stand-in for the outside library Android-PickerView's wheel (com.contrarywind), which no
 * registry here serves: the rows of a WheelView taken from a list.
 */
package com.contrarywind.adapter;

import java.util.List;

/**
 * 滚轮数据：一行一个列表元素，显示其 toString。
 */
public class ArrayWheelAdapter<T> {
    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    public int getItemsCount() {
        return mItems.size();
    }

    public T getItem(int index) {
        return mItems.get(index);
    }
}
