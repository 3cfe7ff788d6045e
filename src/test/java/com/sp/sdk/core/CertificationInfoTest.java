/*
 * Checks the "code/age" pair that getCertificationInfo gives a signed-in guest. With
 * anti_addiction off it answers synchronously with 11/18. With anti_addiction on it asks the
 * backend, so the answer changes after certify binds an ID card of a given age, and each query
 * waits for its callback.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.logic.LoginModel;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class CertificationInfoTest extends AppTest {

    /**
     * Latest callback answer as "code/age", written by the callback lambdas.
     */
    private String answer;

    @Test
    public void withoutAntiAddictionEveryoneIsAdult() {
        loginAsGuest();
        MainController.getInstance().getCertificationInfo((code, age, msg) -> answer = code + "/" + age);
        // No wait is needed, because the callback has already run when getCertificationInfo
        // returns.
        assertEquals("11/18", answer);
    }

    @Test
    public void antiAddictionAsksTheBackend() throws Exception {
        backend.setConfig("anti_addiction", "1");
        loginAsGuest();
        assertEquals("9/0", certificationInfo());
        certify(20);
        assertEquals("11/20", certificationInfo());
        certify(12);
        assertEquals("10/12", certificationInfo());
    }

    private String certificationInfo() {
        // Reset so the wait below ends only on this query's answer.
        answer = null;
        MainController.getInstance().getCertificationInfo((code, age, msg) -> answer = code + "/" + age);
        TestSupport.waitUntil("the certification info", 10, () -> answer != null);
        return answer;
    }

    /** Real-name certification of the signed-in account with an ID card of someone the given age. */
    private void certify(int age) throws Exception {
        // Birth date one day more than age years ago, so the holder has just turned age;
        // BASIC_ISO_DATE gives 8 digits (yyyyMMdd), and 6 + 8 + 4 digits make an 18-character ID
        // number.
        String birth = LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        String[] result = new String[1];
        // The one-element array lets the callback lambda store the JSON reply that is checked for
        // status 0 below.
        new LoginModel(activity).bdIDCard(new JSONObject().put("bd_name", "Li").put("bd_idcard", "110101" + birth + "1234"), r -> result[0] = r);
        TestSupport.waitUntil("the certification", 10, () -> result[0] != null);
        assertEquals(0, new JSONObject(result[0]).getInt("status"));
    }
}
