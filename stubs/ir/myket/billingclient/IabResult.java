// Stand-in for the Myket billing client, which is not served: the result of a billing call.
package ir.myket.billingclient;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * Takes a success flag where the Myket class takes a response code.
     */
    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
