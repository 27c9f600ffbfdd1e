/*
 * Robolectric tests that drive the app's custom views and dialogs inside a real activity whose
 * content view is a bare FrameLayout. Each test builds one widget and either attaches it to that
 * layout or shows it as a dialog. It then acts on the widget with clicks, key events or measure
 * passes, and moves the paused main looper forward with idle so that animations and delayed posts
 * finish. Callbacks append labels to the events list, and the assertions compare the whole list,
 * so both the order and the number of callbacks are checked, along with visibility and text.
 */
package com.lenovo.vcs.magicshow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.MsgAnimAction;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ShakeAnimAction;
import com.lenovo.vcs.magicshow.common.utils.MyOnItemClickListener;
import com.lenovo.vcs.magicshow.dialog.BaseSwitchDialog;
import com.lenovo.vcs.magicshow.dialog.LoadingDialog;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.magicshow.dialog.SelectDialog;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	private Activity activity;
	private FrameLayout screen;
	/**
	 * The callbacks fill this list in the order they fire. JUnit builds a fresh test instance for
	 * each method, so every test starts with it empty.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		TestHost.setUp();
		// setup() takes the activity through create, start and resume, so dialogs and popup
		// windows shown from it belong to a live window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		screen = new FrameLayout(activity);
		activity.setContentView(screen);
	}

	/**
	 * Under Robolectric's paused looper, nothing posted to the main thread runs by itself. idleFor
	 * moves the looper clock forward by ms and runs every task that falls due, so idle(600) lets
	 * anything scheduled within 600 ms happen, such as the end of an animation.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void loadingDialogTurnsClockAndReportsStartAndStop() {
		LoadingDialog dialog = new LoadingDialog(activity);
		// The test expects OnLoadingStart to fire during show(), before any looper time passes,
		// and OnLoadingStop within the following 1000 ms.
		dialog.build(false, 1, 200, new LoadingDialog.OnLoadingListener() {
			@Override
			public void OnLoadingStart() {
				events.add("start");
			}

			@Override
			public void OnLoadingStop() {
				events.add("stop");
			}
		});
		dialog.show();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.cpb_loading));
		assertEquals(Arrays.asList("start"), events);
		idle(1000);
		assertEquals(Arrays.asList("start", "stop"), events);
		dialog.dismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void countryEditViewPicksFromPopListAndClearsNumber() {
		LoginCountryEditView edit = new LoginCountryEditView(activity);
		screen.addView(edit, new FrameLayout.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Runs the tasks posted while the view was being attached, before the list data is set.
		idle(10);
		edit.setShowListData(Arrays.asList("13800001111", "13900002222"));
		final List<Integer> picked = new ArrayList<Integer>();
		edit.setOnItemClickListener(new MyOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				picked.add(position);
			}
		});
		edit.getLayout().findViewById(R.id.rl_arrow).performClick();
		// The arrow click must have shown a popup, and the shadow application returns the latest
		// one shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(R.id.listView);
		assertEquals("13900002222", list.getAdapter().getItem(1));
		// Clicking row 1 must report position 1 to the listener and close the popup in the same
		// step.
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList(1), picked);
		assertFalse(pop.isShowing());

		edit.setCountryCode("+1", "001");
		// Of the two values given to setCountryCode, getCountryCode returns the second.
		assertEquals("001", edit.getCountryCode());
		edit.setPhoneNumber("13900002222");
		View del = edit.getLayout().findViewById(R.id.rl_del);
		// With a number entered, the delete area is visible. Clearing hides it with GONE, so it
		// takes up no space.
		assertEquals(View.VISIBLE, del.getVisibility());
		final List<Boolean> cleared = new ArrayList<Boolean>();
		edit.setClearTxtListener(new LoginCountryEditView.IClearTxtListener() {
			@Override
			public void clear(boolean isInList) {
				cleared.add(isInList);
			}
		});
		del.performClick();
		assertEquals("", edit.getPhoneNumber());
		assertEquals(View.GONE, del.getVisibility());
		// The cleared number is the second entry of the list set earlier, so the listener must
		// receive true.
		assertTrue("deleting a listed number is reported as such", cleared.get(0));
	}

	@Test
	public void animMsgDialogShowsMessageAndHidesAgain() {
		AnimMsgDialog msg = new AnimMsgDialog(activity);
		screen.addView(msg);
		// The message view hangs under the screen layout, so it shares the activity window's root
		// view.
		assertSame(screen.getRootView(), msg.getRootView());
		msg.setMsgAnimAction(new MsgAnimAction() {
			@Override
			public void onShowStart() {
				events.add("showStart");
			}

			@Override
			public void onShowFinish() {
				events.add("showFinish");
			}

			@Override
			public void onHideStart() {
				events.add("hideStart");
			}

			@Override
			public void onHideFinish() {
				events.add("hideFinish");
			}
		});
		msg.setShowMsg("Saved");
		msg.showDialog();
		// 600 ms covers the whole show animation, so showStart and showFinish have both fired
		// before the text is checked.
		idle(600);
		View box = msg.getLayout().findViewById(R.id.rl);
		assertEquals("Saved", ((TextView) box.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals(View.VISIBLE, box.getVisibility());
		msg.closeDialog();
		idle(600);
		// Hiding leaves the box INVISIBLE rather than GONE, and the four callbacks arrive strictly
		// in show-then-hide order.
		assertEquals(View.INVISIBLE, box.getVisibility());
		assertEquals(Arrays.asList("showStart", "showFinish", "hideStart", "hideFinish"), events);
	}

	@Test
	public void blindBlocksAndLoginLayoutAreMadeOnce() throws Exception {
		BlindView blind = new BlindView(activity, null);
		blind.layout(0, 0, 300, 300);
		blind.layout(0, 0, 500, 500); // a new size: one block per 100 px cell, 5 x 5
		// Reads the private blindList by reflection, so renaming that field breaks this test.
		// After a 300 x 300 layout and then a 500 x 500 one, the list must hold 25 blocks, not 9 +
		// 25 = 34, so a size change rebuilds the blocks instead of adding to them.
		Field blocks = BlindView.class.getDeclaredField("blindList");
		blocks.setAccessible(true);
		assertEquals(25, ((List<?>) blocks.get(blind)).size());

		// Both constructors must inflate the login layout exactly once, leaving a single child.
		assertEquals(1, new QQLoginButton(activity).getChildCount());
		assertEquals(1, new QQLoginButton(activity, null).getChildCount());
	}

	@Test
	public void shakeEditTextShakesOnceAtATime() {
		ShakeEditText edit = new ShakeEditText(activity);
		screen.addView(edit);
		edit.setShakeAnimAction(new ShakeAnimAction() {
			@Override
			public void onStart() {
				events.add("start");
			}

			@Override
			public void onFinish() {
				events.add("finish");
			}
		});
		edit.startShakeX();
		// This second call lands while the first shake is running and must be ignored, which is
		// why events ends with exactly one start and one finish.
		edit.startShakeX();
		assertTrue(edit.isAniming());
		// 2000 ms of looper time is enough for the shake to end and for isAniming to clear.
		idle(2000);
		assertFalse(edit.isAniming());
		assertEquals(Arrays.asList("start", "finish"), events);
	}

	@Test
	public void softKeyBoardListenerTellsShrinkAsShownAndGrowthAsHidden() {
		SoftKeyBoardListener root = new SoftKeyBoardListener(activity);
		root.setOnSoftKeyboardListener(new SoftKeyBoardListener.OnSoftKeyboardListener() {
			@Override
			public void onShown() {
				events.add("shown");
			}

			@Override
			public void onHidden() {
				events.add("hidden");
			}
		});
		int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		// The first pass at 800 px sets the height that later passes are compared with. events is
		// cleared after it, so only the changes below count. The width stays 480 throughout, so
		// only the height differs.
		root.measure(width, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		events.clear();
		// Shrinking from 800 to 500 must report shown, and growing back to 800 must report hidden.
		root.measure(width, View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		root.measure(width, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertEquals(Arrays.asList("shown", "hidden"), events);
	}

	@Test
	public void loadingViewShowsLoadingBox() {
		// An empty attribute set, enough to call the two-argument constructor.
		LoadingView loading = new LoadingView(activity, Robolectric.buildAttributeSet().build());
		screen.addView(loading);
		assertNotNull(loading.findViewById(R.id.pb_loading));
		// Compared with the handle_string resource, so the test follows whatever text that
		// resource holds.
		assertEquals(activity.getString(R.string.handle_string),
				((TextView) loading.findViewById(R.id.tv_handle_text)).getText().toString());
	}

	@Test
	public void selectDialogReportsOkAndCancelAndCancelCloses() {
		SelectDialog dialog = new SelectDialog(activity);
		dialog.build("Log out?", "Yes", "No", new SelectDialog.OnDialogClick() {
			@Override
			public void OnOkClicked() {
				events.add("ok");
			}

			@Override
			public void OnCancelClicked() {
				events.add("cancel");
			}
		});
		dialog.show();
		assertEquals("Log out?", ((TextView) dialog.findViewById(R.id.select_dialog_title)).getText().toString());
		assertEquals("Yes", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		// OK reports its click but leaves the dialog open. Only cancel both reports and closes it,
		// giving events "ok" then "cancel".
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("ok", "cancel"), events);
	}

	@Test
	public void loadingRotateDialogShowsItsText() {
		LoadingRotateDialog dialog = new LoadingRotateDialog(activity);
		dialog.build("Uploading");
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("Uploading", ((TextView) dialog.findViewById(R.id.tv_handle_text)).getText().toString());
		dialog.dismiss();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Builds an anonymous BaseSwitchDialog whose content is the given view and whose onBack and
	 * OnExitOver record "back" and "exitOver", so a test can tell which way the dialog left.
	 */
	private BaseSwitchDialog switchDialog(final View content) {
		return new BaseSwitchDialog(activity) {
			@Override
			public View addView() {
				return content;
			}

			@Override
			public void onBack() {
				events.add("back");
			}

			@Override
			public void OnExitOver() {
				events.add("exitOver");
			}
		};
	}

	@Test
	public void baseSwitchDialogSwingsInAndOutAndTellsHowItLeft() {
		TextView content = new TextView(activity);
		BaseSwitchDialog dialog = switchDialog(content);
		dialog.show();
		// The view whose visibility the animation drives sits two levels above the content, which
		// ties this test to the dialog's own layout nesting.
		View root = (View) content.getParent().getParent();
		// Right after show the root is still INVISIBLE. It turns VISIBLE only once 800 ms of
		// looper time have run the swing-in.
		assertEquals(View.INVISIBLE, root.getVisibility());
		idle(800);
		assertEquals(View.VISIBLE, root.getVisibility());
		// Leaving through dismiss(true) must end in OnExitOver alone, with no "back".
		dialog.dismiss(true);
		idle(400);
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("exitOver"), events);

		BaseSwitchDialog back = switchDialog(new TextView(activity));
		back.show();
		idle(800);
		// A back press must close the dialog and append only "back", so events reads "exitOver"
		// from the first dialog followed by "back".
		back.onBackPressed();
		idle(400);
		assertFalse(back.isShowing());
		assertEquals(Arrays.asList("exitOver", "back"), events);
	}

	@Test
	public void campaignShareMenuOpensClosesAndThrottlesClicks() {
		final CampaignShareMenuView menu = new CampaignShareMenuView(activity);
		screen.addView(menu);
		// MenuAnimAction has no import, so it lives in this package.
		menu.setAnimFinish(new MenuAnimAction() {
			@Override
			public void onOpenStart() {
				events.add("openStart");
			}

			@Override
			public void onOpenFinish() {
				events.add("openFinish");
			}

			@Override
			public void onCloseStart() {
				events.add("closeStart");
			}

			@Override
			public void onCloseFinish() {
				events.add("closeFinish");
			}
		});
		menu.showMenu();
		idle(600);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertNotNull(menu.getLayout().findViewById(R.id.publish_weibo));
		// The first call allows a tap and the immediate second call refuses one, so canClickButton
		// itself starts the throttle window.
		assertTrue(menu.canClickButton());
		assertFalse("a second tap within two seconds is refused", menu.canClickButton());

		// Only the ACTION_DOWN of BACK is sent, and it must be enough to start the close
		// animation.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(600);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		// Both the menu and the inner layout from getRl end INVISIBLE after closing.
		assertEquals(View.INVISIBLE, menu.getRl().getVisibility());
		assertEquals(Arrays.asList("openStart", "openFinish", "closeStart", "closeFinish"), events);
	}
}
