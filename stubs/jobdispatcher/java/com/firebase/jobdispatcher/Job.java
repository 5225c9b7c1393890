// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which is not published here:
// only the members the app calls, handed on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public final class Job {
	final Class<? extends JobService> service;
	final String tag;
	final boolean recurring;
	final int lifetime;
	final Trigger trigger;
	final boolean replaceCurrent;
	final RetryStrategy retryStrategy;

	Job(Builder b) {
		service = b.service;
		tag = b.tag;
		recurring = b.recurring;
		lifetime = b.lifetime;
		trigger = b.trigger;
		replaceCurrent = b.replaceCurrent;
		retryStrategy = b.retryStrategy;
	}

	public static final class Builder {
		Class<? extends JobService> service;
		String tag;
		boolean recurring;
		int lifetime;
		Trigger trigger;
		boolean replaceCurrent;
		RetryStrategy retryStrategy;

		Builder() {
		}

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setRecurring(boolean recurring) {
			this.recurring = recurring;
			return this;
		}

		public Builder setLifetime(int lifetime) {
			this.lifetime = lifetime;
			return this;
		}

		public Builder setTrigger(Trigger trigger) {
			this.trigger = trigger;
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			this.replaceCurrent = replaceCurrent;
			return this;
		}

		public Builder setRetryStrategy(RetryStrategy retryStrategy) {
			this.retryStrategy = retryStrategy;
			return this;
		}

		public Job build() {
			return new Job(this);
		}
	}
}
