/*
 * Holds state for the whole process: the logged-in user, which is null until LoginActivity sets
 * it, and the FinalDb opened when the application starts.
 */
package com.dravinor.app;

import android.app.Application;

import com.dravinor.app.fragment.bean.UserDao;

import net.tsz.afinal.FinalDb;

public class HandApplication extends Application {

	public static UserDao user;
	public static FinalDb finalDB;

	@Override
	public void onCreate() {
		super.onCreate();
		finalDB = FinalDb.create(this);
	}
}
