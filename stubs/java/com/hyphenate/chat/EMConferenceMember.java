/** Stand-in for the Easemob (Hyphenate) conference SDK, not served here: a user in a conference. */
package com.hyphenate.chat;

public class EMConferenceMember {
    private final String memberName;
    private final String memberId;

    EMConferenceMember(String memberName, String memberId) {
        this.memberName = memberName;
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberId() {
        return memberId;
    }
}
