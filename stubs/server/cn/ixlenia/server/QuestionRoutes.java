// Stand-in for the app's backend: the paths of the app's question screens (see Backend).
package cn.ixlenia.server;

class QuestionRoutes implements Backend.Routes {

	@Override
	public Object answer(Store store, Backend.Request req) {
		switch (req.path) {
		default:
			return null;
		}
	}
}
