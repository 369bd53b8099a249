package com.lorrerio.UQCService;

import com.lorrerio.UQCService.UQubePackage.OutputInfo;
import com.lorrerio.UQCService.UQubePackage.ScriptOutput;
import com.lorrerio.UQCService.UQubePackage.ScriptParam;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ExcContextInfo;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.common.exceptions.ExceptionLevel;
import com.lorrerio.common.exceptions.StackTraceElement;
import com.lorrerio.common.exceptions.UserException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;

/**
 * Stand-in for the UQC calculation server (an outside server) and its UQube interface, the
 * connection LorrerioServiceUQCConnector and UQubeManager call. computeScriptWithParams runs the
 * JavaScript file &lt;scriptId&gt;.js of a scripts directory with Rhino, each parameter being a
 * script variable holding its string value, and answers the script's value as a string (no output
 * for an undefined value). An unknown script id raises BadInputParamException; a script that
 * fails raises UserException with the script's error message.
 * UQCServerStandIn hands these connections out.
 */
public class UQubeStandIn extends UQubePOA {

    private static final int SCRIPT_FAILED = 68000020;

    private final File scriptsDirectory;
    private int containerIdentifier;
    private String containerLocation = "";

    public UQubeStandIn(File scriptsDirectory) {
        this.scriptsDirectory = scriptsDirectory.getAbsoluteFile();
    }

    public ScriptOutput computeScriptWithParams(ScriptParam[] params, String scriptId)
            throws UserException, BadInputParamException {
        File script = new File(scriptsDirectory, scriptId + ".js");
        if (!script.isFile() || !script.getParentFile().equals(scriptsDirectory)) {
            throw new BadInputParamException(data("Unknown script: " + scriptId));
        }
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            for (ScriptParam param : params) {
                scope.put(param.name, scope, text(param.value));
            }
            Object value = cx.evaluateString(scope,
                    new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8), script.getName(), 1, null);
            if (value == null || value instanceof Undefined) {
                return new ScriptOutput(new OutputInfo[0]);
            }
            Any data = _orb().create_any();
            data.insert_wstring(Context.toString(value));
            return new ScriptOutput(new OutputInfo[] { new OutputInfo(data) });
        } catch (RhinoException | IOException ex) {
            throw new UserException(data(scriptId + ": " + ex.getMessage()));
        } finally {
            Context.exit();
        }
    }

    private static String text(Any value) {
        return value.type().kind() == TCKind.tk_string ? value.extract_string() : value.extract_wstring();
    }

    private static ExceptionData data(String message) {
        return new ExceptionData(message, SCRIPT_FAILED, ExceptionLevel.VIS_ERR, new ExcContextInfo[0],
                new StackTraceElement[0]);
    }

    public int containerIdentifier() {
        return containerIdentifier;
    }

    public void containerIdentifier(int arg) {
        containerIdentifier = arg;
    }

    public String containerLocation() {
        return containerLocation;
    }

    public void containerLocation(String arg) {
        containerLocation = arg;
    }

    public String poaName() {
        return _default_POA().the_name();
    }
}
