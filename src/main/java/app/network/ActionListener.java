/*
 * Declares the single hook that ApiRequest's finish step calls after delivery.
 */
package app.network;

/**
 * Finish callback of an ApiRequest: called after its answer or its error has been delivered,
 * always.
 */
public interface ActionListener {
    void onActionFinished();
}
