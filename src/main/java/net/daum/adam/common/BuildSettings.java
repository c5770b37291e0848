/*
 * Lazily created singleton, using double-checked locking on a volatile field, that holds a mutable
 * build mode defaulting to DISTRIBUTION and reports which of three mode constants is set.
 */
package net.daum.adam.common;

public final class BuildSettings {

	public static final int DEBUG = 0;
	public static final int RELEASE = 100;
	public static final int DISTRIBUTION = 200;

	private int mode = DISTRIBUTION;

	private static volatile BuildSettings instance;

	private BuildSettings() {
	}

	public static BuildSettings getInstance() {
		if (instance == null) {
			synchronized (BuildSettings.class) {
				if (instance == null) {
					instance = new BuildSettings();
				}
			}
		}
		return instance;
	}

	public boolean isDebug() {
		return mode == DEBUG;
	}

	public boolean isRelease() {
		return mode == RELEASE;
	}

	public boolean isDistribution() {
		return mode == DISTRIBUTION;
	}

	public boolean isNotDistribution() {
		return !isDistribution();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Any int is accepted; a value matching none of the constants makes all three is-checks false
	 * but isNotDistribution true, and toString then prints only "build settings (".
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("build settings (");
		if (isDebug())
			builder.append("Debug)");
		else if (isRelease())
			builder.append("Release)");
		else if (isDistribution())
			builder.append("Distribution)");

		return builder.toString();
	}

}
