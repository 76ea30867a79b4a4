/*
 * Reports either a result of type T through onResult or a failure through onError.
 */
package com.ixtavan.tata.library.base;

public interface GenericCallback<T> {

	void onResult(T result);

	void onError(Throwable e);
}
