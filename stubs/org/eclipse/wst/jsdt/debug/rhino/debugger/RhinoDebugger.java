/*
 * Stand-in for org.eclipse.wst.jsdt.debug.rhino.debugger.RhinoDebugger of the Eclipse JSDT Rhino
 * debugger bundle, which is not served by Maven Central. Written from its callers UserDebugger,
 * RemoteJSDebugger and ScriptInterpreter: a debugger of Rhino scripts that a client reaches over a
 * TCP socket, one client at a time.
 *
 * Configuration: "transport=socket,suspend=y|n,address=[host:]port" (host defaults to 127.0.0.1;
 * with suspend=y, start() waits for a client).
 * The client speaks lines of text; every command is answered, the last line of an answer being
 * "ok" or "error ...":
 *   break <source> <line>   stop at that line of every script whose source name ends with <source>
 *   clear <source> <line>   remove that breakpoint
 *   breakpoints             list them ("breakpoint <source> <line>" lines)
 *   where                   "suspended <source> <line>" or "running"
 *   vars                    "var <name> = <value>" lines of the suspended frame
 *   continue                let the suspended script run on
 *   step                    run on and stop at the next line reached
 * The debugger sends on its own: "script <source>" when a script is compiled, and
 * "suspended <source> <line>" when a script stops at a breakpoint, a step or a debugger statement.
 * Scripts only stop while a client is connected.
 */
package org.eclipse.wst.jsdt.debug.rhino.debugger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.IRFactory;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.ScriptNode;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

public class RhinoDebugger implements ContextFactory.Listener, Debugger {

    private final String host;
    private final int port;
    private final boolean suspend;

    /** "line|source" entries. */
    private final Set<String> breakpoints = ConcurrentHashMap.newKeySet();
    /** Sorted lines of the debugger statements of each compiled script and function. */
    private final Map<DebuggableScript, int[]> debuggerLines = Collections.synchronizedMap(new WeakHashMap<>());
    private final Object lock = new Object();
    private ServerSocket server;
    private Socket client;
    private PrintWriter out;
    private volatile boolean stopped;
    private Frame suspended;
    private boolean stepping;

    public RhinoDebugger(String configString) {
        String transport = null;
        String address = null;
        boolean suspendFlag = false;
        for (String option : configString.split(",")) {
            int eq = option.indexOf('=');
            String key = eq < 0 ? option.trim() : option.substring(0, eq).trim();
            String value = eq < 0 ? "" : option.substring(eq + 1).trim();
            if ("transport".equals(key)) {
                transport = value;
            } else if ("address".equals(key)) {
                address = value;
            } else if ("suspend".equals(key)) {
                suspendFlag = "y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
            }
        }
        if (!"socket".equals(transport) || address == null) {
            throw new IllegalArgumentException("Expected transport=socket,address=[host:]port in: " + configString);
        }
        int colon = address.lastIndexOf(':');
        host = colon < 0 ? "127.0.0.1" : address.substring(0, colon);
        port = Integer.parseInt(address.substring(colon + 1));
        suspend = suspendFlag;
    }

    /** Listens on the configured address; with suspend=y, returns once a client is connected. */
    public void start() throws Exception {
        server = new ServerSocket(port, 1, InetAddress.getByName(host));
        Thread acceptor = new Thread(this::serve, "RhinoDebugger:" + port);
        acceptor.setDaemon(true);
        acceptor.start();
        if (suspend) {
            synchronized (lock) {
                while (out == null && !stopped) {
                    lock.wait();
                }
            }
        }
    }

    /** Closes the socket and lets any stopped script run on. */
    public void stop() throws Exception {
        stopped = true;
        if (server != null) {
            server.close();
        }
        synchronized (lock) {
            if (client != null) {
                client.close();
            }
            out = null;
            suspended = null;
            stepping = false;
            lock.notifyAll();
        }
    }

    public void contextCreated(Context cx) {
        // Rhino reports lines to a debugger from interpreted code only.
        cx.setOptimizationLevel(-1);
        cx.setGeneratingDebug(true);
        cx.setDebugger(this, null);
    }

    public void contextReleased(Context cx) {
        if (cx.getDebugger() == this) {
            cx.setDebugger(null, null);
        }
    }

    public void handleCompilationDone(Context cx, DebuggableScript fnOrScript, String source) {
        if (fnOrScript.isTopLevel()) {
            send("script " + fnOrScript.getSourceName());
            findDebuggerStatements(cx, fnOrScript, source);
        }
    }

    /**
     * Rhino reports no line change for a debugger statement, so its line is taken from the source,
     * parsed again from line 1 (as ScriptInterpreter compiles it).
     */
    private void findDebuggerStatements(Context cx, DebuggableScript script, String source) {
        CompilerEnvirons env = new CompilerEnvirons();
        env.initFromContext(cx);
        AstRoot root = new Parser(env).parse(source, script.getSourceName(), 1);
        Map<AstNode, FunctionNode> statements = new IdentityHashMap<>();
        root.visit(node -> {
            if (node.getType() == Token.DEBUGGER) {
                statements.put(node, node.getEnclosingFunction());
            }
            return true;
        });
        // numbers the nested functions in the order the compiled script holds them
        new IRFactory(env).transformTree(root);
        mapDebuggerLines(script, root, statements);
    }

