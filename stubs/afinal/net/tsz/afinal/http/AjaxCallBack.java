/*
 * Stand-in for the afinal HTTP library's callback, which no registry serves: FinalHttp hands each
 * request's outcome to one of these on the main thread. Callers override and call super.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status of an error reply, or 0 when no reply came.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
