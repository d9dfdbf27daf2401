package com.pelrevio.ui.entity;

/**
 * A group catalog of the getGroupCatalog reply.
 */
public class Catalogs {
	private String id;
	private String name;
	private String parentId;

	public Catalogs(String id, String name, String parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}
}
