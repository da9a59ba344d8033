package com.qualaria.card.parserinfo;

/**
 * The card attached to a message, parsed the same way as any one card (CardDetailInfo.parseJSON
 * fills and returns this object).
 */
public class MsgCardInfo extends CardDetailInfo {
}
