package app.ui.listeners;

/**
 * Holds a ResultCallback for the a.a.b_2.a_2 interface.
 */
public class CallbackAdapter implements a.a.b_2.a_2 {

    public final ResultCallback callback;

    public CallbackAdapter(ResultCallback callback) {
        this.callback = callback;
    }
}
