package iap.data;

/**
 * Stand-in piece of the store vendor's IAP helper (see README, "Stand-ins"), written from its callers.
 * The session PurchaseManager holds; it carries no state of its own.
 */
public class SessionInfo {
}
