/*
 * Mutable holder for one media file's value and attributes, with toString listing every field.
 */
package app.vast.model;

import java.math.BigInteger;

public class MediaFile {

	public String value;
	public String id;
	public String delivery;
	public String type;
	public BigInteger bitrate;
	public int width;
	public int height;
	/**
	 * Boxed, so these stay null until set, unlike width and height, which default to 0.
	 */
	public Boolean scalable;
	public Boolean maintainAspectRatio;
	public String apiFramework;
	
	public MediaFile() {
		super();
	}

	@Override
	public String toString() {
		return "MediaFile [value=" + value + ", id=" + id + ", delivery="
				+ delivery + ", type=" + type + ", bitrate=" + bitrate
				+ ", width=" + width + ", height=" + height + ", scalable="
				+ scalable + ", maintainAspectRatio=" + maintainAspectRatio
				+ ", apiFramework=" + apiFramework + "]";
	}
}
