// Stand-in for the App42 callback: the answer to a score request, or its failure.
package com.shephertz.app42.paas.sdk.java;

public interface App42CallBack {

    void onSuccess(Object response);

    void onException(Exception ex);
}
