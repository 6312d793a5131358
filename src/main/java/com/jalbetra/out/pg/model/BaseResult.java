/*
 * Holds one network response: an error code and error text, a success flag, a payload of type T,
 * and firstNum.
 */
package com.jalbetra.out.pg.model;

import java.io.Serializable;

/**
 * 网络请求 返回结果封装基类.
 *
 * @param <T>
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 错误码
     */
    public int errorno;
    /**
     * 结果实体
     */
    public T data;
    /**
     * 错误信息
     */
    public String errortext;
    /**
     * 是否成功
     */
    public boolean status;
    public String firstNum;

}
