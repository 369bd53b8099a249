package com.lorrerio.services.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.framework.blo.ScriptManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.EcmaError;

class ScriptInterpreterTest {

    @TempDir
    static Path home;
    static String userHome = System.getProperty("user.home");

    @BeforeAll
    static void settings() {
        ConfigDefaults.COMPONENT_IN_USE = "DEFAULT";
        ConfigDefaults.isControlServiceAvailable = false;
        // the debug copies of the scripts go under user.home
        System.setProperty("user.home", home.toString());
        // read by PropertyReader before the Control Service (JVM properties win)
        System.setProperty("JAVASCRIPT_LIBS_REFRESH_INTERVAL", "0");
        System.setProperty("CASE_SENSITIVE_USERNAME", "false");
        System.setProperty("DEBUGGER_PORT_RANGE", "47100-47120");
    }

    @AfterAll
    static void restore() {
        System.setProperty("user.home", userHome);
        ConfigDefaults.isControlServiceAvailable = true;
    }

    @Test
    void evaluatesScriptsWithParamsAndRaisesScriptErrors() throws Exception {
        ScriptManager manager = new ScriptManager(new ScriptInterpreter());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("a", 6);
        params.put("b", 7);
        assertEquals(42, ((Number) manager.evalScript("a * b", params)).intValue());
        assertEquals("x42", manager.evalScript("'x' + a * b", params));
        assertEquals("x42", manager.evalScript(new ByteArrayInputStream("'x' + a * b".getBytes()), params));

        RuntimeException ex = assertThrows(RuntimeException.class,
                () -> manager.evalScript("undefinedFunction(a)", params));
        assertEquals(EcmaError.class, ex.getCause().getClass());
    }

    @Test
    void refreshingNamedLibrariesKeepsTheOthers() throws Exception {
        ScriptInterpreter interpreter = new ScriptInterpreter();
        assertEquals(3, interpreter.refreshJSLibs(List.of("Missing.js")));
        assertEquals("function", new ScriptManager(interpreter).evalScript("typeof runInUMSSession", new HashMap<String, Object>()));
    }

    @Test
    void remoteDebuggerStopsTheScriptOfItsUser() throws Exception {
        ScriptInterpreter interpreter = new ScriptInterpreter();
        int port = RemoteJSDebugger.createDebuggerForUser_Role("GlobalUser", "GlobalUser");
        try (Socket socket = new Socket("localhost", port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            assertEquals("rhino-debugger " + port, in.readLine());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ScriptName", "sum");
            params.put("a", 2);
            CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> {
                try {
                    return interpreter.evalScript("var c = a + 3;\ndebugger;\nc * 2", params);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            String line = in.readLine();
            while (line.startsWith("script ")) {
                line = in.readLine();
            }
            assertTrue(line.startsWith("suspended ") && line.contains("sum.js"), line);
            // the line of the debugger statement in the debug copy of the script
            int at = line.lastIndexOf(' ');
            assertEquals("debugger;", Files.readAllLines(Path.of(line.substring("suspended ".length(), at)))
                    .get(Integer.parseInt(line.substring(at + 1)) - 1));
            out.println("continue");
            assertEquals("ok", in.readLine());
            assertEquals(10, ((Number) result.get(10, TimeUnit.SECONDS)).intValue());
        } finally {
            RemoteJSDebugger.removeDebuggerForUser_Role("GlobalUser", "GlobalUser");
        }
    }
}
