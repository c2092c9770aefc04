/*
 * Single-method callback that hands over an asynchronous result of type E, which may be null.
 */
package org.bitbucket.talbebex.talbebex.rest.callbacks;

public interface EntityCallback<E> {

    void onResult(E data);

}
