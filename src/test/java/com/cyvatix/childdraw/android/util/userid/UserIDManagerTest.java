/*
 * Tests UserIDManager's user-ID request and email lookup against a MockWebServer handed to
 * TestUtil.startChargeServer. The dispatcher records the latest form per endpoint and answers
 * modifyidfaflag with mFlag, and modifyidfa and getuid with values built from the request, so each
 * test can check both what was sent and what came back. Whether an OAID exists is set through the
 * oaid system property, which the MdidSdkHelper stub reads; tearDown clears it and stops the
 * server.
 */
package com.cyvatix.childdraw.android.util.userid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cyvatix.childdraw.android.TestUtil;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserIDManagerTest {

    private final MockWebServer mServer = new MockWebServer();
    /**
     * volatile because the dispatcher reads it on MockWebServer's thread while tests set it on the
     * test thread.
     */
    private volatile String mFlag = "1";
    /**
     * Holds the latest form body per endpoint, keyed by the last path segment, and is locked
     * because the dispatcher writes to it from the server thread.
     */
    private final Map<String, Map<String, String>> mForms = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        TestUtil.reset(UserIDManager.class);
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> form = new HashMap<>();
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=");
                    form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                String path = request.getPath();
                synchronized (mForms) {
                    // A later request to the same endpoint replaces the earlier form.
                    mForms.put(path.substring(path.lastIndexOf('/') + 1), form);
                }
                if (path.endsWith("/modifyidfaflag")) {
                    return new MockResponse().setBody("{\"success\":true,\"flag\":\"" + mFlag + "\"}");
                } else if (path.endsWith("/modifyidfa")) {
                    // Echoing the sent device with a NEW- prefix lets tests tell the server's
                    // answer from the OAID that was sent.
                    return new MockResponse().setBody("{\"success\":true,\"newdevice\":\"NEW-" + form.get("device") + "\"}");
                } else if (path.endsWith("/getuid")) {
                    return new MockResponse().setBody("{\"success\":true,\"uid\":\"UID-" + form.get("email") + "\"}");
                }
                return new MockResponse().setBody("{\"success\":true}");
            }
        });
        TestUtil.startChargeServer(mServer);
    }

    @After
    public void tearDown() throws Exception {
        TestUtil.stopChargeServer(mServer);
        // The MdidSdkHelper stub reads oaid on every call, so a leftover value would give later
        // tests an OAID.
        System.clearProperty("oaid");
    }

    private Object[] requestUserID() throws Exception {
        // The callback arrives after looper passes, so its values are captured in an array and
        // idled for; got[0] doubles as the done flag.
        Object[] got = new Object[2];
        UserIDManager.getInstance().requestUserID((type, userID) -> {
            got[0] = type;
            got[1] = userID;
        });
        TestUtil.idleUntil(() -> got[0] != null);
        return got;
    }

    private Map<String, String> form(String name) {
        synchronized (mForms) {
            return mForms.get(name);
        }
    }

    @Test
    public void withoutAnOaidTheOldIdIsTheUserId() throws Exception {
        Object[] got = requestUserID();
        // With no OAID from the stub, the answer is type 1 with the old ID.
        assertEquals(1, got[0]);
        assertEquals(UserIDManager.getOldUserID(), got[1]);

        Map<String, String> form = form("modifyidfaflag");
        assertEquals("APP_ID_PLACEHOLDER", form.get("appid"));
        // The sign is expected to be the MD5 of uid, appid, reqTimeStamp and the key, concatenated
        // in that order.
        String chain = form.get("uid") + form.get("appid") + form.get("reqTimeStamp") + "SIGN_KEY_PLACEHOLDER";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(chain.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as unsigned, and %032X pads to 32 uppercase hex
        // digits, so a digest starting with a zero byte still yields 32 characters.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), form.get("sign"));
    }

    @Test
    public void anOaidMapsTheOldIdOnTheServerAndTheNewIdIsKept() throws Exception {
        System.setProperty("oaid", "OAID-7");
        Object[] got = requestUserID();
        // With an OAID, the type is 2 and the ID is the server's newdevice answer, while olddevice
        // carries the old ID.
        assertEquals(2, got[0]);
        assertEquals("NEW-OAID-7", got[1]);
        assertEquals(UserIDManager.getOldUserID(), form("modifyidfa").get("olddevice"));
        // Two requests are expected: the flag query and modifyidfa.
        assertEquals(2, mServer.getRequestCount());

        TestUtil.reset(UserIDManager.class);
        got = requestUserID();
        assertEquals(2, got[0]);
        assertEquals("NEW-OAID-7", got[1]);
        // After a reset, the same ID comes back with only one more request, so the new ID is kept
        // past the singleton's reset.
        assertEquals(3, mServer.getRequestCount());
    }

    @Test
    public void flagTwoReportsTheIdAndADownServerStillGivesOne() throws Exception {
        mFlag = "2";
        Object[] got = requestUserID();
        // The report may land after the ID is handed back, so the test waits for its form
        // separately.
        TestUtil.idleUntil(() -> form("reportid") != null);
        assertEquals(got[1], form("reportid").get("uid"));

        mServer.shutdown();
        TestUtil.reset(UserIDManager.class);
        // With the server stopped, the request still answers, falling back to type 1 with the old
        // ID and flag 1.
        got = requestUserID();
        assertEquals(1, got[0]);
        assertEquals(UserIDManager.getOldUserID(), got[1]);
        assertEquals(1, UserIDManager.getInstance().mModifyIDFlag);
    }

    @Test
    public void anEmailGetsTheServersUidAndTheTempIdOutlivesARestart() throws Exception {
        String[] got = new String[1];
        UserIDManager manager = UserIDManager.getInstance();
        String tempUserID = manager.mTempUserID;
        // The callback joins success and ID into one string, so a single assertion checks both.
        manager.emailUserID("kid@example.com", (success, userID) -> got[0] = success + " " + userID);
        TestUtil.idleUntil(() -> got[0] != null);
        assertEquals("true UID-kid@example.com", got[0]);
        assertEquals("kid@example.com", form("getuid").get("email"));

        TestUtil.reset(UserIDManager.class);
        // A reset singleton is expected to come back with the same non-empty temp ID it had before
        // the lookup.
        assertEquals(tempUserID, UserIDManager.getInstance().mTempUserID);
        assertNotEquals("", tempUserID);
    }
}
