/*
 * Plain holder for a friend's name, number and whether they were already invited.
 */
package com.tencent.sunnyranch;

public class FriendInfo {
	public String mName;
	public String mNumber;
	public boolean mInvited;

	public FriendInfo()
	{
		
	}
	public FriendInfo(String friendName, String friendNumber,
			boolean isHasInvited) {
		this.mName = friendName;
		this.mNumber = friendNumber;
		this.mInvited = isHasInvited;
	}
}
