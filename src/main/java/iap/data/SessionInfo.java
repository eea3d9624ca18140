package iap.data;

/**
 * The session PurchaseManager holds; it carries no state of its own.
 */
public class SessionInfo {
}
