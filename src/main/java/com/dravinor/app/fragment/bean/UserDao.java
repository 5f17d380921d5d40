/*
 * The logged-in user, known only by the openid that the login request returned.
 */
package com.dravinor.app.fragment.bean;

public class UserDao {

	private String openid;

	public String getOpenid() { return openid; }
	public void setOpenid(String openid) { this.openid = openid; }
}
