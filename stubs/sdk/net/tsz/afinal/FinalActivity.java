/*
 * Stand-in for the afinal SDK's FinalActivity: an Activity that, after each setContentView, fills
 * every field marked @ViewInject with findViewById(id) and, where the annotation names a click
 * method, makes that method(View) of the activity the view's click listener.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		injectViews();
	}

	private void injectViews() {
		// Unlike afinal, whose FinalActivity reads only the activity class's own declared fields,
		// this stub also fills @ViewInject fields declared in superclasses between the activity's
		// class and FinalActivity.
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				field.setAccessible(true);
				try {
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (view != null && inject.click().length() > 0) {
					view.setOnClickListener(new MethodClick(findClickMethod(inject.click())));
				}
			}
		}
	}

	private Method findClickMethod(String name) {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, View.class);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalStateException("No method " + name + "(View) in " + getClass().getName());
	}

	private class MethodClick implements View.OnClickListener {
		private final Method method;

		MethodClick(Method method) {
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(FinalActivity.this, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}
}
