package com.dravinor.app.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands a worker's message to its owner on the main thread; what 0x10000001 is success. */
public class TaskHandler<T> extends Handler {

	private final T owner;

	public TaskHandler(T owner) {
		super(Looper.getMainLooper());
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
