/*
 * Holds one track's data in package-private fields reached through getters and setters; there is
 * no explicit constructor, so every field starts null or 0 until set.
 */
package com.caldero.info;

public class KangChunMusicInfo {
	String title;
	int jtaIdx;
	String fileNm;
	String url;
	Boolean isExiste;
	int duration;

	@Override
	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getJtaIdx() {
		return jtaIdx;
	}

	public void setJtaIdx(int jtaIdx) {
		this.jtaIdx = jtaIdx;
	}

	public String getFileNm() {
		return fileNm;
	}

	public void setFileNm(String fileNm) {
		this.fileNm = fileNm;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Returns null before setExiste is called; unboxing that into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getExiste() {
		return isExiste;
	}

	public void setExiste(Boolean isExiste) {
		this.isExiste = isExiste;
	}



}
