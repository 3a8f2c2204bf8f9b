package cn.ixlenia.app.util;

/**
 * 屏幕分级：按屏幕短边把设备分为三级，各级对应服务器上的图片尺寸目录和评论地图的显示参数。
 */
public class ScreenUtil {

	public enum ScreenTypes {
		/** 短边小于 480 像素，如 320x480 */
		LEVEL_ONE,
		/** 短边 480-719 像素，如 480x800（默认） */
		LEVEL_TWO,
		/** 短边 720 像素及以上，如 720x1280 */
		LEVEL_THREE
	}

	private ScreenUtil() {
	}

	public static ScreenTypes getLevel(int w, int h) {
		int shortSide = Math.min(w, h);
		if (shortSide < 480) {
			return ScreenTypes.LEVEL_ONE;
		} else if (shortSide < 720) {
			return ScreenTypes.LEVEL_TWO;
		}
		return ScreenTypes.LEVEL_THREE;
	}

	/**
	 * URL segment of the shop picture size: "a" small, "b" middle, "c" large.
	 */
	public static String getPicType(ScreenTypes type) {
		switch (type) {
		case LEVEL_ONE:
			return "a";
		case LEVEL_THREE:
			return "c";
		default:
			return "b";
		}
	}

	/**
	 * URL segment of the wallpaper size under BaseApp.WALLPAPER_PR: the screen size it fits.
	 */
	public static String getWallpaperType(ScreenTypes type) {
		switch (type) {
		case LEVEL_ONE:
			return "320x480";
		case LEVEL_THREE:
			return "720x1280";
		default:
			return "480x800";
		}
	}

	/**
	 * Zoom of the comment and circle maps: a bigger screen shows the same area one level closer.
	 */
	public static int getCommentMapLevel(ScreenTypes type) {
		switch (type) {
		case LEVEL_ONE:
			return 14;
		case LEVEL_THREE:
			return 16;
		default:
			return 15;
		}
	}

	/**
	 * Characters of comment text that fit on one line.
	 */
	public static float getCommentWords(ScreenTypes type) {
		switch (type) {
		case LEVEL_ONE:
			return 16f;
		case LEVEL_THREE:
			return 22f;
		default:
			return 20f;
		}
	}

	/**
	 * Height in pixels of one line of comment text.
	 */
	public static int getCommentLineHeight(ScreenTypes type) {
		switch (type) {
		case LEVEL_ONE:
			return 20;
		case LEVEL_THREE:
			return 40;
		default:
			return 30;
		}
	}

	/**
	 * Width and height in pixels of a map marker icon.
	 */
	public static int[] getShopLocationIconInfo(ScreenTypes type) {
		switch (type) {
		case LEVEL_ONE:
			return new int[] { 26, 32 };
		case LEVEL_THREE:
			return new int[] { 52, 64 };
		default:
			return new int[] { 39, 48 };
		}
	}
}
