/*
 * Holds one parsed server answer. Only the success flag and data are read back through getters;
 * code and msg appear only in toString.
 */
package com.bradedex.updateapplib.domain;

/**
 * The server's answer: {"code":0,"msg":"ok","success":true,"data":{...}}.
 */
public class ApiResult<T> {
    private int code;
    private String msg;
    private boolean success;
    private T data;

    /**
     * T is whatever data type the answer was parsed into, for example UpdateInfo.
     */
    public ApiResult(int code, String msg, boolean success, T data) {
        this.code = code;
        this.msg = msg;
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", msg='" + msg + "', success=" + success + ", data=" + data + '}';
    }
}
