package app.ui.listeners;

/**
 * Holds a ResultCallback for the PDF export callback and passes each answer on to it.
 */
public class CallbackAdapter implements ResultCallback {

    public final ResultCallback callback;

    public CallbackAdapter(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        callback.onResult(result);
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }
}
