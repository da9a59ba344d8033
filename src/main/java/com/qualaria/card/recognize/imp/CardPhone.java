package com.qualaria.card.recognize.imp;

/**
 * A contact's phone: its Phone.TYPE code as text and the number.
 */
public class CardPhone {
	private String type;
	private String number;

	public CardPhone(String type, String number) {
		this.type = type;
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}
}
