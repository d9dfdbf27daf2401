/*
 * Contract for list rows whose clickability can be read and switched.
 */
package com.pelrevio.ui.common.table.model;

public interface IListItem {
	public boolean isClickable();
	public void setClickable(boolean clickable);
}
