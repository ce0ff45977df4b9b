package com.obbemex.passwordlocker;

import com.obbemex.passwordlocker.model.DBObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the main list: its shown name, its type key ("Web Logins", "Credit Cards", ...)
 * and its records.
 */
public class Category {

	public String name;
	public String type;
	public List<DBObject> items = new ArrayList<DBObject>();

	public String getType() {
		return type;
	}

	public List<DBObject> getItems() {
		return items;
	}

	public void setItems(List<DBObject> items) {
		this.items = items;
	}
}
