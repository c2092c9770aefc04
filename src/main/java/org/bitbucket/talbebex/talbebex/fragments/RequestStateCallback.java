/*
 * Callback for an asynchronous request: a typed result on success, a message on failure.
 */
package org.bitbucket.talbebex.talbebex.fragments;

public interface RequestStateCallback<T> {

    void onSuccess(T result);
    void onFailure(String message);
}
