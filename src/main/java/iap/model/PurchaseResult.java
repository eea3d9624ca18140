package iap.model;

/**
 * Stand-in piece of the store vendor's IAP helper (see README, "Stand-ins"), written from its callers.
 * Outcome of a purchase screen: an error code (0 none, 1 cancelled, negative a failure) and its text.
 * It starts as cancelled.
 */
public class PurchaseResult {
	/**
	 * A screen that never records an outcome reads as cancelled rather than as success.
	 */
	public int errorCode = 1;
	public String errorString = "";
}
