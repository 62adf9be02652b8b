/*
 * Generic wrapper that Gson fills through its private fields. A reply without code leaves it at 0,
 * so isSuccess is false.
 */
package com.brivirel.sleep.retrofit.http.bean;

/**
 * 业务接口统一返回结构：code、msg、data
 */
public class BaseEntity<T> {

    /**
     * 成功的返回码；9999 表示业务错误，msg 为要提示给用户的文字
     */
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
