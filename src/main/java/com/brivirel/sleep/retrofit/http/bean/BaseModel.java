/*
 * Capitalised field names match the JSON keys Gson reads, and success uses the same 200 code.
 */
package com.brivirel.sleep.retrofit.http.bean;

/**
 * 版本更新接口的返回结构：Code、Message、Data
 */
public class BaseModel<T> {

    private int Code;
    private String Message;
    private T Data;

    public boolean isSuccess() {
        return Code == BaseEntity.CODE_SUCCESS;
    }

    public T getData() {
        return Data;
    }
}
