/*
 * Holds the data of one share as six private strings, each with a plain getter and setter. Nothing
 * is checked or defaulted, so any field stays null until it is set.
 */
package com.qualaria.card.ShareSDK;

/**
 * What a share carries: title, text, link, image and the card's post and company.
 */
public class ShareModel {
	private String title;
	private String text;
	private String url;
	private String imageUrl;
	private String post;
	private String company;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	@Override
	public String toString() {
		// Lists all six fields in declaration order; unset fields print as null.
		return "ShareModel [title=" + title + ", text=" + text + ", url=" + url + ", imageUrl="
				+ imageUrl + ", post=" + post + ", company=" + company + "]";
	}
}
