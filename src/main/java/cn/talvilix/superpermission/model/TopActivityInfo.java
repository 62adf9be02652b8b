/*
 * Package and top activity names for a foreground app, empty by default.
 */
package cn.talvilix.superpermission.model;

public class TopActivityInfo {
    public String packageName;
    public String topActivityName;

    public TopActivityInfo() {
        packageName = "";
        topActivityName = "";
    }
}
