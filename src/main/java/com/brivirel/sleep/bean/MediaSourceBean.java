/*
 * Mutable holder for a playable sound: its display name, its file path and a flag that separates
 * nature sounds from the rest.
 */
package com.brivirel.sleep.bean;

public class MediaSourceBean {
    private String sourceName;
    private String filePath;
    /**
     * Read through isNature() and written through setNature(), following JavaBean boolean naming.
     */
    private boolean isNature;

    public MediaSourceBean() {
    }

    /**
     * The flag comes first here, unlike the field order.
     */
    public MediaSourceBean(boolean isNature, String sourceName, String filePath) {
        this.isNature = isNature;
        this.sourceName = sourceName;
        this.filePath = filePath;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isNature() {
        return isNature;
    }

    public void setNature(boolean nature) {
        isNature = nature;
    }

    /**
     * Both strings are wrapped in quotes, so a null prints as 'null' inside them.
     */
    @Override
    public String toString() {
        return "MediaSourceBean{" +
                "sourceName='" + sourceName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", isNature=" + isNature +
                '}';
    }
}
