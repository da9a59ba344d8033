// Stand-in for the cloud card-recognition client (BCR): reads the photo with Debian's tesseract-ocr (chi_sim+eng) and sorts the lines into card items.
package com.pelrofen.BCR_Service_SDK;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import android.content.Context;

public class BCR_Service {
	static final int NAME = 0, TEL = 3, FAX = 5, MOBILE = 6, EMAIL = 7, WEB = 8, TITLE = 9, COMPANY = 10, ADDRESS = 11,
			POSTCODE = 12, IM = 14;
	static final Pattern P_EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
	static final Pattern P_WEB = Pattern.compile("(?i)(https?://|www\\.)[A-Za-z0-9./?=&%_~#:-]+");
	static final Pattern P_LABEL = Pattern.compile(
			"(?i)(?<![A-Za-z])(手机|移动电话|(?:办公|公司|单位)?电话|座机|总机|传真|邮编|邮政编码|qq|mobile|mob|cell|tel|phone|fax|zip|[mtfp](?=\\s*:))\\s*[:.]?\\s*");
	static final Pattern P_NUMBER = Pattern.compile("\\+?\\d[\\d ()-]{4,}\\d");
	static final Pattern P_TEXT = Pattern.compile("[A-Za-z\\u4e00-\\u9fa5]");
	static final Pattern P_LEFT_LABEL = Pattern.compile("(?i)^(e-?mail|邮箱|网址|网站|web(site)?|url)\\s*:?\\s*");
	static final Pattern P_ADDR_LABEL = Pattern.compile("(?i)^(地址|add(ress|r)?)\\s*[:.]\\s*|^地址\\s*");
	static final Pattern P_COMPANY = Pattern.compile(
			"(?i)公司|集团|有限|银行|大学|学院|研究所|研究院|医院|事务所|工作室|中心|\\b(co|ltd|inc|corp|company|group|llc|university)\\b");
	static final Pattern P_TITLE = Pattern.compile(
			"(?i)经理|总监|主任|总裁|董事|主管|工程师|设计师|顾问|助理|秘书|专员|代表|会计|律师|教授|院长|校长|部长|创始人|合伙人"
					+ "|\\b(ceo|cto|cfo|coo|manager|director|engineer|president|designer|consultant|assistant|officer|founder|partner|sales)\\b");
	static final Pattern P_ADDR = Pattern.compile(
			"(?i)[省市区县镇乡村路街道巷弄号楼层室栋座]|大厦|广场|园区|\\b(road|rd|street|st|avenue|ave|floor|fl|room|building|bldg|district|city)\\b");
	static final Pattern P_NAME = Pattern.compile("[\\u4e00-\\u9fa5]{2,4}|[A-Z][a-zA-Z'-]+( [A-Z][a-zA-Z'.-]*){1,2}");

	/**
	 * userName, password, company and options are ignored in this stub, which reads the image
	 * locally instead of calling a recognition service.
	 */
	public static ResultCard RecognizeCard(Context context, String userName, String password, String company,
			String imagePath, int options, boolean enhance) {
		ResultCard r = new ResultCard();
		File file = new File(imagePath == null ? "" : imagePath);
		byte[] head = new byte[3];
		try {
			FileInputStream in = new FileInputStream(file);
			int n = in.read(head);
			in.close();
			if (n < 3 || head[0] != (byte) 0xFF || head[1] != (byte) 0xD8 || head[2] != (byte) 0xFF) {
				r.errorCode = -5;
				return r;
			}
			BufferedImage img = null;
			try {
				img = ImageIO.read(file);
			} catch (IOException e) {
			}
			if (img == null) {
				r.errorCode = -5;
				return r;
			}
			File input = file;
			if (enhance) {
				File dir = new File(context.getFilesDir(), "bcr");
				dir.mkdirs();
				input = new File(dir, file.getName().replaceAll("\\.[^.]*$", "") + "_enhanced.jpg");
				ImageIO.write(enhance(img), "jpg", input);
				r.enhancedBitmapPath = input.getPath();
			}
			Process p = new ProcessBuilder("tesseract", input.getPath(), "stdout", "-l", "chi_sim+eng")
					.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				lines.add(line);
			reader.close();
			if (p.waitFor() != 0) {
				r.errorCode = -8;
				return r;
			}
			r.cardItems = sort(lines);
		} catch (IOException e) {
			r.errorCode = -4;
		} catch (InterruptedException e) {
			r.errorCode = -4;
		}
		return r;
	}

