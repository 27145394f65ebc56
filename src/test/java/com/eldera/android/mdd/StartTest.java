/*
 * Starts the app and checks the first screen: four bottom tabs with only the first selected, the
 * watch list's add area visible with its login prompt, and that recreating the activity leaves
 * exactly one IndexFragment.
 */
package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.eldera.android.mdd.fragment.IndexFragment;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startsOnTheWatchListWithFourTabs() throws Exception {
		MainActivity main = startApp();
		String[] names = { "自选", "资讯", "行情", "我的" };
		int[] ids = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		for (int i = 0; i < 4; i++) {
			Button tab = (Button) main.findViewById(ids[i]);
			assertEquals(names[i], tab.getText().toString());
			// Only tab 0 is selected; each of the other three must read false.
			assertEquals(i == 0, tab.isSelected());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.add_layout).getVisibility());
		assertTrue(text(main.getWindow().getDecorView()).contains("登录QQ/微信账号"));
		assertFalse(main.isFinishing());

		// made anew (after a rotation, say), the screen holds one watch list, not a restored one beneath
		MainActivity again = mainController.recreate().get();
		long lists = again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof IndexFragment).count();
		assertEquals(1, lists);
	}
}
