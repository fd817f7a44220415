/*
 * Pairs a setting's name with its current value for one row of a settings list. Both are strings,
 * set through the two-argument constructor or the setters, and they stay null after the
 * no-argument constructor.
 */
package com.welrira.entity;

/**
 * 设置列表的一行：名称与当前值
 */
public class SettingEntity {

	private String name;
	private String result;

	public SettingEntity() {
	}

	public SettingEntity(String name, String result) {
		this.name = name;
		this.result = result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
