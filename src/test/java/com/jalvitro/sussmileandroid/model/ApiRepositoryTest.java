/*
 * Calls ApiRepository directly against a stub server, with the app restarted before each test. It
 * checks what comes back through the callback that TestHost.into hands to TestHost.call. The calls
 * covered are login replies and arrival and stock registration, and refusals come back as strings
 * starting with "error:". One test points the base URL at a local HttpServer to see the request a
 * login sends.
 */
package com.jalvitro.sussmileandroid.model;

import static com.jalvitro.sussmileandroid.model.TestHost.call;
import static com.jalvitro.sussmileandroid.model.TestHost.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvitro.sussmileandroid.model.entities.ArrivalRegister;
import com.jalvitro.sussmileandroid.model.entities.ArrivalStatus;
import com.jalvitro.sussmileandroid.model.entities.IO;
import com.jalvitro.sussmileandroid.model.entities.User;
import com.jalvitro.sussmileandroid.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiRepositoryTest {

    private StubServer server;
    private final User user = new User();

    @Before
    public void start() throws Exception {
        TestHost.restartApp();
        server = TestHost.startServer();
        // The user passed with arrival and registration requests.
        user.id = "U1";
        user.name = "TEST";
        user.termName = "01";
        user.placeCd = "B";
    }

    @After
    public void stop() {
        server.stop();
    }


    @Test
    public void loginChecksThePassword() throws Exception {
        ApiRepository repo = ApiRepository.getInstance();
        // The right password returns the user's name; a wrong one returns an error string instead
        // of failing the call.
        assertEquals("TEST", call(f -> repo.getUser("U1", "pw1", "01", into(f))));
        assertTrue(((String) call(f -> repo.getUser("U1", "wrong", "01", into(f)))).startsWith("error:"));
    }

    @Test
    public void loginKeepsThePasswordOutOfTheUrl() throws Exception {
        List<String> urls = new ArrayList<>();
        // Port 0 lets the system pick a free port; every request is recorded and answered 404, so
        // the login fails but its URL is kept.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> { urls.add(ex.getRequestURI().toString()); ex.sendResponseHeaders(404, -1); ex.close(); });
        http.start();
        UserSingleton.getSetting().baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
        call(f -> ApiRepository.getInstance().getUser("U1", "pw1", "01", into(f)));
        http.stop(0);
        // The URL itself is the failure message, showing what it contained.
        assertFalse(urls.get(0), urls.get(0).contains("pw1"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void registeredArrivalLowersTheRemainingQuantity() throws Exception {
        ApiRepository repo = ApiRepository.getInstance();
        List<ArrivalStatus> before = (List<ArrivalStatus>) call(f -> repo.getArrivalStatus(user, into(f)));
        // The stub serves three arrival rows, the first with 25 left.
        assertEquals(3, before.size());
        assertEquals(25, before.get(0).qty);

        ArrivalRegister arrival = new ArrivalRegister();
        arrival.rowId = before.get(0).rowId;
        arrival.itemNo = before.get(0).itemNo;
        arrival.arrQty = 10;
        arrival.user = user;
        // The reply "1" marks the registration as taken.
        assertEquals("1", call(f -> repo.registerArrival(arrival, into(f))));

        List<ArrivalStatus> after = (List<ArrivalStatus>) call(f -> repo.getArrivalStatus(user, into(f)));
        // 25 − 10 leaves 15 on the same row.
        assertEquals(15, after.get(0).qty);
    }

    @Test
    public void refusedRegistrationComesThroughOnError() throws Exception {
        IO io = new IO();
        io.itemNo = "ITM-A";
        io.originLocation = "A-01";
        io.destLocation = "";
        // 31 is one above the 30 of ITM-A at A-01, so the registration is refused.
        io.qty = 31;
        io.user = user;
        Object reply = call(f -> ApiRepository.getInstance().registerIO(io, into(f)));
        // String.valueOf puts any non-string reply into the failure message.
        assertTrue(String.valueOf(reply), ((String) reply).startsWith("error:在庫"));
    }
}
