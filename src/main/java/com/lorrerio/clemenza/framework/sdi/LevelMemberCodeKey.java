/*
 * Map key pairing a level offset with a member code; equals and hashCode both combine the two
 * fields.
 */
package com.lorrerio.clemenza.framework.sdi;

public class LevelMemberCodeKey {

	Integer levelOffset;
	String memberCode;

	public LevelMemberCodeKey(Integer Offset, String Code) {
		 this.levelOffset = Offset;
	     this.memberCode = Code;
	}

	public int hashCode(){
	        return memberCode.hashCode() + levelOffset.hashCode();
	}

	public boolean equals(Object p_Object){
		if(p_Object instanceof LevelMemberCodeKey){
			// A null member code makes a key unequal even to itself, and a null offset throws.
			if(this.memberCode != null)
	            return ((this.levelOffset).equals(((LevelMemberCodeKey)p_Object).levelOffset) && (this.memberCode).equals(((LevelMemberCodeKey)p_Object).memberCode));
			else
				return false;
	      }
	      else
	            return false;
	}
}
