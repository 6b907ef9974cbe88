package com.alvelin.obj;

/**
 * One entry of the layout's rotation: the id of an exchange.
 */
public class Ration {
	public String id;

	public Ration(String id) {
		this.id = id;
	}
}
