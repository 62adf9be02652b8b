/*
 * Holds a one-method callback type that receives a single value.
 */
package cn.talvilix.superpermission.util;

/**
 * 库内通用的回调接口
 */
public class InterfaceUtil {

    public interface Consumer<T> {
        void accept(T t);
    }
}
