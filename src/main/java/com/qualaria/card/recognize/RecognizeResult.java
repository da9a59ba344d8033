/*
 * Holds the text read from one card photo and converts it to a CardDetailInfo. fields() lists the
 * nineteen text fields in one fixed order, which isEmpty, toString and the Parcel form all share.
 * writeToParcel sends that array followed by regPath, and CREATOR reads them back by index.
 * clean() turns null into "" and ';' into spaces before trimming. isEmpty and the card conversion
 * both look only at cleaned text.
 */
package com.qualaria.card.recognize;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualaria.card.parserinfo.CardDetailInfo;

/**
 * The fields recognised on one card photo (several items of a kind are joined, some with ";") and
 * the path of the enhanced image.
 */
public class RecognizeResult implements Parcelable {
	private String name = "";
	private String firstName = "";
	private String lastName = "";
	private String nickName = "";
	private String mobile = "";
	private String worktel = "";
	private String hometel = "";
	private String fax = "";
	private String email = "";
	private String web = "";
	private String company = "";
	private String address = "";
	private String postcode = "";
	private String department = "";
	private String jobtitle = "";
	private String note = "";
	private String im = "";
	private String sns = "";
	private String event = "";
	/**
	 * Only regPath starts as null, and it is outside fields(), so isEmpty ignores it.
	 */
	private String regPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWorktel() {
		return worktel;
	}

	public void setWorktel(String worktel) {
		this.worktel = worktel;
	}

	public String getHometel() {
		return hometel;
	}

	public void setHometel(String hometel) {
		this.hometel = hometel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJobtitle() {
		return jobtitle;
	}

	public void setJobtitle(String jobtitle) {
		this.jobtitle = jobtitle;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getSns() {
		return sns;
	}

	public void setSns(String sns) {
		this.sns = sns;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getRegPath() {
		return regPath;
	}

	public void setRegPath(String regPath) {
		this.regPath = regPath;
	}

	/**
	 * This order is the Parcel layout. Adding, removing or moving a field means changing CREATOR's
	 * indexes and toString's labels to match.
	 */
	private String[] fields() {
		return new String[] { name, firstName, lastName, nickName, mobile, worktel, hometel, fax, email,
				web, company, address, postcode, department, jobtitle, note, im, sns, event };
	}

	/** True when no card field holds text (separators and blanks do not count). */
	public boolean isEmpty() {
		for (String s : fields()) {
			// For example, a mobile value of " ; ;" cleans to "", so a result holding only
			// separators counts as empty.
			if (clean(s).length() > 0) {
				return false;
			}
		}
		return true;
	}

	private static String clean(String s) {
		// Only ';' is replaced; separators inside the text become spaces, so "a;b" gives "a b".
		return s == null ? "" : s.replace(";", " ").trim();
	}

	public CardDetailInfo toCardDetailInfo() {
		CardDetailInfo card = new CardDetailInfo();
		// firstName, lastName, web, postcode, department, note, sns and event are not carried
		// over. Only the first mobile slot is filled, and the ids and sync fields keep the card's
		// defaults.
		card.setCname(clean(name));
		card.setPost(clean(jobtitle));
		card.setCorpname(clean(company));
		card.setCorpaddress(clean(address));
		card.setMobile1(clean(mobile));
		// The work phone wins; the home phone is used only when the cleaned work phone is empty.
		card.setTel(clean(worktel).length() > 0 ? clean(worktel) : clean(hometel));
		card.setFax(clean(fax));
		card.setEmail(clean(email));
		card.setQq(clean(im));
		card.setMemoname(clean(nickName));
		return card;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("RecognizeResult [");
		String[] labels = { "name", "firstName", "lastName", "nickName", "mobile", "worktel", "hometel",
				"fax", "email", "web", "company", "address", "postcode", "department", "jobtitle", "note", "im",
				"sns", "event" };
		String[] values = fields();
		for (int i = 0; i < values.length; i++) {
			sb.append(labels[i]).append('=').append(values[i]).append(", ");
		}
		return sb.append("regPath=").append(regPath).append(']').toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeStringArray keeps null entries, so a field set to null comes back as null rather
		// than "".
		dest.writeStringArray(fields());
		dest.writeString(regPath);
	}

	public static final Creator<RecognizeResult> CREATOR = new Creator<RecognizeResult>() {
		public RecognizeResult createFromParcel(Parcel source) {
			// Reads in the same order as writeToParcel: the array first, then regPath.
			String[] v = source.createStringArray();
			RecognizeResult r = new RecognizeResult();
			r.name = v[0];
			r.firstName = v[1];
			r.lastName = v[2];
			r.nickName = v[3];
			r.mobile = v[4];
			r.worktel = v[5];
			r.hometel = v[6];
			r.fax = v[7];
			r.email = v[8];
			r.web = v[9];
			r.company = v[10];
			r.address = v[11];
			r.postcode = v[12];
			r.department = v[13];
			r.jobtitle = v[14];
			r.note = v[15];
			r.im = v[16];
			r.sns = v[17];
			r.event = v[18];
			r.regPath = source.readString();
			return r;
		}

		public RecognizeResult[] newArray(int size) {
			return new RecognizeResult[size];
		}
	};
}
