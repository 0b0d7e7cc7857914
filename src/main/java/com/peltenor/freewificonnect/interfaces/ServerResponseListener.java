/*
 * Callback for a server request, with success overloads for a generic result and for Wi-Fi models,
 * plus an error case.
 */
package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.List;

public interface ServerResponseListener {
    void onSuccess(Object result);
    void onSuccess(List<WifiModel> wifiModels);
    void onError();
}