	/** Grey scale with the levels stretched between the 1st and 99th percentile. */
	static BufferedImage enhance(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		int[] grey = new int[w * h];
		int[] hist = new int[256];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int rgb = img.getRGB(x, y);
				int g = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
				grey[y * w + x] = g;
				hist[g]++;
			}
		int lo = 0, hi = 255;
		for (int sum = 0; lo < 255 && (sum += hist[lo]) < grey.length / 100; lo++)
			;
		for (int sum = 0; hi > 0 && (sum += hist[hi]) < grey.length / 100; hi--)
			;
		if (hi <= lo) {
			lo = 0;
			hi = 255;
		}
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < grey.length; i++) {
			int g = Math.max(0, Math.min(255, (grey[i] - lo) * 255 / (hi - lo)));
			out.getRaster().setSample(i % w, i / w, 0, g);
		}
		return out;
	}

	static List<CardItem> sort(List<String> lines) {
		List<CardItem> items = new ArrayList<CardItem>();
		for (String raw : lines) {
			String l = raw.replace('：', ':').replaceAll("(?<=[\\u4e00-\\u9fa5]) (?=[\\u4e00-\\u9fa5])", "")
					.replaceAll("^[\\s|_~•·*—-]+|[\\s|_~•·*—]+$", "");
			l = take(items, l, P_EMAIL, EMAIL);
			l = take(items, l, P_WEB, WEB);
			l = numbers(items, l);
			l = P_LEFT_LABEL.matcher(l).replaceAll("").trim();
			if (!P_TEXT.matcher(l).find())
				continue;
			Matcher m = P_ADDR_LABEL.matcher(l);
			if (m.find()) {
				add(items, ADDRESS, l.substring(m.end()));
			} else if (P_COMPANY.matcher(l).find()) {
				add(items, COMPANY, l);
			} else if (P_TITLE.matcher(l).find()) {
				String[] t = l.split("\\s+", 2);
				if (t.length == 2 && P_NAME.matcher(t[0]).matches() && !P_TITLE.matcher(t[0]).find() && add(items, NAME, t[0]))
					l = t[1];
				add(items, TITLE, l);
			} else if (P_ADDR.matcher(l).find()) {
				add(items, ADDRESS, l);
			} else if (P_NAME.matcher(l).matches()) {
				add(items, NAME, l);
			}
		}
		return items;
	}

	private static String take(List<CardItem> items, String l, Pattern p, int type) {
		Matcher m = p.matcher(l);
		while (m.find())
			add(items, type, m.group());
		return m.replaceAll(" ").trim();
	}

	/** Numbers after a label take the label's type; a line of bare numbers is sorted by shape. */
	private static String numbers(List<CardItem> items, String l) {
		Matcher lm = P_LABEL.matcher(l);
		List<int[]> segs = new ArrayList<int[]>();
		int start = 0, type = -1;
		while (lm.find()) {
			segs.add(new int[] { start, lm.start(), type });
			start = lm.end();
			type = labelType(lm.group(1));
		}
		segs.add(new int[] { start, l.length(), type });
		StringBuilder rest = new StringBuilder();
		for (int[] s : segs) {
			String seg = l.substring(s[0], s[1]);
			if (s[2] == -1 && P_TEXT.matcher(seg).find()) {
				rest.append(seg).append(' ');
				continue;
			}
			Matcher nm = P_NUMBER.matcher(seg);
			while (nm.find()) {
				String digits = nm.group().replaceAll("\\D", "");
				boolean mobile = digits.replaceAll("^(0086|86)(?=1\\d{10}$)", "").matches("1[3-9]\\d{9}");
				int t = s[2];
				if (t == IM || t == POSTCODE)
					add(items, t, digits);
				else if (t == FAX || t == MOBILE)
					add(items, t, nm.group());
				else if (digits.length() >= 7)
					add(items, mobile ? MOBILE : TEL, nm.group());
			}
			rest.append(nm.replaceAll(" ")).append(' ');
		}
		return rest.toString().trim();
	}

	private static int labelType(String label) {
		String s = label.toLowerCase();
		if (s.equals("传真") || s.equals("fax") || s.equals("f"))
			return FAX;
		if (s.equals("手机") || s.equals("移动电话") || s.startsWith("mob") || s.equals("cell") || s.equals("m"))
			return MOBILE;
		if (s.equals("qq"))
			return IM;
		if (s.startsWith("邮") || s.equals("zip"))
			return POSTCODE;
		return TEL;
	}

	/** Types 0-7 are joined without a separator by the caller, so each of them is given once. */
	private static boolean add(List<CardItem> items, int type, String data) {
		data = data.trim();
		if (data.length() == 0)
			return false;
		if (type < 8)
			for (CardItem ci : items)
				if (ci.type == type)
					return false;
		items.add(new CardItem(type, data));
		return true;
	}

	public static class ResultCard {
		int errorCode;
		String enhancedBitmapPath;
		public List<CardItem> cardItems = new ArrayList<CardItem>();

		public int getErrorCode() {
			return errorCode;
		}

		public String getEnhancedBitmapPath() {
			return enhancedBitmapPath;
		}

		public String toString() {
			return "ResultCard{errorCode=" + errorCode + ", enhanced=" + enhancedBitmapPath + ", items=" + cardItems + "}";
		}
	}

	public static class CardItem {
		final int type;
		final String data;

		CardItem(int type, String data) {
			this.type = type;
			this.data = data;
		}

		public int getType() {
			return type;
		}

		public String getData() {
			return data;
		}

		public String toString() {
			return type + ":" + data;
		}
	}
}
