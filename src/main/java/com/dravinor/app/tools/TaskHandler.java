/*
 * Handler that passes its owner to onTaskOk when a message's what equals 0x10000001, and to
 * onTaskFailed for any other what. Both do nothing unless a subclass overrides them.
 */
package com.dravinor.app.tools;

import android.os.Handler;
import android.os.Message;

public class TaskHandler<T> extends Handler {

	private final T owner;

	public TaskHandler(T owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0x10000001) {
			onTaskOk(owner, msg);
		} else {
			onTaskFailed(owner, msg);
		}
	}

	public void onTaskOk(T owner, Message msg) {
	}

	public void onTaskFailed(T owner, Message msg) {
	}
}
