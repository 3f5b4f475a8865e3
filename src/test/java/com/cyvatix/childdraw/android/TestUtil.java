package com.cyvatix.childdraw.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Helpers for the Robolectric tests: the app's singletons outlive a test, so each test drops
 * them; network callbacks arrive on the main looper, so tests loop it.
 */
public class TestUtil {

    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the charge server's mock on 127.0.0.1 and points the app at it. */
    public static void startChargeServer(MockWebServer server) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("charge.url", "http://127.0.0.1:" + server.getPort() + "/index.php/");
    }

    public static void stopChargeServer(MockWebServer server) throws IOException {
        server.shutdown();
        System.clearProperty("charge.url");
    }

    /** Loops the main looper until done holds, for at most about 5 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bundled settings, assets/cd_config.json. */
    public static JSONObject bundledConfig() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("cd_config.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static File externalFile(String name) {
        File[] files = RuntimeEnvironment.getApplication().getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        return new File(files[0], name);
    }

    public static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** From now on the billing stand-in answers paid, from 1700000000 to 1731536000 (seconds). */
    public static void answerPaid() {
        PYSubscribeQueryModel model = new PYSubscribeQueryModel();
        model.data = 2;
        model.from_time = "1700000000";
        model.to_time = "1731536000";
        model.today_time = "1710000000";
        PYManager.getInstance().setSubscribeAnswer(true, model);
    }

    /** The messages the app sent to Unity, in order. */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static void setFreeGood(boolean freeGood) {
        RuntimeEnvironment.getApplication().getSharedPreferences("freeGood", Context.MODE_PRIVATE)
                .edit().putBoolean("freeGood", freeGood).commit();
    }
}
