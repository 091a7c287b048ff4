/*
 * Mutable holder for a click-through URL and two URL lists; toString renders the lists through
 * joinUrls.
 */
package app.vast.model;

import java.util.List;

public class VideoClicks {
	public String clickThrough;
	public List<String> clickTracking;
	public List<String> customClick;

	public VideoClicks() {
		super();
	}

	@Override
	public String toString() {
		return "VideoClicks [clickThrough=" + clickThrough + ", clickTracking="
				+ "[" + joinUrls(clickTracking) + "], customClick=[" + joinUrls(customClick) + "] ]";
	}

	public String getClickThrough() {
		return clickThrough;
	}

	/**
	 * Concatenates entries with no separator, e.g. ["a","b"] gives "ab"; a null list gives "".
	 */
	public final String joinUrls(List<String> urls) {
		StringBuffer b = new StringBuffer();
		if (urls == null)
			return "";
		for (int i = 0; i < urls.size(); i++) {
			b.append(urls.get(i));
		}
		return b.toString();
	}
}
