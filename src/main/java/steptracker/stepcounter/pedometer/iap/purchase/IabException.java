/*
 * Checked exception that carries an IabResult. Every constructor funnels into the last one, which
 * takes the exception message from the result and keeps the result for getResult.
 */
package steptracker.stepcounter.pedometer.iap.purchase;

/** Thrown to indicate that something went wrong during in-app billing. */
public class IabException extends Exception {
    IabResult result;
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    public IabResult getResult() { return result; }
}
