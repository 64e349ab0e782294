package com.selvivex.shigongbao.protocol;

/**
 * Card bin lookup from /wallet/cardBin/get; cardType 1 is a debit card, anything else a credit card.
 */
public class CardTypeProtocol {

    public int cardType;
}
