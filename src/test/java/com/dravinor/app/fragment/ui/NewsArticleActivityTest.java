/*
 * Robolectric tests of the article screen against a MockWebServer on port 8765. The server records
 * each request path and answers with article JSON, a one-comment list, or ok. Each test drives the
 * app through Start's commands via steps, checking the printed screen and the recorded paths.
 * Every test starts logged out.
 */
package com.dravinor.app.fragment.ui;

import static com.dravinor.app.Start.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebSettings;

import com.dravinor.app.HandApplication;
import com.dravinor.app.Start;
import com.dravinor.app.db.ArticleContentDB;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleActivityTest {

	/**
	 * One relative image and one served by the mock server, which tap 1 opens.
	 */
	static final String IMGS = "<img src=\"q\"><img src=\"http://localhost:8765/p.png\">";
	MockWebServer server = new MockWebServer();
	/**
	 * Gson reads the single quotes leniently. The screen is expected to show click 7 and &quot; as
	 * a plain quote.
	 */
	String article = "{'key':'k1','title':'A &quot;B&quot;','source':'S','createtime':'T','indexpic':'P','content':'" + IMGS
			+ "','click':7,'comment':'2','iscollect':0}", asked = "";

	@Before
	public void setUp() throws Exception {
		HandApplication.user = null;
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest r) {
				String path = r.getPath();
				// Each path ends with a newline, so a "/X" step passes when some recorded path
				// ends with X, as /p.png does.
				asked += path + "\n";
				// Any other path answers ok, so login returns the openid "ok".
				return new MockResponse().setBody(path.startsWith("/article") ? article : path.startsWith("/comments") ? "['c1']" : "ok");
			}
		});
		server.start(8765);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	static NewsArticleActivity article() {
		return (NewsArticleActivity) Start.current();
	}

	/** Opens article key (unless null), runs the start's commands; "= X": X is shown, "! X": not, "/X": asked. */
	String steps(String key, String... steps) throws Exception {
		// A null key continues on the screen left by the previous call, and screen stays empty
		// until the first command runs.
		String screen = key == null ? "" : Start.open(key, "http://localhost:8765/article");
		for (String step : steps) {
			if (step.startsWith("/")) {
				assertTrue(asked, asked.contains(step + "\n"));
			} else if (step.matches("(?s)[=!] .*")) {
				assertEquals(screen, step.startsWith("="), screen.contains(step.substring(2)));
			} else {
				screen = Start.command(step);
			}
		}
		return screen;
	}

	@Test
	public void opensArticleCachesItAndFetchesAgainOnStart() throws Exception {
		steps("k1", "/article?key=k1&openid=", "= article_title: A \"B\"\n", "= text_come_from: T S\n", "= text_click: 7\n",
				"= txt_comment: 2\n", "= <body>" + IMGS, "= collect: ic_collect\n");
		article = "{'key':'k1','title':'C','comment':'0'}";
		// Returning from the comments screen fetches the article again. The new answer replaces
		// what is shown: it has no click value, so the click count shows 0, and it hides the
		// comment count.
		steps(null, "click linear_comments", "back", "! txt_comment", "= article_title: C\n", "= text_click: 0\n");
		assertEquals(1, HandApplication.finalDB.findAll(ArticleContentDB.class).size());
	}

	@Test
	public void failedFetchShowsTheCachedCopyElseToasts() throws Exception {
		steps("k1");
		article = "oops";
		// A cached copy survives an unparsable answer, a network change and a stopped server. An
		// uncached key toasts and leaves no loading ring.
		steps("k1", "= article_title: A \"B\"\n", "net off");
		steps("k1", "= article_title: A \"B\"\n", "net on");
		server.shutdown();
		steps("k1", "= article_title: A \"B\"\n", "= text_click: 7\n");
		steps("k2", "= toast: 未能获取到数据", "! loading");
	}

	@Test
	public void errorAnswersToastAndShowNothing() throws Exception {
		article = "{'state':'no such article'}";
		steps("k1", "= toast: 网络异常", "! article_title");
		article = "oops";
		steps("k1", "= toast: java.lang.IllegalStateException");
	}

	@Test
	public void noNetworkSendsNothingAndLosingItToasts() throws Exception {
		steps("k1", "net off", "= toast: 当前无网络!", "click linear_collect", "back", "= toast: 你的网络不通!");
		// Only the first article request reached the server; offline, the collect click sent
		// nothing.
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void progressRingHidesAtHundredAndImagesUnblockOnce() throws Exception {
		steps("k1", "! loading");
		WebSettings settings = article().wv.getSettings();
		assertFalse(settings.getBlockNetworkImage());
		// Blocking images again after the first 100 checks that a later 100 leaves them blocked.
		settings.setBlockNetworkImage(true);
		shadowOf(article().wv).getWebChromeClient().onProgressChanged(article().wv, 100);
		assertTrue(settings.getBlockNetworkImage());
	}

	@Test
	public void loginAsksTheServerForTheOpenid() throws Exception {
		steps("k1", "click linear_collect", "= opened LoginActivity", "click btn_login", "= toast: 请输入用户名",
				"type edt_name 张三", "click btn_login", "= closed LoginActivity", "/login?name=%E5%BC%A0%E4%B8%89");
		assertEquals("ok", HandApplication.user.getOpenid());
	}

	@Test
	public void collectShowsTheServersMarkAndTogglesIt() throws Exception {
		article = article.replace("'iscollect':0", "'iscollect':1");
		// The server's iscollect 1 shows ic_collected after login. Each click flips the icon and
		// sends NOCOLLECT or COLLECT.
		steps("k1", "click linear_collect", "type edt_name u", "click btn_login", "= collect: ic_collected\n",
				"click linear_collect", "= collect: ic_collect\n", "/collect?type=NOCOLLECT&id=k1&info_class=article&openid=ok",
				"click linear_collect", "= collect: ic_collected\n", "/collect?type=COLLECT&id=k1&info_class=article&openid=ok");
		article = "oops";
		steps("k2", "click linear_collect", "/collect?type=COLLECT&id=k2&info_class=article&openid=ok");
	}

	@Test
	public void commentPopupChecksTheInputSendsItAndCloses() throws Exception {
		// Checks the rules in order: login required, empty input, too-short input " a ", then a
		// valid comment whose answer ok is toasted before the popup closes. Cancel also closes it.
		steps("k1", "click linear_comment", "= toast: 请先登录", "type edt_name u", "click btn_login", "click linear_comment",
				"= -- popup", "click linear_ok", "= toast: 请输入评论内容", "type edt_input  a ", "click linear_ok", "= toast: 评论内容最少2个字！",
				"type edt_input 好文", "click linear_ok", "= toast: ok", "! -- popup", "/comment?id=k1&content=%E5%A5%BD%E6%96%87&openid=ok",
				"click linear_comment", "click linear_cancel", "! -- popup");
	}

	@Test
	public void commentsButtonListsTheArticlesComments() throws Exception {
		steps("k1", "click linear_comments", "/comments?id=k1&type=article", "= text1: c1\n");
	}

	@Test
	public void shareOpensTheShareSheet() throws Exception {
		steps("k1", "click linear_share", "= leaves the app: android.intent.action.CHOOSER", "= TEXT=A \"B\"\nk1\nP}");
	}

	@Test
	public void tappingAnImageShowsThatPicture() throws Exception {
		steps("k1", "tap 1", "= opened ImageShowActivity Bundle[{pos=1, infos=[q, http", "/p.png");
	}

	@Test
	public void linksAndOpenHtmlLeaveWithActionView() throws Exception {
		steps("k1", "link http://x/1", "= leaves the app: android.intent.action.VIEW http://x/1 ");
		article().openHtml("http://x/2");
		assertTrue(settle().contains("leaves the app: android.intent.action.VIEW http://x/2 "));
		// With checkActivities on, starting an intent that nothing resolves throws, so the nope:x
		// link must not escape as an exception.
		shadowOf(article().getApplication()).checkActivities(true);
		steps(null, "link nope:x");
	}

	@Test
	public void backWalksTheWebHistoryThenLeaves() throws Exception {
		steps("k1");
		shadowOf(article().wv).setCanGoBack(true);
		steps(null, "back", "! closed");
		assertEquals(1, shadowOf(article().wv).getGoBackInvocations());
		shadowOf(article().wv).setCanGoBack(false);
		steps(null, "back", "= closed NewsArticleActivity");
		steps("k1", "click title_back", "= closed NewsArticleActivity");
	}

	@Test
	public void noResponseDialogReloadsOrExits() throws Exception {
		steps("k1");
		NewsArticleActivity a = article();
		// Calling setOpenLoad directly raises the no-response dialog. Positive reopens the article
		// as a new activity, and negative closes it.
		a.setOpenLoad(a);
		assertEquals("网络无响应", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNotSame(a, article());
		article().setOpenLoad(article());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(settle().contains("closed NewsArticleActivity"));
	}
}