    private void mapDebuggerLines(DebuggableScript script, ScriptNode node, Map<AstNode, FunctionNode> statements) {
        debuggerLines.put(script, statements.entrySet().stream()
                .filter(e -> e.getValue() == (node instanceof FunctionNode ? node : null))
                .mapToInt(e -> e.getKey().getLineno()).sorted().toArray());
        for (int i = 0; i < Math.min(script.getFunctionCount(), node.getFunctionCount()); i++) {
            mapDebuggerLines(script.getFunction(i), node.getFunctionNode(i), statements);
        }
    }

    /**
     * The debugger statement a script reaches after the statement on the given line, or after the
     * debugger statement there (again); the first one after a loop went round.
     */
    private int debuggerLine(DebuggableScript script, int after, boolean again) {
        int[] lines = debuggerLines.getOrDefault(script, new int[0]);
        for (int line : lines) {
            if (line > after || line == after && !again) {
                return line;
            }
        }
        return lines.length > 0 ? lines[0] : after;
    }

    public DebugFrame getFrame(Context cx, DebuggableScript fnOrScript) {
        return new Frame(fnOrScript);
    }

    private void serve() {
        while (!stopped) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                synchronized (lock) {
                    client = socket;
                    out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                    lock.notifyAll();
                }
                send("rhino-debugger " + port);
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    command(line.trim());
                }
            } catch (IOException e) {
                // client gone or server closed
            } finally {
                synchronized (lock) {
                    client = null;
                    out = null;
                    suspended = null;
                    stepping = false;
                    lock.notifyAll();
                }
            }
        }
    }

    private void command(String line) {
        String[] words = line.split("\\s+");
        synchronized (lock) {
            switch (words[0]) {
            case "break":
            case "clear":
                if (words.length != 3 || !words[2].matches("\\d+")) {
                    send("error usage: " + words[0] + " <source> <line>");
                    return;
                }
                if ("break".equals(words[0])) {
                    breakpoints.add(words[2] + "|" + words[1]);
                } else {
                    breakpoints.remove(words[2] + "|" + words[1]);
                }
                break;
            case "breakpoints":
                for (String bp : breakpoints) {
                    int bar = bp.indexOf('|');
                    send("breakpoint " + bp.substring(bar + 1) + " " + bp.substring(0, bar));
                }
                break;
            case "where":
                send(suspended == null ? "running" : "suspended " + suspended.source() + " " + suspended.line);
                break;
            case "vars":
                if (suspended == null) {
                    send("error not suspended");
                    return;
                }
                Scriptable scope = suspended.activation;
                for (Object id : scope == null ? new Object[0] : scope.getIds()) {
                    Object value = id instanceof String ? scope.get((String) id, scope) : scope.get((Integer) id, scope);
                    send("var " + id + " = " + (value instanceof Scriptable ? "[object " + ((Scriptable) value).getClassName() + "]" : value));
                }
                break;
            case "step":
            case "continue":
                if (suspended == null) {
                    send("error not suspended");
                    return;
                }
                stepping = "step".equals(words[0]);
                suspended = null;
                lock.notifyAll();
                break;
            default:
                send("error unknown command: " + line);
                return;
            }
            send("ok");
        }
    }

    private void send(String line) {
        synchronized (lock) {
            if (out != null) {
                out.println(line);
            }
        }
    }

    private boolean isBreakpoint(String source, int line) {
        if (source == null) {
            return false;
        }
        String prefix = line + "|";
        for (String bp : breakpoints) {
            if (bp.startsWith(prefix) && source.endsWith(bp.substring(prefix.length()))) {
                return true;
            }
        }
        return false;
    }

    /** Blocks the script's thread until the client lets it go on (or leaves). */
    private void suspend(Frame frame) {
        synchronized (lock) {
            while (suspended != null && out != null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (out == null) {
                return;
            }
            suspended = frame;
            stepping = false;
            send("suspended " + frame.source() + " " + frame.line);
            while (suspended == frame && out != null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    suspended = null;
                    return;
                }
            }
        }
    }

    private class Frame implements DebugFrame {
        private final DebuggableScript script;
        private Scriptable activation;
        private int line;
        private boolean atDebuggerStatement;

        Frame(DebuggableScript script) {
            this.script = script;
        }

        String source() {
            return script.getSourceName();
        }

        public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
            this.activation = activation;
        }

        public void onLineChange(Context cx, int lineNumber) {
            line = lineNumber;
            atDebuggerStatement = false;
            boolean stop;
            synchronized (lock) {
                stop = out != null && (stepping || isBreakpoint(source(), lineNumber));
            }
            if (stop) {
                suspend(this);
            }
        }

        public void onDebuggerStatement(Context cx) {
            line = debuggerLine(script, line, atDebuggerStatement);
            atDebuggerStatement = true;
            boolean connected;
            synchronized (lock) {
                connected = out != null;
            }
            if (connected) {
                suspend(this);
            }
        }

        public void onExceptionThrown(Context cx, Throwable ex) {
        }

        public void onExit(Context cx, boolean byThrow, Object resultOrException) {
        }
    }
}
