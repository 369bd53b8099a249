/*
 * Serves one remote client connection of the central logger: each call turns the CORBA message
 * structures into CustLogEvent objects and passes them to the process-wide CentralLogger obtained
 * at construction, which routes them through its own log4j repository. Id-based messages are
 * rendered to text through MessageFormatHelper, while Java messages arrive already formatted.
 * Events carry the caller location given as the connection parameter, except in the calls that
 * take an explicit callerLocation. The mapping queries expose MessageFormatHelper's tables to
 * clients, and the remaining members hold connection identity for the container framework.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.clemenza.framework.container.ConnectionBaseIntf;
import com.lorrerio.clemenza.framework.container.ModelRootIntf;
import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.logging.BasicLogInfo;
import com.lorrerio.logging.CentralLoggerConnectionPOA;
import com.lorrerio.logging.ExceptionContextLogInfo;
import com.lorrerio.logging.IdMessage;
import com.lorrerio.logging.JavaMessage;
import com.lorrerio.logging.MessageMappingInfo;
import com.lorrerio.logging.ServiceNamesMappingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Implementation class of the <b>com.lorrerio.logging.CentralLoggerConnection</b> IDL interface.
 * <br/><br/>
 * <p>Each instance serves the logging requests of one client connection and forwards
 * them to the shared <code>CentralLogger</code>.</p>
 *
 * @see com.lorrerio.clemenza.framework.container.ModelRootBase
 * @see com.lorrerio.services.logging.server.CentralLoggerModel
 */
