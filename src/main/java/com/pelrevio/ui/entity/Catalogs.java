package com.pelrevio.ui.entity;

// SKELETON: issue 6 fills this in.
public class Catalogs {
	public Catalogs(String id, String name, String parentId) {
	}
	public String getName() {
		return null;
	}
}
