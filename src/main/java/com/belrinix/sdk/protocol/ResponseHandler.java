/*
 * Receives a response result as a success or failure message string.
 */
package com.belrinix.sdk.protocol;

/**
 * 应答处理接口
 *
 *
 */
public interface ResponseHandler {
    public void onSuccess(String message);

    public void onFailed(String message);
    
}
