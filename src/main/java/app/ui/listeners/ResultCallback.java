/*
 * Callback that receives a string result, or a notice of cancellation.
 */
package app.ui.listeners;

public interface ResultCallback {

    void onResult(String result);

    void onCancel();
}
