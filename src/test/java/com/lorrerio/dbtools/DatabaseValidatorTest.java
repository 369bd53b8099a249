package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DatabaseValidatorTest {

    private static int validate(String password) throws Exception {
        String props = "username=" + Tool.USER + "\npassword=" + password + "\ndbtype=MYSQL\nconnectionString=" + Tool.URL + "\n";
        return Tool.run(null, "com.lorrerio.clemenza.framework.util.DatabaseValidator", Tool.file(props).toString()).code();
    }

    @Test
    void goodDetailsExitZero() throws Exception {
        assertEquals(0, validate(Tool.PASSWORD));
    }

    @Test
    void wrongPasswordExitsOne() throws Exception {
        assertEquals(1, validate("wrong"));
    }
}
