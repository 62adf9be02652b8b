/*
 * Describes one sound resource or folder entry: image paths, a file path, a duration, integer
 * flags and a selection mark. Extending BaseBean lets the whole object be written to preferences
 * and read back under keys such as SleepSourceBean.name. Implementing Serializable lets it pass
 * through Java serialization.
 */
package com.brivirel.sleep.bean;

import java.io.Serializable;

/**
 * The type argument is what BaseBean's entityClass resolves to, so keep this class a direct
 * subclass of a parameterized BaseBean.
 */
public class SleepSourceBean extends BaseBean<SleepSourceBean> implements Serializable {

    /**
     * Field names, not getter names, form the preference keys, so renaming a field orphans any
     * value already saved under the old name.
     */
    private String dir_img;
    /**
     * Every field type here is String, int or boolean, and getKeyValue in BaseBean can read each
     * of these back.
     */
    private int duration;
    private String file_path;
    private String icon_select_img;
    private String icon_unselect_img;
    private int is_dir;
    private int is_mix;
    private int is_vip;
    private String name;
    private int parent_id;
    private int resource_id;
    private int sort;
    /**
     * Although it is only a selection mark, it is a declared field, so saveObject and getObject
     * store and restore it like the others.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDir_img() {
        return dir_img;
    }

    public void setDir_img(String dir_img) {
        this.dir_img = dir_img;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getIcon_select_img() {
        return icon_select_img;
    }

    public void setIcon_select_img(String icon_select_img) {
        this.icon_select_img = icon_select_img;
    }

    public String getIcon_unselect_img() {
        return icon_unselect_img;
    }

    public void setIcon_unselect_img(String icon_unselect_img) {
        this.icon_unselect_img = icon_unselect_img;
    }

    public int getIs_dir() {
        return is_dir;
    }

    public void setIs_dir(int is_dir) {
        this.is_dir = is_dir;
    }

    public int getIs_mix() {
        return is_mix;
    }

    public void setIs_mix(int is_mix) {
        this.is_mix = is_mix;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getResource_id() {
        return resource_id;
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Lists every field, isSelected included; strings are quoted and nulls show as 'null'.
     */
    @Override
    public String toString() {
        return "SleepSourceBean{" +
                "dir_img='" + dir_img + '\'' +
                ", duration=" + duration +
                ", file_path='" + file_path + '\'' +
                ", icon_select_img='" + icon_select_img + '\'' +
                ", icon_unselect_img='" + icon_unselect_img + '\'' +
                ", is_dir=" + is_dir +
                ", is_mix=" + is_mix +
                ", is_vip=" + is_vip +
                ", name='" + name + '\'' +
                ", parent_id=" + parent_id +
                ", resource_id=" + resource_id +
                ", sort=" + sort +
                ", isSelected=" + isSelected +
                '}';
    }
}
