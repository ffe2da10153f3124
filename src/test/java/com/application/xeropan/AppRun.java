package com.application.xeropan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.models.dto.UserDTO;
import com.android.billingclient.api.StandInStore;
import com.google.gson.Gson;

import com.application.xeropan.core.ServiceBus;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.api.ApiStandIn;

/** Runs the app under Robolectric against the API stand-in: shared by the start command and the tests. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the API stand-in once, on the port the build reserved (the app's endpoint points there), or resets
     * it; gives the Robolectric device the Android id that every real device has. Screen frames run only as
     * runUntil moves the clock on, as on a device, so an endless animation doesn't spin the looper. The billing
     * stand-in starts unpaid again, and the classes kept in memory are gone, as in a new process.
     */
    public static void api() throws IOException {
        ShadowChoreographer.setPaused(true);
        ApiStandIn.shared();
        ApiStandIn.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f3a9c2e7b1d4e60");
        forgetSingletons();
        freshEventBus();
        StandInStore.reset();
        ClassRoomDataHolder.setClassRooms(null);
        ClassRoomDataHolder.setOpenAssignments(null);
    }

    /** Screens of earlier tests stay subscribed to the static default EventBus: the app gets a new one. */
    private static void freshEventBus() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ServiceBus.initialize();
    }

    /**
     * The app's singletons (the `_` classes' static instance_) outlive a test in the shared sandbox and keep
     * that test's application (its token, user, settings): each test starts without them.
     */
    private static void forgetSingletons() throws IOException {
        Path classes = new File(System.getProperty("xeropan.target", "target"), "classes").toPath();
        try (Stream<Path> files = Files.walk(classes.resolve("com/application/xeropan"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith("_.class"))::iterator) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                try {
                    Field instance = Class.forName(name, false, AppRun.class.getClassLoader()).getDeclaredField("instance_");
                    if (Modifier.isStatic(instance.getModifiers())) {
                        instance.setAccessible(true);
                        instance.set(null, null);
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // not a singleton
                }
            }
        }
    }

    /** Signs the stand-in account with this access token in on the device, as a finished login leaves it. */
    public static XeropanApplication signIn(String token) {
        XeropanApplication app = (XeropanApplication) RuntimeEnvironment.getApplication();
        app.setAccessToken(token);
        app.setUser(new Gson().fromJson(ApiStandIn.accountByToken(token).get("user"), UserDTO.class));
        return app;
    }

    /**
     * Lets the main looper, the app's background tasks and the stand-in's answers run, moving the clock on,
     * until the condition holds or the time runs out. Returns whether it held.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Runs the app until the API stand-in has had no new request for this many milliseconds (ten seconds at most). */
    public static void runUntilQuiet(long millis) {
        int[] seen = {-1};
        long[] since = {0};
        runUntil(() -> {
            long now = System.currentTimeMillis();
            if (ApiStandIn.requests().size() != seen[0]) {
                seen[0] = ApiStandIn.requests().size();
                since[0] = now;
            }
            return now - since[0] >= millis;
        }, 10000);
    }

    /** The texts of the text views visible on the activity's screen, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the visible text views under a view (a dialog's decor view, a part of a screen). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && view.getAlpha() > 0f) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The view under root showing this text, shown or not; null when there is none. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on the list's item that holds this view (a tile of a grid), as the list's touch listener reads it. */
    public static void tapItem(RecyclerView list, View inItem) {
        View item = inItem;
        while (item.getParent() != list) {
            item = (View) item.getParent();
        }
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws the window once, as a device frame does, so a scrolling pager settles. */
    public static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
