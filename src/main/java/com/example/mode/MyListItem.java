/*
 * Carries one spinner entry; toString returns the name, so ArrayAdapter-based lists show the name
 * while callers read the code through getPcode.
 */
package com.example.mode;

/**
 * 下拉列表的一项：显示的名称和它的编码。
 */
public class MyListItem {

	private String name;
	private String pcode;

	// 第三个参数本程序不用
	public MyListItem(String name, String pcode, String third) {
		this.name = name;
		this.pcode = pcode;
	}

	public String getName() {
		return name;
	}

	public String getPcode() {
		return pcode;
	}

	// 下拉列表显示名称
	@Override
	public String toString() {
		return name;
	}
}
