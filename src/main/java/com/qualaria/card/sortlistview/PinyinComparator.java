package com.qualaria.card.sortlistview;

import com.qualaria.card.parserinfo.CardDetailInfo;

import java.util.Comparator;

/**
 * Orders cards by their sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<CardDetailInfo> {

	public int compare(CardDetailInfo o1, CardDetailInfo o2) {
		String l1 = o1.getSortLetters(), l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
