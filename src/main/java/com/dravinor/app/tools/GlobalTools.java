/*
 * Client for the app's HTTP API. Each public method builds a GET on the server_url resource, or on
 * a given article URL, with its arguments as query parameters, and returns the trimmed body,
 * parsed with Gson where a type is expected. The calls block, so callers run them on worker
 * threads; any IOException gives null.
 */
package com.dravinor.app.tools;

import android.content.Context;

import com.dravinor.app.HandApplication;
import com.dravinor.app.R;
import com.dravinor.app.fragment.bean.ArticleContentDao;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GlobalTools {

	private final String server;

	public GlobalTools(Context context) {
		server = context.getString(R.string.server_url);
	}

	private static String get(String url, String... query) {
		// Query holds name/value pairs, so {"id","k1","type","article"} gives ?id=k1&type=article.
		// Values go through String.valueOf, so a null value is sent as "null", and an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < query.length; i += 2) {
			url += (i == 0 ? "?" : "&") + query[i] + "=" + URLEncoder.encode(String.valueOf(query[i + 1]), StandardCharsets.UTF_8);
		}
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return null;
		}
	}

	public ArticleContentDao getNewsById(String key, String contentApi) {
		// With nobody logged in, the openid parameter is sent empty.
		String json = get(contentApi, "key", key, "openid", HandApplication.user == null ? "" : HandApplication.user.getOpenid());
		return json == null ? null : new Gson().fromJson(json, ArticleContentDao.class);
	}

	public String ToComment(String id, String content, String openid) {
		return get(server + "comment", "id", id, "content", content, "openid", openid);
	}

	public String[] getComments(String id, String type) {
		String json = get(server + "comments", "id", id, "type", type);
		return json == null ? null : new Gson().fromJson(json, String[].class);
	}

	public String collect(String type, String id, String infoClass, String openid) {
		return get(server + "collect", "type", type, "id", id, "info_class", infoClass, "openid", openid);
	}

	public String login(String name) {
		return get(server + "login", "name", name);
	}
}
