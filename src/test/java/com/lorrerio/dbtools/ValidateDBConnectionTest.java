package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidateDBConnectionTest {

    private static Tool.Result validate(String password) throws Exception {
        String props = "DB_USERNAME=" + Tool.USER + "\nDB_PASSWORD=" + password + "\nDB_TYPE=MYSQL\nDB_URL=" + Tool.URL + "\n";
        return Tool.run(null, "com.lorrerio.utilities.ValidateDBConnection", Tool.file(props).toString());
    }

    @Test
    void goodDetailsAreReported() throws Exception {
        Tool.Result r = validate(Tool.PASSWORD);
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("DB Connection validation is succesful."), r.out());
    }

    @Test
    void wrongPasswordFailsWithAccessDenied() throws Exception {
        Tool.Result r = validate("wrong");
        assertEquals(1, r.code(), r.out());
        assertTrue(r.out().contains("Access denied for user"), r.out());
    }
}
