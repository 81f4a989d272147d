package response;

/**
 * A server status with its key (the mail code or export code), as the view models pass it on.
 */
public class ApiResponse {
    private int status;
    private String key;

    public ApiResponse(int status, String key) {
        this.status = status;
        this.key = key;
    }

    public int getCode() {
        return status;
    }

    public String getData() {
        return key;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
