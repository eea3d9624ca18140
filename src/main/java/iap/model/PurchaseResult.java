package iap.model;

/**
 * Outcome of a purchase screen: an error code (0 none, 1 cancelled, negative a failure) and its text.
 * It starts as cancelled.
 */
public class PurchaseResult {
	public int errorCode = 1;
	public String errorString = "";
}
