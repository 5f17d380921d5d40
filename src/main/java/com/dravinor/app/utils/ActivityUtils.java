/*
 * Starts an activity of the given class with the extras copied into the intent; the two-argument
 * form passes an empty Bundle.
 */
package com.dravinor.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtils {

	public static void to(Context context, Class<?> cls) {
		to(context, cls, new Bundle());
	}

	public static void to(Context context, Class<?> cls, Bundle extras) {
		context.startActivity(new Intent(context, cls).putExtras(extras));
	}
}
