/*
 * Outcome of an async request; DoBase.jsonObjectRequest calls exactly one of the two methods, on
 * the main thread.
 */
package com.weldetec.interfaces;

public interface DoResponse<T> {

    void success(T result);

    void exception(Exception ex);
}
