package backend;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here, with Robolectric standing in for the Android device: the stand-in backend
 * comes up on a free port, then DemoApplication and the manifest's launcher activity start as
 * Android would start them. When the first screen's requests have settled it prints the text the
 * screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer(BackendServer.defaultDataDir());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			View list = main.findViewById(R.id.list), empty = main.findViewById(R.id.add_layout);
			long end = System.currentTimeMillis() + 20000;
			int quiet = 0;
			while (quiet < 25 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				boolean shown = list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE;
				quiet = shown ? quiet + 1 : 0;
				Thread.sleep(20);
			}
			View decor = main.getWindow().getDecorView();
			StringBuilder sb = new StringBuilder();
			collect(decor, sb);
			System.out.println("== " + main.getClass().getSimpleName() + " ==\n" + sb);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File shot = new File("target/screenshot.png");
			FileOutputStream out = new FileOutputStream(shot);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + shot.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
