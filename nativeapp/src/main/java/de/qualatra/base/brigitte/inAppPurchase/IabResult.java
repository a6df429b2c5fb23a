// Part of the stand-in for the store's in-app billing service (IabHelper), which answers "not purchased".
package de.qualatra.base.brigitte.inAppPurchase;

/**
 * Outcome of an in-app billing operation: the billing response code (0 = OK, 1 = user cancelled,
 * 3 = billing unavailable, 7 = item already owned, 8 = item not owned) and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
