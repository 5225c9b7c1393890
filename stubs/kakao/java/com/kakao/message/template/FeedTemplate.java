// Stand-in for the Kakao SDK v1 (com.kakao.sdk), which is not published on the registries reached here:
// only the members the app calls.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
	private final ContentObject content;
	private final List<ButtonObject> buttons;

	private FeedTemplate(Builder builder) {
		content = builder.content;
		buttons = builder.buttons;
	}

	public static Builder newBuilder(ContentObject content) {
		return new Builder(content);
	}

	public static class Builder {
		private final ContentObject content;
		private final List<ButtonObject> buttons = new ArrayList<>();

		Builder(ContentObject content) {
			this.content = content;
		}

		public Builder addButton(ButtonObject button) {
			buttons.add(button);
			return this;
		}

		public FeedTemplate build() {
			return new FeedTemplate(this);
		}
	}
}
