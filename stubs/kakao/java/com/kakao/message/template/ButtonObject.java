// Stand-in for the Kakao SDK v1 (com.kakao.sdk), which is not published on the registries reached here:
// only the members the app calls.
package com.kakao.message.template;

public class ButtonObject {
	private final String title;
	private final LinkObject link;

	public ButtonObject(String title, LinkObject link) {
		this.title = title;
		this.link = link;
	}
}
