// Stand-in for the Kookong IR SDK's callback of one request; called on the main thread.
package com.hzy.tvmao.interf;

public interface IRequestResult<T> {
    void onSuccess(String msg, T result);

    void onFail(Integer errorCode, String msg);
}
