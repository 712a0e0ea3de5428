/*
 * Kinds of adjunct file, each paired with a fixed numeric code, returned by getValue, and a
 * Chinese display name.
 */
package com.calvira.dradavo.base.adjunct;

public enum AdjunctType {

	/**
	 * 图片
	 */
	PICTURE(1, "图片"),
	/**
	 * 视频
	 */
	VIDEO(2, "视频"),
	/**
	 * 音频
	 */
	AUDIO(3, "音频"),
	/**
	 * 其他
	 */
	OTHER(100, "其他");

	private final int type;
	private final String name;

	AdjunctType(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getTypeName() {
		return name;
	}

	public int getValue() {
		return type;
	}
}
