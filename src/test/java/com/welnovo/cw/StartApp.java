/*
 * Asks the package manager for the launch intent and builds that activity through Robolectric's
 * lifecycle. It lets pending work settle, then reads the decor view twice: once as a tree of texts
 * and once drawn into a bitmap. Native graphics mode makes the draw produce real pixels.
 */
package com.welnovo.cw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (see README): with the stand-in server running, launches the manifest's
 * MAIN/LAUNCHER activity under Robolectric and writes what the screen shows under target/start/:
 * screen.txt (its texts) and screen.png. Its name keeps it out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launch intent names the activity class as a string. asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create through resume and makes the window visible, so the decor view has a
		// size for the bitmap.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Waiting here lets answers the screen requested on start fill it before it is captured.
		settle();

		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder(launcher.getName()).append('\n');
		collectTexts(root, texts);
		// The bitmap takes the decor view's laid-out size. A zero width or height makes
		// createBitmap throw.
		Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));

		File dir = new File("target/start");
		dir.mkdirs();
		Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
		OutputStream out = new FileOutputStream(new File(dir, "screen.png"));
		// The quality value of 100 has no effect for PNG, which is lossless.
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(texts + "written to " + dir.getAbsolutePath());
	}

	/** The visible texts, top to bottom; an empty field shows its hint in brackets. */
	private static void collectTexts(View view, StringBuilder texts) {
		// Returning here also skips every descendant of a hidden or gone view, since the
		// children's own visibility is never reached.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				texts.append(tv.getText()).append('\n');
			} else if (view instanceof EditText && tv.getHint() != null) {
				texts.append('[').append(tv.getHint()).append("]\n");
			}
		}
		// Children are visited depth-first in child order, so "top to bottom" means tree order,
		// not screen position.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