final class CentralLoggerCorbaConnImpl extends CentralLoggerConnectionPOA
        implements ConnectionBaseIntf {

    /**
     * Shared with every other connection; obtained from CentralLogger.getLogger() rather than
     * created here.
     */
    private CentralLogger centralLogger;
    private String contLocation;
    private String callerLocationId;
    private String locationId;
    /**
     * Starts at 0 because the constructor does not store its callerContainerId argument; only
     * containerIdentifier(int) sets it.
     */
    private int callerContainerId;
    private CentralLoggerSession loggerSession;


    public CentralLoggerCorbaConnImpl(String connParam, int callerContainerId, SessionIntf session) {
        centralLogger = CentralLogger.getLogger();
        // connParam is taken as the caller's location id and stamped on events from log, logChunk,
        // logExcContext and logException.
        callerLocationId = connParam;
        // The session must be a CentralLoggerSession; any other SessionIntf makes this cast throw
        // ClassCastException.
        loggerSession = (CentralLoggerSession) session;
    }

    @Override
    public int getMaxChunkSize() {
        return centralLogger.getMaxChunkSize();
    }

    @Override
    public String containerLocation() {
        return contLocation;
    }

    @Override
    public void containerLocation(String val) {
        contLocation = val;
    }

    @Override
    public String poaName() {
        return _this().poaName();
    }

    /**
     * Each message is formatted and logged on its own, in array order; the per-event level check
     * happens in CentralLogger.log.
     */
    public void logChunk(IdMessage[] messages) {
        for (IdMessage logInfo : messages) {
            centralLogger.log(new CustLogEvent(logInfo.lgInfo, logInfo.msgId, MessageFormatHelper.createFormatedMessage(logInfo.msgId, logInfo.params), callerLocationId));
        }
    }

    public void log(IdMessage message) {
        centralLogger.log(new CustLogEvent(message.lgInfo, message.msgId, MessageFormatHelper.createFormatedMessage(message.msgId, message.params), callerLocationId));
    }

    /**
     * Same as log, but stamps the supplied callerLocation instead of the connection's own.
     */
    public void logExcelMessage(IdMessage message, String callerLocation) {
        centralLogger.log(new CustLogEvent(message.lgInfo, message.msgId, MessageFormatHelper.createFormatedMessage(message.msgId, message.params), callerLocation));
    }

    public void logExcContext(ExceptionContextLogInfo[] exceptionContextLogInfo) {
        for (ExceptionContextLogInfo excCtxInfo : exceptionContextLogInfo) {

            // The text combines the context message id and params with the exception trace id and
            // context number, so each array entry becomes its own event.
            centralLogger.log(new CustLogEvent(excCtxInfo.lgInfo,
                    excCtxInfo.ctxInfo.contextMsgId,
                    MessageFormatHelper.createExcContextMessage(excCtxInfo.ctxInfo.contextMsgId,
                            excCtxInfo.ctxInfo.params, excCtxInfo.excTraceId, excCtxInfo.contextNumber),
                    callerLocationId));
        }
    }

    public MessageMappingInfo[] getMessageMappings() {
        String[][] msgMappings = MessageFormatHelper.getIdMessageMappings();
        int baseSize = msgMappings.length;
        // The array index is the message id; null or empty template lists are skipped, so ids need
        // not be contiguous. For example, entries ["a"], null, ["b","c"] give mappings for ids 0
        // and 2 only.
        List<MessageMappingInfo> msgMappingInfo = new ArrayList<MessageMappingInfo>(baseSize);

        for (int i = 0; i < baseSize; i++) {
            String[] templateList = msgMappings[i];
            if (templateList != null && templateList.length > 0) {
                msgMappingInfo.add(new MessageMappingInfo(i, templateList));
            }
        }

        return msgMappingInfo.toArray(new MessageMappingInfo[msgMappingInfo.size()]);
    }

    /**
     * Handles logException CORBA call.
     *
     * @param basicLogInfo
     * @param exceptionType
     * @param exceptionData
     */
    @Override
    public void logException(BasicLogInfo basicLogInfo, String exceptionType, ExceptionData exceptionData) {
        LorrerioException exc = ExceptionConversionHelper.convertToJavaException(true, exceptionData, exceptionType);

        // No message text is formatted here; the converted exception is carried by the event.
        LoggingEvent lgEvent = new CustLogEvent(basicLogInfo, exc, callerLocationId);
        centralLogger.log(lgEvent);
    }

    public ServiceNamesMappingInfo[] getServiceNamesMappings() {
        Map<String, String> servNameMapping = MessageFormatHelper.getAllServiceNames();
        int mapSize = servNameMapping.size();

        List<ServiceNamesMappingInfo> serviceNameMappingSeq = new ArrayList<ServiceNamesMappingInfo>(mapSize);

        // One mapping per service-name entry, in the map's iteration order; an empty map gives an
        // empty array.
        for (Map.Entry<String, String> mapEntry : servNameMapping.entrySet()) {
            ServiceNamesMappingInfo tempmappinginfo = new ServiceNamesMappingInfo(mapEntry.getKey(), mapEntry.getValue());
            serviceNameMappingSeq.add(tempmappinginfo);
        }

        return serviceNameMappingSeq.toArray(new ServiceNamesMappingInfo[servNameMapping.size()]);
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    public String getCallerLocationId() {
        return callerLocationId;
    }

    @Override
    public void setLocationId(String locId) {
        locationId = locId;
    }

    @Override
    public void cleanupConnection() throws UserException {
        // Nothing to release here: the CentralLogger is shared and outlives the connection.
        ;
    }

    @Override
    public SessionIntf getSession() throws UserException {
        return loggerSession;
    }

    @Override
    public String getConnId() {
        // The connection id is the servant's CORBA object hash, bounded to 0..Integer.MAX_VALUE,
        // rendered as a decimal string.
        return _this()._hash(Integer.MAX_VALUE) + "";
    }

    @Override
    public ModelRootIntf getModel() throws UserException {
        return loggerSession.getModelIntf();
    }

    @Override
    public void logJavaMessage(JavaMessage javaMessage, String callerLocation) {
        centralLogger.log(new CustLogEvent(javaMessage.lgInfo, javaMessage.msgId, javaMessage.message, callerLocation));
    }

    @Override
    public void logJavaException(BasicLogInfo basicLogInfo, String exceptionType, ExceptionData exceptionData, String callerLocation) {
        LorrerioException exc = ExceptionConversionHelper.convertToJavaException(true, exceptionData, exceptionType);

        LoggingEvent lgEvent = new CustLogEvent(basicLogInfo, exc, callerLocation);
        centralLogger.log(lgEvent);
    }

    @Override
    public int containerIdentifier() {
        // Same field as getCallerContainerId; 0 until a client sets it.
        return callerContainerId;
    }

    @Override
    public void containerIdentifier(int containerId) {
        callerContainerId = containerId;
    }

    @Override
    public int getCallerContainerId() {
        return callerContainerId;
    }
}
