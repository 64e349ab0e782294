package com.selvivex.shigongbao.protocol;

/**
 * An order's submitted evaluation from /comment/info: labelType 0 satisfied, other values not,
 * and the ids of the chosen labels.
 */
public class CheckEvaluateProtocol {

    public int labelType;

    public Integer[] messageIds;
}
