package com.lorrerio.clemenza.framework.commonobjects;

import java.util.Objects;

/**
 * This is base element for all members
 */
public class InterfaceMember implements Cloneable
{
	/**
	 * The code of the member.
	 */
	private String mcMemberCode;

	/**
	 * The id of the member.
	 */
	private Long miMemberId;

	/**
	 * The name of the member.
	 */
	private String mdMemberName;

	/**
	 * The offset for this Member in the member collection.
	 */
	private Integer mMemberOffset = null;

	private Integer mLevelOffset;

	private String mDescription;

	public String toString()
	{
		StringBuffer sb = new StringBuffer(50);
		// Fields are appended in a fixed order as name, id, code, member offset and level offset;
		// the description is not included.
		sb.append(mdMemberName).append(":").append(" MemberId=").append(miMemberId).append(" Member Code=").append(
				mcMemberCode).append(" Member Offset=").append(mMemberOffset).append(" Level Offset=").append(
				mLevelOffset);
		return sb.toString();
	}

	/**
	 * Members are equal only by id, so two members with different names or codes but the same id
	 * count as the same member.
	 */
	public boolean equals(Object other)
	{
		if (other != null && other instanceof InterfaceMember)
			return miMemberId.equals(((InterfaceMember) other).miMemberId);
		else
			return false;
	}

	public int hashCode()
	{
		return Objects.hashCode(miMemberId);
	}

	/**
	 * Arguments are stored as given, with no checks; the offsets and id may be null.
	 */
	public InterfaceMember(Integer memberOffset, Integer levelOffset, String memberCode, Long memberId,
			String memberName, String description)
	{
		mcMemberCode = memberCode;
		miMemberId = memberId;
		mdMemberName = memberName;
		mMemberOffset = memberOffset;
		mLevelOffset = levelOffset;
		mDescription = description;
	}

	public Long getId()
	{
		return miMemberId;
	}

	/**
	 * 
	 * @return Returns the name of the member.
	 */
	public String getName()
	{
		return mdMemberName;
	}

	/**
	 * 
	 * @return Returns the code of the member.
	 */
	public String getMemberCode()
	{
		return mcMemberCode;
	}

	/**
	 * 
	 * @return Member offset
	 */
	public Integer getMemberOffset()
	{
		return mMemberOffset;
	}

	public Integer getLevelOffset()
	{
		return mLevelOffset;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return mDescription;
	}

	/**
	 * This is a shallow copy: the clone shares the same id, offsets and string references as this
	 * member.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * This returns a copy that keeps the id and both offsets but takes a new name, code and
	 * description. Because equals compares only ids, the copy is equal to this member.
	 */
	public InterfaceMember clone(String newName, String newCode, String newDescription)
			throws CloneNotSupportedException
	{
		InterfaceMember newMember = (InterfaceMember) super.clone();
		newMember.mdMemberName = newName;
		newMember.mcMemberCode = newCode;
		newMember.mDescription = newDescription;
		return newMember;
	}
}
