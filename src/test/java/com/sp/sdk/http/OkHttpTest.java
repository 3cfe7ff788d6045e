/*
 * Tests the SDK's OkHttp wrapper against a MockWebServer, and its cookie helpers. The first test
 * queues five answers, which are taken in request order. The first three posts take the 500, the
 * empty body and the non-JSON body, queryPayStatus takes the encrypted body, and the last post
 * takes the second empty body. Each post waits until its callback has recorded one line: the
 * status number from the exception message and the thread it ran on, so both the code and the
 * delivery thread are checked.
 */
package com.sp.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.AESEncryptor;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class OkHttpTest extends AppTest {

    /** Answers the SDK cannot use reach onFailure with their status: on the main thread while the SDK has its activity, else at once. */
    @Test
    public void unusableAnswersReachOnFailure() throws Exception {
        launchToLogin();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        String iv = "abcdefghijklmnop";
        // The body is a JSON array of two strings, the ciphertext of {"status":0} under the SDK
        // key and the 16-character IV; trim drops any whitespace the encryptor leaves around the
        // ciphertext.
        server.enqueue(new MockResponse().setBody("[\"" + AESEncryptor.encrypt(ParamsGenerate.getEncryptKey(), iv, "{\"status\":0}").trim() + "\",\"" + iv + "\"]"));
        server.enqueue(new MockResponse().setBody(""));
        server.start();
        String url = server.url("/").toString();
        List<String> failures = new CopyOnWriteArrayList<>();
        try {
            post(url, false, failures, 1);
            post(url, false, failures, 2);
            post(url, true, failures, 3);
            // A 500 maps to -6, an empty body to -5 and a body that is not JSON to -7, and while
            // MasterAPI holds an activity each failure is delivered on the main thread.
            assertEquals(Arrays.asList("-6 main", "-5 main", "-7 main"), failures);

            // a paid-order query answered without amount or result is only logged
            Constant.BASE_URL = url;
            new MainModel().queryPayStatus(activity);
            // The wait needs both the fourth request and no running calls, so the answer has been
            // handled before idling the main looper runs what it posted; the check is that this
            // throws nothing.
            TestSupport.waitUntil("the pay status answer", 10, () -> server.getRequestCount() == 4
                    && OkHttp.getInstance(activity).getClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();

            // MasterAPI's activity is cleared by reflection, and the recorded thread then shows
            // the next failure being delivered on the OkHttp thread.
            staticField(MasterAPI.class, "mActivity").set(MasterAPI.getInstance(), null);
            post(url, false, failures, 4);
            assertEquals("-5 okhttp", failures.get(3));
        } finally {
            server.shutdown();
        }
    }

    private void post(String url, boolean encrypt, List<String> failures, int count) {
        OkHttp.getInstance(activity).post(url, new OkHttpParams(), encrypt, new OKHttpCallback<String>() {
            @Override
            public void onSuccess(String jsonStr, String datas) {
                failures.add("success " + jsonStr);
            }

            @Override
            public void onFailure(Exception e) {
                String thread = Looper.myLooper() == Looper.getMainLooper() ? "main" : "okhttp";
                // The regex keeps only the number after "status": in the message, so a message
                // containing {"status":-5} becomes -5; a message without it is kept whole.
                failures.add(e.getMessage().replaceAll(".*\"status\":(-?\\d+).*", "$1") + " " + thread);
            }
        });
        // Blocks until this call's callback has run, so count is the 1-based index of this post
        // among all recorded answers.
        TestSupport.waitUntil("answer " + count, 10, () -> failures.size() == count);
    }

    @Test
    public void aCookieValueKeepsItsEqualsSigns() {
        // The value ends in = signs, and the assertion shows that parsing splits only at the first
        // =, so the padding stays in the value.
        Cookie cookie = OkHttp.cookieBuild("http://sdk.host.example/", "sid=YWJjZA==");
        assertEquals("sid YWJjZA==", cookie.name() + " " + cookie.value());
        OkHttp.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        OkHttp.setCookie(new String[]{"sid=YWJjZA=="});
        assertTrue(Arrays.asList(OkHttp.getCookie()).contains("sid=YWJjZA=="));
    }
}
