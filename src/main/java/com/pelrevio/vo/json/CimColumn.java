package com.pelrevio.vo.json;

/**
 * A news column; type 1 columns take a picture.
 */
public class CimColumn {
	private int allowsAdd;
	private int type;
	private String typeId;
	private String typeName;

	public int getAllowsAdd() {
		return allowsAdd;
	}
	public void setAllowsAdd(int allowsAdd) {
		this.allowsAdd = allowsAdd;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	/** The name, as the column picker shows it. */
	@Override
	public String toString() {
		return typeName;
	}
}
