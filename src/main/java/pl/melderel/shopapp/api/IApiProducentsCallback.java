/*
 * Receives the list of Producent entries on success, or a bare error signal.
 */
package pl.melderel.shopapp.api;

import java.util.ArrayList;

import pl.melderel.shopapp.data.Producent;

public interface IApiProducentsCallback {
    public void getProducentsSuccess(ArrayList<Producent> producents);
    public void getProducentsError();
}
