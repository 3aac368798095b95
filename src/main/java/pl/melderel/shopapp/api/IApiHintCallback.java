/*
 * Receives search hint strings on success, or a bare error signal.
 */
package pl.melderel.shopapp.api;

import java.util.ArrayList;

public interface IApiHintCallback {
    public void getHintSuccess(ArrayList<String> hints);
    public void getHintError();
}
