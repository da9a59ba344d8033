package com.qualaria.card.recognize.imp;

/**
 * A phone contact offered for import: its id and display name.
 */
public class CustomeContact {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "CustomeContact [id=" + id + ", name=" + name + "]";
	}
}
