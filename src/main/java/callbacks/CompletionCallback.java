package callbacks;

/**
 * Told when a screen's ad or consent step has finished.
 */
public interface CompletionCallback {
    void onComplete();
}
