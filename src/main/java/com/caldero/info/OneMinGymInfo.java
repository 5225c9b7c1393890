/*
 * Holds one entry's int tvIdx and its title, image url and link url, all set by the constructor.
 */
package com.caldero.info;

public class OneMinGymInfo {
	public int tvIdx;
	public String title;
	public String imgUrl;
	public String linkUrl;

	public OneMinGymInfo(int _tvIdx, String _title, String _imgUrl, String _linkUrl) {
		this.tvIdx = _tvIdx;
		this.title = _title;
		this.imgUrl = _imgUrl;
		this.linkUrl = _linkUrl;
	}
}
