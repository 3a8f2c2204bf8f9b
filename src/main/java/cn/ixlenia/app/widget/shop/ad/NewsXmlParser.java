package cn.ixlenia.app.widget.shop.ad;

/**
 * Holds the slide titles and image URLs of the ad pages, index by index.
 */
public class NewsXmlParser {

	private String[] mSlideTitles;
	private String[] mSlideUrls;

	public NewsXmlParser(String[] titles, String[] urls) {
		mSlideTitles = titles;
		mSlideUrls = urls;
	}

	public String[] getSlideTitles() {
		return mSlideTitles;
	}

	public String[] getSlideUrls() {
		return mSlideUrls;
	}
}
