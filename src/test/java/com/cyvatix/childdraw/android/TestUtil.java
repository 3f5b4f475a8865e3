package com.cyvatix.childdraw.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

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
}
