/*
 * A Parcelable record of one photo to recognize: an id, the file path, a status from the
 * RecognizeStatus constants, the user id and a RecognizeResult. PictureShowActivity builds one
 * with the path-and-user constructor, which starts the status at NONE. writeToParcel and CREATOR
 * must keep the same field order: id, path, status, userid, then result.
 */
package com.qualaria.card.recognize;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizeInfo implements Parcelable{
	/**
	 * Left at 0 by the path-and-user constructor; RecognizeInfoDAO.add returns the stored id
	 * separately.
	 */
	private int id;
	private String path;//Full path on the device
	private int status;//Recognition status
	private int userid;
	private RecognizeResult result;
	
	/**
	 * Used by CREATOR, which then replaces result with the one read from the parcel.
	 */
	public RecognizeInfo() {
		result = new RecognizeResult();
	}

	public RecognizeInfo(String path, int userid) {
		this.path = path;
		this.userid = userid;
		this.status = RecognizeStatus.NONE;
		this.result = new RecognizeResult();
	}

	public RecognizeInfo(int id, String path,
			int status, int userid) {

		this.id = id;
		this.path = path;
		this.status = status;
		this.userid = userid;
		this.result = new RecognizeResult();
	}
	
	public RecognizeInfo(int id, String path,
			int status, int userid, RecognizeResult result) {

		this.id = id;
		this.path = path;
		this.status = status;
		this.userid = userid;
		this.result = result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserid() {
		return userid;
	}

	/**
	 * The parameter is named type but is stored as the user id.
	 */
	public void setUserid(int type) {
		this.userid = type;
	}

	public RecognizeResult getResult() {
		return result;
	}

	public void setResult(RecognizeResult result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "RecognizeInfo [id=" + id + ", path=" + path + ", status="
				+ status +", userid=" + userid + ", result=" + result + "]";
	}
	
	public class RecognizeStatus {
		public final static int NONE = 0;
		public final static int UPLOADING = 1;
		public final static int FAILED = 2;
		public final static int SUCCEED = 3;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(path);
		dest.writeInt(status);
		dest.writeInt(userid);
		// result is written as a nested Parcelable and read back with RecognizeResult's class
		// loader.
		dest.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	public static final Creator<RecognizeInfo> CREATOR = new Creator<RecognizeInfo>() {
		
		@Override
		public RecognizeInfo[] newArray(int size) {
			return new RecognizeInfo[size];
		}
		
		@Override
		public RecognizeInfo createFromParcel(Parcel source) {
			// Fields are read in the order they were written. Changing either side alone shifts
			// every later field.
			RecognizeInfo info = new RecognizeInfo();
			
			info.id = source.readInt();
			info.path = source.readString();
			info.status = source.readInt();
			info.userid = source.readInt();
			
			info.result = source.readParcelable(RecognizeResult.class.getClassLoader());
			
			return info;
		}
	};
}
