/*
 * Receives the outcome of a network request: the result JSON text, or an error message.
 */
package net.galdelio.ad.api.listener;

public interface NetRequestListener {
    void onSuccess(String resultJson);

    void onError(String errMsg);
}
