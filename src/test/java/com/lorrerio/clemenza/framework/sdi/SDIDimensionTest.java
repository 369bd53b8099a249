package com.lorrerio.clemenza.framework.sdi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrerio.clemenza.framework.commonobjects.DimensionType;
import com.lorrerio.clemenza.framework.commonobjects.InterfaceLevel;
import com.lorrerio.clemenza.framework.commonobjects.InterfaceMember;
import com.lorrerio.clemenza.framework.commonobjects.LevelType;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;

import org.junit.jupiter.api.Test;

/** A caller's dimension Year > Quarter > Month: 2023 has Q1 (Jan, Feb), Q2 (none), Q3 (Jul); Dec is in no quarter. */
class SDIDimensionTest {

    @Test
    void childrenAndParentsAcrossLevels() throws Exception {
        ConfigDefaults.COMPONENT_IN_USE = "CONTROL_SERVICE_INDEPENDENT_UTILITY";
        SDIOrderedDimension time = new SDIOrderedDimension("TIME", DimensionType.OrderedDim, true, 20, 3);
        String[] levels = {"Year", "Quarter", "Month"};
        for (int i = 0; i < levels.length; i++)
            time.AddLevelByOffset(new InterfaceLevel(levels[i], 10 + i, levels[i], i, LevelType.Ordered, false, null, false, levels[i]));
        time.SetLevelRelationShip(1, 0);
        time.SetLevelRelationShip(2, 1);
        int[] levelOf = {0, 1, 1, 1, 2, 2, 2, 2};
        String[] codes = {"2023", "Q1", "Q2", "Q3", "JAN", "FEB", "JUL", "DEC"};
        for (int m = 0; m < codes.length; m++)
            time.AddMemberByOffset(new InterfaceMember(m, levelOf[m], codes[m], 100L + m, codes[m], null));
        for (int[] link : new int[][] {{1, 0}, {2, 0}, {3, 0}, {4, 1}, {5, 1}, {6, 3}})
            time.SetMemberRelationShip(link[0], link[1]);

        assertArrayEquals(new int[] {4, 5, 6}, time.GetChildren(0, "Month"));
        assertEquals(0, time.GetParentAtLevel(time.GetMemberOffsetFromCode("JUL", "Month"), "Year"));
        assertEquals(-1, time.GetParentAtLevel(time.GetMemberOffsetFromCode("DEC", "Month"), "Year"));
    }
}
