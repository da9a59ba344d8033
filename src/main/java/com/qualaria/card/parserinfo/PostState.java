/*
 * Mutable holder pairing an id with a boolean askState flag.
 */
package com.qualaria.card.parserinfo;

public class PostState {

	public boolean askState = false;
	public int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

}
