/*
 * Robolectric tests of reading after launch. IndexActivity lists the three catalog chapters and
 * starts DesActivity with title, URL and markId extras. reader(Intent) builds DesActivity with a
 * layout factory that gives its WebView a fixed content height, so scroll offsets and progress
 * text can be computed. Helpers drive the options menu, the id-numbered dialogs, swipes, and the
 * textReader preferences that hold bookmarks. Most expected percentages are offset * 100 / range,
 * using integer division.
 */
package com.torneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The chapter list, the reader and its menu, bookmarks, about and exit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	/**
	 * Content height reported by every WebView that reader(Intent) inflates; the scrollable range
	 * is this minus the main view's height.
	 */
	private static final int CONTENT_HEIGHT = 2000;
	private final Application app = RuntimeEnvironment.getApplication();
	/** The controller of the reader that reader(Intent) opened last. */
	private static ActivityController<DesActivity> shown;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chapter list, opened with the extras that MainActivity gives it. */
	private static IndexActivity index(boolean openSwitch, String taobaokeUrl) {
		// Both extras are set the way MainActivity sets them: openSwitch picks which exit dialog
		// the back key shows, and the URL is what the exit loads into webview_taobao.
		Intent intent = new Intent().putExtra("IsOpenSwitch", openSwitch).putExtra("TaobaokeUrl", taobaokeUrl);
		return Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the reader from the intent, its WebView given a content height as a renderer would. */
	private static DesActivity reader(Intent intent) {
		// Keeps the controller in the static field so a test can later drive this reader through
		// pause, stop and destroy.
		ActivityController<DesActivity> controller = shown = Robolectric.buildActivity(DesActivity.class, intent);
		// The factory must be installed before setup inflates the layout; it returns null for
		// every tag except WebView, so those views inflate as usual.
		controller.get().getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				// Delegates to the three-argument form, ignoring the parent.
				return onCreateView(name, context, attrs);
			}

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return !name.equals("WebView") ? null : new WebView(context, attrs) {
					@Override
					protected void onMeasure(int width, int height) {
						// Keeps the width the parent offers but always reports CONTENT_HEIGHT, so
						// the page can scroll by range(des) pixels.
						setMeasuredDimension(MeasureSpec.getSize(width), CONTENT_HEIGHT);
					}

					@Override
					protected boolean setFrame(int left, int top, int right, int bottom) {
						// Assigns the four bounds directly and always reports them as changed.
						setLeft(left);
						setTop(top);
						setRight(right);
						setBottom(bottom);
						return true;
					}
				};
			}
		});
		DesActivity des = controller.setup().get();
		// Runs 3 s of delayed main-looper work so the chapter load and the initial progress text
		// are finished before the test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return des;
	}

	/** The reader opened by a tap on the chapter list's row. */
	private DesActivity reader(int row) {
		// The row is passed as both position and id; the list is opened with the switch off and an
		// empty URL.
		index(false, "").listview.performItemClick(null, row, row);
		return reader(next());
	}

	/** Scrolls the reader to the offset; a sideways swipe then lets its gesture listener read it. */
	private static void scrollTo(DesActivity des, int offset) {
		// The three events share one downTime t, at times t, t+20 and t+40, and form a single
		// 100-pixel horizontal drag at y 300.
		des.mMainView.scrollTo(0, offset);
		long t = SystemClock.uptimeMillis();
		des.mMainView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		des.mMainView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		des.mMainView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 300, 0));
	}

	private static int range(DesActivity des) {
		// Maximum scroll offset. With CONTENT_HEIGHT 2000 and a 600-pixel view, range is 1400, a
		// half scroll is 700, and the progress text reads 700*100/1400 = 50%.
		return CONTENT_HEIGHT - des.mMainView.getHeight();
	}

	private static String progress(DesActivity des) {
		return des.et_readprogress.getText().toString();
	}

	/**
	 * Opens the menu first so the shadow has an options menu, then runs the item and drains the
	 * looper. The returned menu lets a test read titles that the action changed.
	 */
	private static Menu choose(DesActivity des, int item) {
		des.openOptionsMenu();
		Menu menu = shadowOf(des).getOptionsMenu();
		menu.performIdentifierAction(item, 0);
		idle();
		return menu;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private SharedPreferences marks() {
		// The same preferences file the reader writes bookmarks into.
		return app.getSharedPreferences("textReader", Context.MODE_PRIVATE);
	}

	@Test
	public void chapterListShowsTheCatalogAndOpensTheTappedChapter() {
		ListView list = index(false, "").listview;
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++) {
			// Each row is built through the adapter, and its R.id.biaoti text is read as the list
			// would show it.
			names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.biaoti)).getText().toString();
		}
		assertEquals("第一章 出门,第二章 山路,第三章 回家", String.join(",", names));
		// Tapping row 1 must start the reader for the second chapter, passing the row as markId.
		list.performItemClick(null, 1, 1);
		Intent intent = next();
		assertEquals(DesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("第二章 山路", intent.getStringExtra("title"));
		assertEquals("chapter2.html", intent.getStringExtra("URL"));
		assertEquals(1, intent.getIntExtra("markId", -1));
	}

	@Test
	public void backKeyShowsTheExitDialogBySwitch() {
		// With the switch on, the positive button shows the offers-wall toast and keeps the list
		// open; the negative button loads the URL and finishes.
		IndexActivity index = index(true, "http://127.0.0.1/tbk");
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否查看更多精彩应用？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("积分墙", ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("http://127.0.0.1/tbk", shadowOf(index.webview_taobao).getLastLoadedUrl());
		assertTrue(index.isFinishing());

		// With the switch off, a plain exit confirmation loads the same URL when confirmed.
		index = index(false, "http://127.0.0.1/tbk");
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出软件吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://127.0.0.1/tbk", shadowOf(index.webview_taobao).getLastLoadedUrl());
		assertTrue(index.isFinishing());
	}

	@Test
	public void aboutMenuShowsTheAboutDialog() {
		IndexActivity index = index(false, "");
		shadowOf(index).clickMenuItem(R.id.CH_ABOUT);
		// Dialog id 0 is the about dialog; the first child of its content view carries
		// R.string.detail.
		Dialog about = shadowOf(index).getDialogById(0);
		assertTrue(about.isShowing());
		ViewGroup content = about.findViewById(android.R.id.content);
		assertEquals(app.getString(R.string.detail), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void readerShowsTheChapterAndFollowsGestures() {
		DesActivity des = reader(1);
		assertEquals("第二章 山路", des.txttitle.getText().toString());
		assertEquals("file:///android_asset/chapter2.html", shadowOf(des.webview).getLastLoadedUrl());
		assertEquals("0%", progress(des));

		// For an odd range, integer division gives 49% at half, e.g. 700*100/1401 = 49; for an
		// even range it gives 50%.
		int offset = range(des) / 2;
		scrollTo(des, offset);
		assertEquals(offset * 100 / range(des) + "%", progress(des));

		assertNull(shadowOf(des).getOptionsMenu());
		// A lone ACTION_DOWN followed by 1 s of looper time, with no up event, must open the
		// options menu, which was null until then.
		long t = SystemClock.uptimeMillis();
		des.mMainView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(shadowOf(des).getOptionsMenu());

		des.backbutton.performClick();
		assertTrue(des.isFinishing());
	}

	@Test
	public void emptyChapterShowsFullProgress() {
		// Built without reader()'s factory, so the WebView has no content height; with nothing to
		// scroll, the expected text is 100%.
		index(false, "").listview.performItemClick(null, 0, 0);
		DesActivity des = Robolectric.buildActivity(DesActivity.class, next()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("100%", progress(des));
	}

	@Test
	public void chapterMenuStepsThroughTheBookAndStopsAtItsEnds() throws Exception {
		DesActivity des = reader(1);
		// Next from the second chapter loads the third; a further next stays there and shows the
		// last-chapter toast. The back steps mirror this at the first chapter.
		choose(des, R.id.MI_CHAPNEXT);
		assertEquals("第三章 回家", des.txttitle.getText().toString());
		assertEquals("file:///android_asset/chapter3.html", shadowOf(des.webview).getLastLoadedUrl());
		choose(des, R.id.MI_CHAPNEXT);
		assertEquals("已是最后章节", ShadowToast.getTextOfLatestToast());
		assertEquals("第三章 回家", des.txttitle.getText().toString());
		choose(des, R.id.MI_CHAPBACK);
		choose(des, R.id.MI_CHAPBACK);
		assertEquals("第一章 出门", des.txttitle.getText().toString());
		assertEquals("file:///android_asset/chapter1.html", shadowOf(des.webview).getLastLoadedUrl());
		choose(des, R.id.MI_CHAPBACK);
		assertEquals("已是第一章节", ShadowToast.getTextOfLatestToast());

		// Moves back to the second chapter and checks that the swipe keeps the mid-chapter offset
		// before the chapter changes again.
		choose(des, R.id.MI_CHAPNEXT);
		int offset = range(des) / 2;
		scrollTo(des, offset);
		assertEquals(offset, des.mMainView.getScrollY());
		assertEquals(offset * 100 / range(des) + "%", progress(des));
		// After moving to the third chapter, auto-read is started, polled until it scrolls, and
		// then stopped. The scroll must be below the previous chapter's offset, which shows the
		// new chapter started from the top.
		choose(des, R.id.MI_CHAPNEXT);
		choose(des, R.id.MI_AUTO);
		for (int i = 0; i < 100 && des.mMainView.getScrollY() == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		choose(des, R.id.MI_AUTO);
		assertTrue(des.mMainView.getScrollY() < offset);
	}

	@Test
	public void autoReadScrollsThreePixelsATickAndStopsAtTheEnd() throws Exception {
		DesActivity des = reader(0);
		Menu menu = choose(des, R.id.MI_AUTO);
		assertEquals("手动阅读", menu.findItem(R.id.MI_AUTO).getTitle().toString());
		// Polls up to 200 × 20 ms until at least two 3-pixel steps have been scrolled.
		for (int i = 0; i < 200 && des.mMainView.getScrollY() < 6; i++) {
			Thread.sleep(20);
			idle();
		}
		// Stopping auto-read restores the menu title. The position must be a multiple of 3 and
		// must then hold still through 600 ms.
		menu = choose(des, R.id.MI_AUTO);
		assertEquals("自动阅读", menu.findItem(R.id.MI_AUTO).getTitle().toString());
		int scrolled = des.mMainView.getScrollY();
		assertTrue(scrolled >= 6 && scrolled % 3 == 0);
		assertEquals(scrolled * 100 / range(des) + "%", progress(des));
		Thread.sleep(600);
		idle();
		assertEquals(scrolled, des.mMainView.getScrollY());

		// Auto-read is restarted, and a jump to the end must stop it by itself: the auto title
		// returns to 自动阅读 and the jump item shows its normal title.
		menu = choose(des, R.id.MI_AUTO);
		choose(des, R.id.MI_JUMP);
		// Dialog id 4 is the jump dialog. Reopening returns the same instance, so this RadioGroup
		// is reused for the later jump.
		Dialog jump = shadowOf(des).getDialogById(4);
		RadioGroup where = jump.findViewById(R.id.RGP_SEL);
		where.check(R.id.BTN_END);
		click(jump, R.id.BTN_OK);
		for (int i = 0; i < 100 && !"自动阅读".equals(menu.findItem(R.id.MI_AUTO).getTitle().toString()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("自动阅读", menu.findItem(R.id.MI_AUTO).getTitle().toString());
		assertEquals(app.getString(R.string.menu_readjump), menu.findItem(R.id.MI_JUMP).getTitle().toString());
		assertEquals(range(des), des.mMainView.getScrollY());

		// Jumps to the top, restarts auto-read and destroys the reader; the scroll position must
		// not move afterward, so the timer stops with the activity.
		choose(des, R.id.MI_JUMP);
		where.check(R.id.BTN_BEG);
		click(jump, R.id.BTN_OK);
		choose(des, R.id.MI_AUTO);
		shown.pause().stop().destroy();
		idle();
		scrolled = des.mMainView.getScrollY();
		Thread.sleep(600);
		idle();
		assertEquals(scrolled, des.mMainView.getScrollY());
	}

	@Test
	public void jumpDialogGoesToTopMiddleAndEnd() {
		DesActivity des = reader(0);
		choose(des, R.id.MI_JUMP);
		Dialog jump = shadowOf(des).getDialogById(4);
		RadioGroup where = jump.findViewById(R.id.RGP_SEL);
		((SeekBar) jump.findViewById(R.id.BAR_PROGRESS)).setProgress(50);
		assertEquals("50%", ((TextView) jump.findViewById(R.id.BTN_MID)).getText().toString());
		where.check(R.id.BTN_MID);
		click(jump, R.id.BTN_OK);
		// The offset is range*50/100, but the progress text adds 1: for a range of 1400 the view
		// sits at 700 and shows 51%. The top likewise shows 1%, while the end shows 100%.
		int middle = range(des) * 50 / 100;
		assertEquals(middle, des.mMainView.getScrollY());
		assertEquals(100 * middle / range(des) + 1 + "%", progress(des));
		assertFalse(jump.isShowing());

		choose(des, R.id.MI_JUMP);
		where.check(R.id.BTN_END);
		click(jump, R.id.BTN_OK);
		assertEquals(range(des), des.mMainView.getScrollY());
		assertEquals("100%", progress(des));

		choose(des, R.id.MI_JUMP);
		where.check(R.id.BTN_BEG);
		click(jump, R.id.BTN_OK);
		assertEquals(0, des.mMainView.getScrollY());
		assertEquals("1%", progress(des));

		choose(des, R.id.MI_JUMP);
		// Discard closes the dialog without jumping.
		click(jump, R.id.BTN_DISCARD);
		assertFalse(jump.isShowing());
	}

	@Test
	public void backgroundDialogSetsDayAndNight() {
		DesActivity des = reader(0);
		choose(des, R.id.MI_SETSKIN);
		// Dialog id 2 is the background dialog: style 2 gives bg_night and style 1 gives
		// bg_classical, applied to mainLayout on OK, and the dialog closes.
		Dialog skin = shadowOf(des).getDialogById(2);
		((RadioGroup) skin.findViewById(R.id.RGP_SET)).check(R.id.BTN_STYLE2);
		click(skin, R.id.BTN_SET_OK);
		assertEquals(R.drawable.bg_night, shadowOf(des.mainLayout.getBackground()).getCreatedFromResId());
		assertFalse(skin.isShowing());

		choose(des, R.id.MI_SETSKIN);
		((RadioGroup) skin.findViewById(R.id.RGP_SET)).check(R.id.BTN_STYLE1);
		click(skin, R.id.BTN_SET_OK);
		assertEquals(R.drawable.bg_classical, shadowOf(des.mainLayout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void savedBookmarksFillTheSlotsInOrder() {
		DesActivity des = reader(1);
		// A quarter-range offset is used, and saving must not move the view.
		int offset = range(des) / 4;
		scrollTo(des, offset);
		choose(des, R.id.MI_SAVEMARK);
		assertEquals("书签保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(offset, des.mMainView.getScrollY());
		// Each save fills the next slot n: markId holds n, and chapterN (the chapter's 0-based
		// index), progressN, titleN, urlN and a 书签N label are stored. The label is the title, the
		// bracketed percent, then a newline and a parenthesised part.
		assertEquals(1, marks().getInt("markId", 0));
		assertEquals(1, marks().getInt("chapter1", -1));
		assertEquals(offset, marks().getInt("progress1", -1));
		assertEquals("第二章 山路", marks().getString("title1", null));
		assertEquals("file:///android_asset/chapter2.html", marks().getString("url1", null));
		assertTrue(marks().getString("书签1", "").startsWith("第二章 山路[" + offset * 100 / range(des) + "%]\n("));

		choose(des, R.id.MI_CHAPNEXT);
		choose(des, R.id.MI_SAVEMARK);
		assertEquals(2, marks().getInt("markId", 0));
		assertEquals(2, marks().getInt("chapter2", -1));
		assertEquals("第三章 回家", marks().getString("title2", null));
	}

	@Test
	public void bookmarkListOpensTheSavedPlaceOrClosesWithoutOne() {
		IndexActivity index = index(false, "");
		// With no bookmarks saved, the list shows a toast and finishes at once.
		shadowOf(index).clickMenuItem(R.id.CH_MARKLIST);
		BookMarkAct marks = Robolectric.buildActivity(BookMarkAct.class, next()).setup().get();
		assertEquals("没有书签！请添加！", ShadowToast.getTextOfLatestToast());
		assertTrue(marks.isFinishing());

		// Saving at half of the third chapter fills slot 1, and the list shows one row labelled
		// with that title and percent.
		DesActivity des = reader(2);
		int offset = range(des) / 2;
		scrollTo(des, offset);
		choose(des, R.id.MI_SAVEMARK);
		shadowOf(index).clickMenuItem(R.id.CH_MARKLIST);
		marks = Robolectric.buildActivity(BookMarkAct.class, next()).setup().get();
		ListView list = marks.findViewById(R.id.mark_listview);
		assertEquals(1, list.getCount());
		String label = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mark_txtview_title)).getText().toString();
		assertTrue(label, label.startsWith("第三章 回家[" + offset * 100 / range(des) + "%]"));
		// Tapping the row closes the list and starts the reader with markId set to the chapter
		// index 2 and progress set to the saved offset.
		list.performItemClick(null, 0, 0);
		assertTrue(marks.isFinishing());
		Intent intent = next();
		assertEquals(2, intent.getIntExtra("markId", -1));
		assertEquals(offset, intent.getIntExtra("progress", -1));
		// The reader is reopened with the same content height, so the saved offset restores both
		// the scroll position and the percent.
		DesActivity reopened = reader(intent);
		assertEquals("第三章 回家", reopened.txttitle.getText().toString());
		assertEquals("file:///android_asset/chapter3.html", shadowOf(reopened.webview).getLastLoadedUrl());
		assertEquals(offset, reopened.mMainView.getScrollY());
		assertEquals(offset * 100 / range(des) + "%", progress(reopened));
	}

	@Test
	public void clearMenuEmptiesTheBookmarksAfterConfirming() {
		DesActivity des = reader(0);
		choose(des, R.id.MI_SAVEMARK);
		// A fresh chapter list supplies the bookmarks menu. The positive button on the
		// confirmation removes every key in textReader and closes the list.
		shadowOf(index(false, "")).clickMenuItem(R.id.CH_MARKLIST);
		BookMarkAct marks = Robolectric.buildActivity(BookMarkAct.class, next()).setup().get();
		shadowOf(marks).clickMenuItem(R.id.MARK_CLEAR);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清空书签记录?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(marks().getAll().isEmpty());
		assertTrue(marks.isFinishing());
	}
}
