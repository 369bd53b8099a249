/*
 * Pairs an InterfaceMember with a dimension id, and equality and hashing use both. The getters
 * forward to the wrapped member. Both fields are package-private, so other classes in this package
 * can read them directly.
 */
package com.lorrerio.clemenza.framework.commonobjects;

import java.util.Objects;

public class Member
{
	InterfaceMember intfMember;
	Long dimId;

	public Member(InterfaceMember intfMember, Long dimId)
	{
		this.intfMember = intfMember;
		this.dimId = dimId;
	}

	public Member()
	{

	}

	public boolean equals(Object other)
	{
		if (other != null && other instanceof Member)
		{
			// InterfaceMember.equals compares member ids only, so two Members with the same member
			// id and dimension id are equal even when their names or codes differ.
			return Objects.equals(intfMember, ((Member) other).intfMember) && Objects.equals(dimId, ((Member) other).dimId);
		}
		else
			return false;
	}

	public int hashCode()
	{
		// InterfaceMember.hashCode hashes only the member id, which matches the id-based equality
		// above.
		return Objects.hash(intfMember, dimId);
	}

	public String getName()
	{
		return intfMember.getName();
	}

	public String getCode()
	{
		return intfMember.getMemberCode();
	}

	public Long getId()
	{
		return intfMember.getId();
	}

	public Integer getOffset()
	{
		return intfMember.getMemberOffset();
	}

	public String getDescription()
	{
		return intfMember.getDescription();
	}

	public Integer getLevelOffset()
	{
		return intfMember.getLevelOffset();
	}

	public Long getDimensionId()
	{
		return dimId;
	}

	/**
	 * @param intfMember
	 *            the intfMember to set
	 */
	public void setIntfMember(InterfaceMember intfMember)
	{
		this.intfMember = intfMember;
	}

	/**
	 * @param dimId
	 *            the dimId to set
	 */
	public void setDimId(Long dimId)
	{
		this.dimId = dimId;
	}

	public String toString()
	{
		// Unlike Level and Measure, this has no null check, so printing a Member built with the
		// no-argument constructor throws.
		return intfMember.toString();
	}
}
