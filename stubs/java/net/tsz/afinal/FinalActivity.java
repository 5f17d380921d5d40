// Stand-in for afinal (served by no registry here): setContentView binds the @ViewInject fields.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Field f : getClass().getDeclaredFields()) {
			ViewInject inject = f.getAnnotation(ViewInject.class);
			if (inject != null) {
				View view = findViewById(inject.id());
				try {
					f.setAccessible(true);
					f.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (!inject.click().isEmpty()) {
					view.setOnClickListener(v -> {
						try {
							getClass().getMethod(inject.click(), View.class).invoke(this, v);
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e);
						}
					});
				}
			}
		}
	}
}
