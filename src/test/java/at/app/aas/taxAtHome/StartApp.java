package at.app.aas.taxAtHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does: the launcher intent of the manifest, or the intent given with
 * -Dstart.action, -Dstart.type, -Dstart.text, -Dstart.data. The splash passes, each screen the app starts is
 * followed to the one in front; prints it, its texts, and saves target/screenshots/${start.png:-start}.png.
 * Not a test (no *Test name): run it with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity front = launch(intentFromCommandLine(), null, true);
        System.out.println("In front: " + front.getClass().getName());
        for (String text : shownTexts(front.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = screenshot(front.getWindow().getDecorView(), System.getProperty("start.png", "start"));
        System.out.println("Screenshot: " + png.getPath());
    }

    static Intent intentFromCommandLine() {
        Context context = RuntimeEnvironment.getApplication();
        String action = System.getProperty("start.action");
        if (action == null) {
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        Intent intent = new Intent(action);
        String type = System.getProperty("start.type");
        String data = System.getProperty("start.data");
        String text = System.getProperty("start.text");
        if (data != null) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (type != null || text != null) {
            intent.setType(type != null ? type : "text/plain");
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (Intent.ACTION_VIEW.equals(action)) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        return intent;
    }

    /**
     * Starts the activity the manifest resolves for the intent, lets a splash pass (its thread starts the next
     * screen) and follows every screen of the app it starts, up to the first of class name `until` (null: all);
     * implicit intents (a web page) are printed. Each screen passed on the way is saved as
     * target/screenshots/Name.png.
     */
    static Activity launch(Intent intent, String until, boolean print) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("No activity of the app handles " + intent);
        }
        intent.setClassName(context, info.activityInfo.name);
        Activity activity = null;
        while (intent != null) {
            if (print) {
                System.out.println("Starting " + intent);
            }
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            if (activity.getClass().getName().equals(until)) {
                break;
            }
            intent = nextStartedActivity(activity, activity.getClass().getName().equals(info.activityInfo.name), print);
            if (print && intent != null) {
                screenshot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            }
        }
        if (print && ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    /** The next screen of the app that the activity starts; for the first one (a splash) waits up to 5 s. */
    private static Intent nextStartedActivity(Activity activity, boolean first, boolean print)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Intent next = null;
        do {
            ShadowLooper.idleMainLooper();
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {   // the latest first
                if (started.getComponent() != null
                        && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                    if (next == null) {
                        next = started;
                    }
                } else if (print) {
                    System.out.println("Starts (implicit, not followed): " + started.getAction() + " " + started.getDataString());
                }
            }
            if (next != null || !first) {
                return next;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws a window's root view into a PNG under target/screenshots/. */
    static File screenshot(View root, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
