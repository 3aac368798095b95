/*
 * Checks Api against the test server. Every request sends its answer through a producers callback
 * that records "success N" or "error". Each kind of failure must end in the error callback: a bad
 * status, a body that is not JSON, and a port with nothing listening. Cancelling must drop an
 * answer while the request itself still reaches the server.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;

import pl.melderel.shopapp.api.Api;
import pl.melderel.shopapp.api.IApiProducentsCallback;
import pl.melderel.shopapp.data.Producent;

/** The client of the shop's server, which every screen's data comes through. */
public class ApiTest extends ShopTest {
    /**
     * Filled on the main thread by the callbacks below; the tests read only the first entry.
     */
    private final ArrayList<String> answers = new ArrayList<>();

    private Api api() {
        Api api = new Api(null);
        api.bindProducentsCallback(new IApiProducentsCallback() {
            @Override
            public void getProducentsSuccess(ArrayList<Producent> producents) {
                answers.add("success " + producents.size());
            }

            @Override
            public void getProducentsError() {
                answers.add("error");
            }
        });
        return api;
    }

    /**
     * Sets the server property before the request because Api reads it anew on every request.
     * Clearing answers beforehand makes the wait stop at this request's answer.
     */
    private String answerFrom(String serverUrl) throws Exception {
        System.setProperty(Api.SERVER_PROPERTY, serverUrl);
        answers.clear();
        api().getProducents();
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void errorsOfEveryKindReachTheErrorCallback() throws Exception {
        assertEquals("success 5", answerFrom(server.url()));
        // Api appends its path to the server URL, so this request goes to "/missing/producents",
        // which the assertion expects to answer with a status other than 200.
        assertEquals("a bad status", "error", answerFrom(server.url() + "/missing"));
        assertEquals("an answer that is no JSON", "error", answerFrom(server.url() + "/photo"));
        int closedPort;
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves a
        // port with nothing listening, so the connection throws IOException and Api reports an
        // error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("a server that is down", "error", answerFrom("http://localhost:" + closedPort));
    }

    @Test
    public void cancelledRequestsNeverAnswer() throws Exception {
        // The cancel comes right after the request. The server still sees the request, counted
        // below, but the answer is dropped. A request made after the cancel carries the new
        // generation and answers normally.
        Api api = api();
        api.getProducents();
        api.cancelRequests();
        settle();
        assertEquals(1, requests("/producents"));
        assertEquals(0, answers.size());
        api.getProducents();
        waitFor(() -> !answers.isEmpty());
    }
}
