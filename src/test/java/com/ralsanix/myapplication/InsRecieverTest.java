/*
 * Robolectric tests that send the install-referrer broadcast, check which service the receiver
 * starts and what it stores, then run IPTracker against a local HTTP server and compare the query
 * it receives.
 */
package com.ralsanix.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class InsRecieverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPrefUtil prefs = new SharedPrefUtil(app);

    /**
     * Idling the main looper delivers the broadcast before returning; the result is the next
     * started service, or null when none was started.
     */
    private Intent broadcast(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void referrerIsSavedAndReported() throws Exception {
        // Stand-in for the tracking server
        BlockingQueue<String> queries = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back for the tracking.url
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // 204 with length -1 sends no body, so openStream succeeds and closes at once.
            exchange.sendResponseHeaders(204, -1);
        });
        server.start();
        System.setProperty("tracking.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/?");

        String referrer = "utm_source=s&utm_medium=m_runt&utm_term=t&utm_content=c&utm_campaign=p";
        Intent started = broadcast(referrer);
        assertEquals(IPTracker.class.getName(), started.getComponent().getClassName());

        // The poll below waits up to 10 seconds for the server thread to record the query.
        Robolectric.buildIntentService(IPTracker.class, started).create().startCommand(0, 1);
        // getQuery returns the decoded query, so the encoded referurl value shows as the raw
        // referrer; the rest show utm_source as SOURCE, utm_campaign as CAMP and PUB, utm_medium
        // as PIX.
        assertEquals("referurl=" + referrer + "&SOURCE=s&CAMP=p&PUB=p&PIX=m_runt&UTM_CONTENT=c&utm_term=t&",
                queries.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void defaultsAndStartsOnlyOnce() {
        // A null referrer starts no service and stores nothing, so SOURCE still reads as "".
        assertNull(broadcast(null));
        assertEquals("", prefs.getString("SOURCE"));

        // PIX and utm_term end up as fixed values, not "m" and "null".
        assertNotNull(broadcast("x&utm_source=a&utm_medium=m&utm_term=null"));
        assertEquals("a", prefs.getString("SOURCE"));
        assertEquals("SNK4702_SNK4603_SNK2346", prefs.getString("PIX"));
        assertEquals("snkbeats", prefs.getString("utm_term"));

        // Once one referrer has been handled, a later broadcast starts no service.
        assertNull(broadcast("utm_source=b"));
    }

}
