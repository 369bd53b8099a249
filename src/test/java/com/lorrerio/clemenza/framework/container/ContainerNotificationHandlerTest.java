package com.lorrerio.clemenza.framework.container;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ContainerNotificationHandlerTest {

    @Test
    void mainPrintsWhatIsLeftAfterRemovingTheOnlyId() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            ContainerNotificationHandler.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("0", buffer.toString().trim());
    }
}
