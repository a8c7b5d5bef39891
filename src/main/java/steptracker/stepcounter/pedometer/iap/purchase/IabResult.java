/*
 * Pairs a billing response code with its message; the fields are package-private, so outside this
 * package only the message can be read.
 */
package steptracker.stepcounter.pedometer.iap.purchase;

/** Outcome of a billing operation: a response code and its message. */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
