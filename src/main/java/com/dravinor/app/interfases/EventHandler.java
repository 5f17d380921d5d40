/*
 * Callbacks a detail screen may implement; BaseDetailActivity calls onNetChange on every
 * connectivity broadcast.
 */
package com.dravinor.app.interfases;

public interface EventHandler {

	void openHtml(String path);

	void onNetChange();
}
