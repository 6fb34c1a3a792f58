/*
 * Stand-in for the maker's time-stamp parser: the result of a call.
 */
package com.valvotra.timestamp.bean.result;

public class Result<T> {

    private final T data;

    public Result(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
