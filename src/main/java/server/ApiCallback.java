package server;

/**
 * Result of one ServerApiModel call: the server's status with the reply text, or a failure.
 */
public interface ApiCallback {
    void onSuccess(int status, String data);

    void onFailed(String errorInfo, Exception e);
}
