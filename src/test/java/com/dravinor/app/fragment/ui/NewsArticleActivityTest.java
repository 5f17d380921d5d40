package com.dravinor.app.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravinor.app.HandApplication;
import com.dravinor.app.R;
import com.dravinor.app.Start;
import com.dravinor.app.db.ArticleContentDB;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleActivityTest {

	MockWebServer server = new MockWebServer();
	String article = "{'key':'k1','title':'A &quot;B&quot;','source':'S','createtime':'T','content':'<img src=\"http://localhost:8765/p.png\">',"
			+ "'click':7,'comment':'2','info_class':'','iscollect':0}";

	@Before
	public void setUp() throws Exception {
		HandApplication.user = null;
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest r) {
				String path = r.getPath();
				return new MockResponse().setBody(path.startsWith("/article") ? article : path.startsWith("/comments") ? "['c1']" : "ok");
			}
		});
		server.start(8765);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	NewsArticleActivity open(String key) throws Exception {
		return Start.open(key, server.url("/article").toString());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String request() throws Exception {
		return server.takeRequest(1, TimeUnit.SECONDS).getPath();
	}

	@Test
	public void opensArticleCachesItAndFetchesAgainOnStart() throws Exception {
		NewsArticleActivity a = open("k1");
		assertEquals("/article?key=k1&openid=", request());
		assertEquals("A \"B\"", text(a, R.id.article_title));
		assertEquals("T S", text(a, R.id.text_come_from));
		assertEquals("7", text(a, R.id.text_click));
		assertEquals("2", text(a, R.id.txt_comment));
		assertEquals("<img src=\"http://localhost:8765/p.png\">", shadowOf(a.wv).getLastLoadDataWithBaseURL().data.replaceAll(".*<body>|</body>.*", ""));
		article = "{'key':'k1','title':'C','comment':'0'}";
		Start.command("click", "linear_comments");
		Start.command("back");
		assertEquals("C", text(a, R.id.article_title));
		assertEquals("", text(a, R.id.text_come_from));
		assertEquals(View.GONE, a.txt_comment.getVisibility());
		assertEquals(1, HandApplication.finalDB.findAllByWhere(ArticleContentDB.class, "key = 'k1'").size());
	}
}
