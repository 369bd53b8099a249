/*
 * Describes one named script call on a UQC connector, together with the XML Schemas and expected
 * root element names for its input and output documents. createActions builds a batch of actions
 * from parallel string rows and schema streams. It loads each Schema through a static cache keyed
 * by schema name. performAction validates the input XML, runs the script through the connector,
 * then validates the returned XML. It adds the action name as context to any framework exception
 * before rethrowing it. Actions compare by name, so arrays of them can be sorted.
 */
package com.lorrerio.framework.remote.uqc.action;

import com.lorrerio.UQCService.UQube;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.remote.utilities.XMLHelper;
import com.lorrerio.services.common.LorrerioServiceUQCConnector;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.validation.Schema;

import org.w3c.dom.Document;

/**
 * Uses the raw Comparable type, so compareTo accepts any Object and casts it to Action.
 */
public class Action implements Comparable {

    private final String actionName;
    private final String scriptName;
    private final String inputSchema;
    private final Schema inputValidator;
    private final String inputRoot;
    private final String outputSchema;
    private final Schema outputValidator;
    private final String outputRoot;
    /**
     * Shared by every Action in the process and never cleared; the initial capacity of 50 only
     * sizes the table.
     */
    private static final Map<String, Schema> schemaMap = new HashMap<>(50);

    private Action(String actionName, String scriptName, String inputSchema,
            Schema inputValidator, String inputRoot, String outputSchema,
            Schema outputValidator, String outputRoot) {
        this.actionName = actionName;
        this.scriptName = scriptName;
        this.inputSchema = inputSchema;
        this.inputValidator = inputValidator;
        this.inputRoot = inputRoot;
        this.outputSchema = outputSchema;
        this.outputValidator = outputValidator;
        this.outputRoot = outputRoot;
    }

    public String getActionName() {
        return actionName;
    }

    public String performAction(LorrerioServiceUQCConnector uqcProvider,
            UQube uqcConn, String input) throws ResourceNotAvailableException,
            BadInputParamException, UserException {
        try {
            validateInput(input);
            // The script receives exactly one parameter, named inputXML, carrying the input string
            // that has just passed validation.
            String output = uqcProvider.performAction(scriptName,
                    new String[]{"inputXML"}, new String[]{input}, uqcConn);
            validateOutput(output);
            return output;
        } catch (UserException ex) {
            // Each handler adds the same context with the action name and rethrows the same
            // object, so the caller sees the original exception with one more context entry.
            ex.addContext(56000015, actionName);
            throw ex;
        } catch (BadInputParamException ex) {
            ex.addContext(56000015, actionName);
            throw ex;
        } catch (ResourceNotAvailableException ex) {
            ex.addContext(56000015, actionName);
            throw ex;
        }
    }

    /**
     * actionData holds six parallel rows indexed by action: name, script, input schema name, input
     * root, output schema name, output root. schemas[0] and schemas[1] hold the matching input and
     * output streams. For two actions, actionData[0] has length 2, and actions i=0 and i=1 read
     * column i of every row. The first failing schema load aborts the whole batch, so no partial
     * array is returned.
     */
    public static Action[] createActions(String[][] actionData,
            InputStream[][] schemas)
            throws BadInputParamException, ResourceNotAvailableException {
        // The count comes from the name row alone; every other row and both schema rows must be at
        // least as long, or indexing throws ArrayIndexOutOfBoundsException.
        Action[] actions = new Action[actionData[0].length];
        Action newAction;
        for (int i = 0; i < actions.length; i++) {
            try {
                newAction = new Action(actionData[0][i], actionData[1][i],
                        actionData[2][i], getSchema(actionData[2][i], schemas[0][i]),
                        actionData[3][i], actionData[4][i],
                        getSchema(actionData[4][i], schemas[1][i]), actionData[5][i]);
            } catch (ResourceNotAvailableException ex) {
                // Adds the action name on top of the schema name that getSchema already attached.
                ex.addContext(56000016, actionData[0][i]);
                throw ex;
            }
            actions[i] = newAction;
        }
        return actions;
    }

    private static Schema getSchema(String name, InputStream stream) throws ResourceNotAvailableException {
        // A cache hit returns the stored Schema without touching stream, so two actions naming the
        // same schema share one Schema object and the second stream is left unread.
        Schema returnVal = schemaMap.get(name);
        if (returnVal != null) {
            return returnVal;
        } else {
            try {
                returnVal = XMLHelper.loadSchema(stream);
                // Stored only after a successful load, so a name that failed to load is tried
                // again on the next call.
                schemaMap.put(name, returnVal);
                return returnVal;
            } catch (ResourceNotAvailableException ex) {
                ex.addContext(56000017, name);
                throw ex;
            }
        }
    }

    private void validateInput(String input)
            throws BadInputParamException, ResourceNotAvailableException {
        validateXML(input, inputValidator, inputRoot, inputSchema, 56000018);
    }

    private void validateOutput(String output)
            throws BadInputParamException, ResourceNotAvailableException {
        validateXML(output, outputValidator, outputRoot, outputSchema, 56000019);
    }

    private static void validateXML(String xml, Schema validator,
            String rootNode, String schemaName, int errorID)
            throws BadInputParamException, ResourceNotAvailableException {
        try {
            Document document = XMLHelper.parseXML(xml, validator);
            // getTagName returns the qualified name, so a prefixed root such as ns:Request does
            // not equal a rootNode of Request.
            if (!document.getDocumentElement().getTagName().equals(rootNode)) {
                // Example: with rootNode Request and a document rooted at Response, this throws,
                // and the catch below then adds errorID with the root and schema names.
                throw new BadInputParamException("Root elements did not match", 56000020, new Object[0]);
            }
        } catch (BadInputParamException ex) {
            // errorID is 56000018 for input and 56000019 for output, so the added context tells
            // which side failed.
            ex.addContext(errorID, rootNode, schemaName);
            throw ex;
        } catch (ResourceNotAvailableException ex) {
            ex.addContext(errorID, rootNode, schemaName);
            throw ex;
        }
    }

    @Override
    public String toString() {
        // Example: name lookup, script getUser and roots Req and Resp give "lookup = getUser(Req,
        // Resp)".
        return actionName + " = " + scriptName + "(" + inputRoot + ", "
                + outputRoot + ")";
    }

    /**
     * @return the scriptName
     */
    public String getScriptName() {
        return scriptName;
    }

    /**
     * @return the inputSchema
     */
    public String getInputSchema() {
        return inputSchema;
    }

    /**
     * @return the inputValidator
     */
    public Schema getInputValidator() {
        return inputValidator;
    }

    /**
     * @return the inputRoot
     */
    public String getInputRoot() {
        return inputRoot;
    }

    /**
     * @return the outputSchema
     */
    public String getOutputSchema() {
        return outputSchema;
    }

    /**
     * @return the outputValidator
     */
    public Schema getOutputValidator() {
        return outputValidator;
    }

    /**
     * @return the outputRoot
     */
    public String getOutputRoot() {
        return outputRoot;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by String.compareTo on action names, which is case-sensitive; a non-Action
        // argument throws ClassCastException and a null one throws NullPointerException.
        return this.getActionName().compareTo(((Action) o).getActionName());
    }
}
