package fr.telnovan.nsp_sdk;

/**
 * Receives network replies; funcName names the handler that the reply is for.
 */
public interface ICallback {
    void callbackSelector(int ErrorCode, String Request, String Response, String funcName);
}
