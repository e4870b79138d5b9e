package com.bratelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelix.network.NetworkClient;
import com.bratelix.utils.Constants;
import com.bratelix.utils.PreferencesHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import schoolservice.SchoolService;

/**
 * Shared by the tests: the stand-in school service (started once per test JVM on a free port of
 * 127.0.0.1, with bratelix.server pointing the app at it) and waiting for the app's answers.
 */
final class TestSupport {
    /** The parent in the service's data: two children, 10261 at SSV326 (FREE), 20412 at NES412 (PAID, SMS home). */
    static final String MOBILE = "9876543210";

    private TestSupport() {
    }

    /** Call before the app touches Constants. */
    static synchronized void startService() {
        if (System.getProperty("bratelix.server") == null) {
            int port = SchoolService.start(0).getAddress().getPort();
            System.setProperty("bratelix.server", "http://127.0.0.1:" + port);
        }
    }

    /** Runs the main looper until the condition holds, while the app's requests come back. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Idles the main looper until no request of the app's Retrofit client is pending. */
    static void settle() {
        OkHttpClient client = (OkHttpClient) NetworkClient.getClient().callFactory();
        waitUntil(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's own answer to a call, e.g. "GetFees/10261", to compare the screens with. */
    static JsonObject answer(String call) throws Exception {
        startService();
        try (InputStreamReader reader = new InputStreamReader(new URL(Constants.WebservicePath + call).openStream(),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The text of the latest CustomToast, or null when none was shown. */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** Asks the service for an OTP and saves it as LoginScreen does, so StudentsSelection can log in. */
    static void signIn(Context context) throws Exception {
        String otp = answer("GetOTP/" + MOBILE).get("Password").getAsString();
        PreferencesHandler.setStringPreference(context, Constants.LOGIN_MOBILE_NUMBER, MOBILE);
        PreferencesHandler.setStringPreference(context, Constants.LOGIN_PASSWORD, otp);
        PreferencesHandler.setBooleanPreference(context, Constants.IS_LOGIN, true);
    }

    /** The extras StudentsSelection hands HomeScreen for the first child, 10261 of SSV326, class 5 - A. */
    static Intent child(Context context, Class<?> screen) {
        return new Intent(context, screen).putExtra("companyKey", "SSV326").putExtra("studentName", "Aarav Patel")
                .putExtra("standard", "5").putExtra("division", "A").putExtra("memberId", "10261")
                .putExtra("companyId", "326");
    }
}
