package hms.gui;

/**
 * Told when a background job ends; the message is null when it ended without error.
 */
public interface FinishListener
{
    void onFinish(String message);
}
