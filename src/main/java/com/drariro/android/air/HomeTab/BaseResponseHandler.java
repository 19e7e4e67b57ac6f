/*
 * Base for named response callbacks; each of the four receive methods has an empty default body,
 * so a subclass overrides only the payload kinds (JSON, bytes, ints, strings) it handles.
 */
package com.drariro.android.air.HomeTab;

import org.json.JSONObject;

public abstract class BaseResponseHandler {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /*
     * 收到json数据时调用，默认不处理
     */
    public void onResultReceived(int cmdType, JSONObject result){};

    /*
     * 收到byte数组时调用，默认不处理
     */
    public void onBytesReceived(String objIndex, byte[] payload){};

    /*
     * 收到int数据时调用，默认不处理
     */
    public void onIntsReceived(String request, int...result){};

    /*
     * 收到String数据时调用，默认不处理
     */
    public void onStringsReceived(String request, String...strings){};

}
