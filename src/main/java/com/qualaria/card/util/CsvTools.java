/*
 * Moves cards to and from CSV files. exportToCsv writes the 17-column header and then one row per
 * card, with every field quoted, inner quotes doubled and each line ending in CRLF, into a new
 * timestamped file. importFromCsv reads records with readRow, skips the first record and blank
 * lines, pads short rows to 17 fields, and adds each row to DB_Card.
 */
package com.qualaria.card.util;

import android.content.Context;

import com.qualaria.card.AppContance;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cards to and from CSV files (UTF-8, one card a line after a header line) in
 * AppContance.EXPORT_PATH.
 */
public class CsvTools {
	/**
	 * The column order here must match both the row array in exportToCsv and the row.get indexes
	 * in importFromCsv.
	 */
	private static final String HEADER = "姓名,职务,公司,手机1,手机2,手机3,电话,传真,邮箱,QQ,地址,城市,地区代码,行业,行业代码,主营业务,备注名";

	/**
	 * Writes the cards to a new file and returns its path.
	 */
	public static String exportToCsv(List<CardDetailInfo> cards) {
		File dir = new File(AppContance.EXPORT_PATH);
		dir.mkdirs();
		// The name has one-second resolution, so two exports in the same second write to the same
		// file.
		File file = new File(dir, "cards_"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".csv");
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
			writer.write(HEADER + "\r\n");
			for (CardDetailInfo c : cards) {
				String[] row = { c.getCname(), c.getPost(), c.getCorpname(), c.getMobile1(), c.getMobile2(),
						c.getMobile3(), c.getTel(), c.getFax(), c.getEmail(), c.getQq(), c.getCorpaddress(),
						c.getCityname(), "" + c.getDistcode(), c.getInduname(), "" + c.getInducode(),
						c.getMainbusiness(), c.getMemoname() };
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < row.length; i++) {
					String v = row[i] == null ? "" : row[i];
					// Example: the value He said "hi" is written as "He said ""hi""". Null is
					// written as "".
					line.append(i > 0 ? "," : "").append('"').append(v.replace("\"", "\"\"")).append('"');
				}
				writer.write(line.append("\r\n").toString());
			}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed.
		return file.getAbsolutePath();
	}

	/**
	 * Adds the cards of the named file in EXPORT_PATH to the local store as new cards, to be
	 * uploaded by the sync. Returns how many were added.
	 */
	public static int importFromCsv(Context context, String fileName) {
		int count = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
					new File(AppContance.EXPORT_PATH, fileName)), "UTF-8"));
			List<String> row;
			boolean header = true;
			while ((row = readRow(reader)) != null) {
				if (header) {
					header = false;
					continue;
				}
				// A blank line reads as a single empty field and is skipped.
				if (row.size() == 1 && row.get(0).trim().length() == 0) {
					continue;
				}
				// Short rows are padded with empty strings. Fields beyond the 17th are ignored.
				while (row.size() < 17) {
					row.add("");
				}
				CardDetailInfo c = new CardDetailInfo();
				c.setCname(row.get(0));
				c.setPost(row.get(1));
				c.setCorpname(row.get(2));
				c.setMobile1(row.get(3));
				c.setMobile2(row.get(4));
				c.setMobile3(row.get(5));
				c.setTel(row.get(6));
				c.setFax(row.get(7));
				c.setEmail(row.get(8));
				c.setQq(row.get(9));
				c.setCorpaddress(row.get(10));
				c.setCityname(row.get(11));
				c.setDistcode(toInt(row.get(12)));
				c.setInduname(row.get(13));
				c.setInducode(toInt(row.get(14)));
				c.setMainbusiness(row.get(15));
				c.setMemoname(row.get(16));
				c.setCid(-1);
				c.setStoreStauts(1);
				// Every imported row becomes a new card, so importing the same file twice adds the
				// cards twice.
				DB_Card.getInstance(context).addCard(c);
				count++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	private static int toInt(String s) {
		try {
			// Input is trimmed first. Anything that is not a number, "" included, becomes 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One CSV record (quoted fields may hold commas, quotes and line breaks), or null at the end. */
	private static List<String> readRow(BufferedReader reader) throws IOException {
		// Only a read of -1 right at the start ends the input. After that, every call returns a
		// row, even an empty one.
		int ch = reader.read();
		if (ch == -1) {
			return null;
		}
		List<String> row = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (; ch != -1; ch = reader.read()) {
			if (quoted) {
				if (ch != '"') {
					field.append((char) ch);
					continue;
				}
				// Peeks one char after a quote. A second quote is a literal quote. Anything else
				// closes the quoted part, and that char is read again on the next pass of the
				// loop.
				reader.mark(1);
				if (reader.read() == '"') {
					field.append('"');
				} else {
					reader.reset();
					quoted = false;
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == ',') {
				row.add(field.toString());
				field.setLength(0);
			} else if (ch == '\n') {
				break;
			} else if (ch != '\r' && ch != '\uFEFF') {
				field.append((char) ch);
			}
		}
		// The last field is added at a newline or at end of input. Example: a,"b,c" gives the
		// fields a and b,c.
		row.add(field.toString());
		return row;
	}
}
