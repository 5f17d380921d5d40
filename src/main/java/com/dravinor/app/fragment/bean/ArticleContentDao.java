/*
 * Server answer for one article: the stored fields plus state, info_class and iscollect. Gson sets
 * these by reflection, which is why they have getters only.
 */
package com.dravinor.app.fragment.bean;

import com.dravinor.app.db.ArticleContentDB;

public class ArticleContentDao extends ArticleContentDB {

	private String state;
	private String info_class;
	private int iscollect;

	public String getState() { return state; }
	public String getInfo_class() { return info_class; }
	public int getIscollect() { return iscollect; }
}
