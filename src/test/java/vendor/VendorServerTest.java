package vendor;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The vendor stand-in answers Volley over http and https, at the hosts the app names. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {
    private RequestQueue queue;

    @Before
    public void start() throws Exception {
        VendorServer.start();
        VendorServer.reset();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    private JSONObject post(String url, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        AtomicReference<Object> answer = new AtomicReference<>();
        queue.add(new StringRequest(Request.Method.POST, url, answer::set, answer::set) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
        Wait.until(() -> answer.get() != null);
        if (!(answer.get() instanceof String)) throw new AssertionError("no answer from " + url, (Throwable) answer.get());
        return new JSONObject((String) answer.get());
    }

    @Test
    public void registersOverHttpAndLogsInOverHttps() throws Exception {
        JSONObject reg = post("http://login.gameportal.example/login.do?", "method", "js_register",
                "username", "anna", "password", "secret1", "repassword", "secret1");
        assertEquals("1100", reg.getString("code"));
        assertEquals("1", reg.getString("type"));

        JSONObject login = post("https://login.sdkvendor.example/login.do", "method", "js_login",
                "username", "anna", "password", "secret1");
        assertEquals("1400", login.getString("code"));
        JSONObject auth = post("https://login.sdkvendor.example/login.do?method=mobile_auth",
                "SessionID_LP", login.getString("sessionID"));
        assertEquals("1406", auth.getString("code"));
    }

    @Test
    public void refusesTakenNameAndWrongPassword() throws Exception {
        assertEquals("1102", post("https://login.gameportal.example/login.do?", "method", "js_register",
                "username", "tester", "password", "another1", "repassword", "another1").getString("code"));
        assertEquals("1402", post("https://login.sdkportal.example/login.do?", "method", "js_login",
                "username", "tester", "password", "wrong").getString("code"));
    }

    @Test
    public void chargeToGameAnswersUnpaidUntilTheTestPays() throws Exception {
        String session = post("http://login.gameportal.example/login.do?", "method", "js_login",
                "username", "tester", "password", "tester123").getString("sessionID");
        String[] charge = {"method", "chargeToGame", "SessionID_LP", session, "LPoint", "60"};
        assertEquals("3001", post("https://apps.gameportal.example/pay.do?", charge).getString("code"));
        VendorServer.setPaid(true);
        assertEquals(940, post("https://apps.gameportal.example/pay.do?", charge).getInt("balance"));
    }
}
