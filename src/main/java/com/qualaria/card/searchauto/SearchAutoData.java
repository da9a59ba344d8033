package com.qualaria.card.searchauto;

/**
 * One search history entry offered as a suggestion.
 */
public class SearchAutoData {
	private String content = "";

	public String getContent() {
		return content;
	}

	public SearchAutoData setContent(String content) {
		this.content = content;
		return this;
	}
}
