/*
 * Dimension variant whose constructor passes every argument unchanged to SDIDimension, and which
 * reports itself as not ordered.
 */
package com.lorrerio.clemenza.framework.sdi;

import com.lorrerio.clemenza.framework.commonobjects.DimensionType;

public final class SDINonOrderedDimension extends SDIDimension {
	
	public SDINonOrderedDimension(
			String strDimensionCode,
			DimensionType dimensionType,
			boolean bDimIsHierarhical,
			int nInitialMemberCount, int nInitialLevelCount
		) {
		 super(
				strDimensionCode, dimensionType, bDimIsHierarhical
				,nInitialMemberCount,nInitialLevelCount);
	 }

	/**
	 * Fixed false; the class adds no other behaviour to SDIDimension.
	 */
	public boolean isOrdered(){ return false; }
}
