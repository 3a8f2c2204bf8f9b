package cn.ixlenia.app.questions;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.robolectric.util.ReflectionHelpers;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** What the Q&A circle tests share: a new driver in the stand-in, logged in, and reading toasts. */
final class Qa {

	private Qa() {
	}

	/** A new driver in the stand-in's store at the given place, logged in as the app does. */
	static Store.User login(String name, float lat, float lon) {
		Screens.app();
		Store.User u = new Store.User();
		u.userName = name + System.nanoTime();
		u.password = "123456";
		u.sex = "1";
		u.cityCode = "3701";
		u.Brand_Series = "大众";
		u.latitude = lat;
		u.longitude = lon;
		Backend.store().addUser(u);
		MobileUser m = MobileUser.getInstance();
		m.clean();
		m.id = u.id;
		m.userName = u.userName;
		m.sex = u.sex;
		m.cityCode = u.cityCode;
		BaseApp.isLogin = true;
		return u;
	}

	static Store.Question question(Store.User asker, String content) {
		Store store = Backend.store();
		synchronized (store) {
			Store.Question q = new Store.Question();
			for (Store.Question other : store.questions) {
				q.id = Math.max(q.id, other.id + 1);
			}
			q.userId = Integer.parseInt(asker.id);
			q.content = content;
			q.cityCode = "3701";
			store.questions.add(q);
			return q;
		}
	}

	/** Scrolls the list to its last row and lets it settle, as a user's fling does. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		Screens.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 10000);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
