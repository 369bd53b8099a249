package com.lorrerio.clemenza.framework.util;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This class contains the classes for maintaining the default values for configuration properties defined in the system.
 * Every default value is maintained in a Map if its declared in this class. Each default value is an instance of the
 * DefaultValue class. A configured property is replaced by its default value if its value is not as expected.
 */
public class ConfigDefaults {

    /**
     * Lazy unsynchronised singleton; concurrent first calls to getInstance may build more than one
     * instance.
     */
    static ConfigDefaults instance;

    /**
     * Map used to store default values for configured properties. Each default value is an instance of the abstract
     * class "DefaultValue". To add any new property enter here entry into the Map with corresponding key.
     */

    HashMap<String, DefaultValue> defaultValues = new HashMap<String, DefaultValue>();

    /**
     * This is the constant which holds the name of the class.
     */
    public static final String CLASS_NAME = ConfigDefaults.class.getName();
    public static String COMPONENT_IN_USE = System.getProperty("COMPONENT_IN_USE");
    public static String CONTAINER_IN_USE = null;
    public static boolean isControlServiceAvailable = true;

    /**
     * A NumericValue with min greater than max throws from this constructor, which would make
     * getInstance fail.
     */
    private ConfigDefaults() {

        /*
         * Initialization of the Default Properties Map
         */

        /*
         * Numeric Values Check : With Upper and Lower Bounds Specified To eliminate extremely high values for key
         * properties
         */
        defaultValues.put("SC_TABLE_HEADING", new StringValue("Price Planning Repository"));

        // Default value when the SpreadSheetType parameter is not configured
        defaultValues.put("SpreadSheetType", new StringValue("acumen"));

        defaultValues.put("Choice_Dimbar", new StringValue("Icon"));

        defaultValues.put("DEFAULTCHANNEL", new StringValue("LoginChannel"));
        defaultValues.put("LOCALCHANNEL", new StringValue("LocalChannel"));

        defaultValues.put("ADMIN_CONTACT_MAIL", new StringValue("admin@acme.example"));

        // Bounds are inclusive; a configured 150 is clamped to 100, and a non-number gives 10.
        defaultValues.put("TotalDBConnections", new NumericValue("10", 1L, 100L));
        defaultValues.put("PercentReusableDBConnections", new NumericValue("30", 10L, 100L));
        defaultValues.put("NewDBConnection_ReAttempt_Count", new NumericValue("2", 1L, 5L));
        defaultValues.put("DBConnectionWaitPeriod", new NumericValue("6000", 1000L, 60000L));
        defaultValues.put("SessionCleanUpInterval", new NumericValue("10", 5L, 300L));

        defaultValues.put("DBDriverName", new StringValue("oracle.jdbc.driver.OracleDriver"));

        defaultValues.put("IRC_SERVER_PORT", new NumericValue("6667", 1L, 65535L));
        defaultValues.put("IRC_POLL_TIME", new NumericValue("200", 100L, 60000L));

        defaultValues.put("MAIL_SERVER_PORT", new StringValue("25"));
        defaultValues.put("MAIL_SERVER_CONNECTIONTIMEOUT", new StringValue("15000"));
        defaultValues.put("MAIL_SERVER_TIMEOUT", new StringValue("60000"));

        defaultValues.put("ACCEPT_RMI_CONNECTIONS", new StringValue("true"));
        defaultValues.put("StartClientManager", new StringValue("true"));
        defaultValues.put("STANDALONE_EXCEL_MAX_HEAP_SIZE", new StringValue("512"));

        defaultValues.put("com.lorrerio.clemenza.services.proxy.securityproxy.SecurityProxyImpl|ISPROXY", new StringValue(
                "true"));
        defaultValues.put("com.lorrerio.clemenza.services.proxy.mdproxy.MDProxy|ISPROXY", new StringValue("true"));
        defaultValues.put("com.lorrerio.clemenza.services.scenario.model.BaseScenarioService|ISPROXY", new StringValue(
                "false"));
        defaultValues.put("com.lorrerio.clemenza.services.workspace.WorkspaceService|ISPROXY", new StringValue("false"));
        defaultValues.put("com.lorrerio.clemenza.services.workspace.WorkspaceService|GLOBAL_FOLDERID",
                new NumericValue("50", 1L, Long.MAX_VALUE));
        defaultValues.put("com.lorrerio.clemenza.services.workspace.WorkspaceService|LimitForRecentWorkspaces",
                new NumericValue("7", 1L, 25L));
        defaultValues.put("com.lorrerio.clemenza.services.workbook.WorkbookService|ISPROXY", new StringValue("false"));
        defaultValues.put("com.lorrerio.clemenza.services.objectexplorer.ObjectExplorerService|ISPROXY", new StringValue(
                "false"));
        defaultValues.put("com.lorrerio.clemenza.services.dimexplorer.MDEService|ISPROXY", new StringValue("false"));
        defaultValues.put("com.lorrerio.clemenza.services.scenario.ScenarioService|ISPROXY", new StringValue("false"));
        defaultValues.put("com.lorrerio.clemenza.services.scenario.ScenarioService|BaseSCNRModel", new StringValue(
                "LocalChannel"));

        defaultValues.put("com.lorrerio.clemenza.services.desktop.DesktopService|ISPROXY", new StringValue("false"));
        defaultValues.put("com.lorrerio.clemenza.services.desktop.DesktopService|LOCALCHANNEL", new StringValue(
                "LocalChannel"));

        defaultValues.put("com.lorrerio.clemenza.services.accesscontrol.AccessControlService|ISPROXY", new StringValue(
                "false"));

        defaultValues.put("INSTANCE_NAME", new StringValue("Acme"));
        defaultValues.put("DBConnect_Retry_Count", new NumericValue("3", 0L, 5L));
        defaultValues.put("IS_REST_ENABLED", new StringValue("false"));
        defaultValues.put("EXPECTEDCONCURRENTREQUESTS", new NumericValue("20", 5L, 100L));
        defaultValues.put("LOGVIEWER_RESULTS_IN_NEWTAB", new StringValue("false"));
        defaultValues.put("LOGS_PERSISTED_PER_TAB", new NumericValue("5000", 1L, 100000L));
        defaultValues.put("REFRESH_MONITOR_INTERVAL", new NumericValue("30", 1L, (long) Integer.MAX_VALUE));
        // Unbounded: any parseable long is accepted as it is, and only empty or non-numeric input
        // falls back to 0.
        defaultValues.put("DISPLAY_HELP", new NumericValue("0"));
        defaultValues.put("ASYNC_INITIAL_PING_INTERVAL", new StringValue("3000"));
        defaultValues.put("ASYNC_INCREMENT_FACTOR", new StringValue("1"));
        defaultValues.put("ASYNC_MAXIMUM_PING_INTERVAL", new StringValue("48000"));
        defaultValues.put("ASYNCHRONOUS_EXECUTION_ENABLE", new StringValue("false"));
        /**
         * 20971520 bytes = 20 MB
         */
        defaultValues.put("MAX_ATTACHMENT_SIZE", new NumericValue("20971520", 512L, 4294967296L));
        /**
         * 2097152 bytes = 2 MB
         */
        defaultValues.put("MAX_COMPUTED_MEASURE_SIZE_UI", new NumericValue("2097152", 512L, 4294967296L));
        /**
         * 2097152 bytes = 2 MB
         */
        defaultValues.put("MAX_DOWNLOAD_SIZE", new NumericValue("2097152", 1L, 20971520L));

        // The lower bound is -1, so negative values below -1 are clamped to -1 rather than
        // replaced by the default.
        defaultValues.put("CSRF_TOKEN_VALIDITY_PERIOD", new NumericValue("30", -1L, 28800L));
    }

    /*
     * This uses Singleton Pattern so that multiple instances wont be created
     */
    public static ConfigDefaults getInstance() {
        if (instance == null) {
            instance = new ConfigDefaults();
        }
        return instance;
    }

    /**
     * This checks if the configured value exists and is valid or not.
     *
     * @param propertyName The property value whose default value to be looked for.
     * @param valueFromFile The configured property value.
     * @return The value which is valid. Either same as propertyValue or its default value.
     */

    public String getPropertyOrDefault(String propertyName, String valueFromFile) {

        // If the Map contains the propertyName, validate the value obtained from file.
        DefaultValue defaultPropertyValue = defaultValues.get(propertyName);

        // Properties with no default entry are returned unchanged, including null.
        if (defaultPropertyValue == null) {
            return valueFromFile;
        }

        return defaultPropertyValue.getValidValue(propertyName, valueFromFile);

    }

    /**
     * For Test Cases ONLY Adds some special values meant for Test cases
     */
    public void addTestDefaults() {
        // Puts entries into the shared map, so they stay for every later caller of this instance.
        defaultValues.put("testNumericInvalid", new NumericValue("500", 0L, 1000L));
        defaultValues.put("testNumericValidUnbounded", new NumericValue("500"));
        defaultValues.put("testStringValid", new StringValue("RandomValue"));
    }

    /**
     * A class that would be a representative of a default value. Initialize with the possible minimum and maximum value.
     * Store the property to be set if the actual value is not valid in defaultValue.
     */

    private static abstract class DefaultValue {

        String defaultValue;
        protected final static Logger lg = LogHelper.getLogger(CLASS_NAME);

        public abstract String getValidValue(String propertyName, String currValue);

        public abstract boolean isValueBounded();

        public abstract long getMinValue();

        public abstract long getMaxValue();

        public String getValue() {
            return defaultValue;
        }
    }

    /**
     * A default value class for String instances. For such instances, the bounds are not specified. If the value obtain
     * for the property is null or empty, return the default value.
     */

    private static class StringValue extends DefaultValue {

        public StringValue(String theDefaultValue) {
            defaultValue = theDefaultValue;
        }

        public String getValidValue(String propertyName, String currValue) {

            // Only null or exactly empty is replaced; whitespace is kept as it is.
            if ((null == currValue) || (currValue.equals(""))) {
                LogHelper.warn(lg, 24000016, propertyName, this.getValue());
                return this.getValue();
            }

            return currValue;
        }

        public boolean isValueBounded() {
            return false;
        }

        /**
         * Strings are never bounded, so these bounds are not used in validation.
         */
        public long getMinValue() {
            return 0;
        }

        public long getMaxValue() {
            return Integer.MAX_VALUE;
        }

    }

    /**
     * A default value class for numeric instances. For these instances, the bounds can be specified/unspecified. If the
     * value obtain for the property is null/empty/not a number, return the default value; if it is outside the bounds,
     * return the nearest bound.
     */

    private static class NumericValue extends DefaultValue {

        boolean isBounded;
        long minValue;
        long maxValue;

        public NumericValue(String theDefaultValue) {
            defaultValue = theDefaultValue;
            isBounded = false;
        }

        public NumericValue(String theDefaultValue, long theMinVal, long theMaxVal) {
            defaultValue = theDefaultValue;
            isBounded = true;
            // Rejected early so no configured value can sit between inverted bounds.
            if (theMinVal > theMaxVal) {
                throw new IllegalArgumentException("The minimum value " + theMinVal
                        + " is greater than the maximum value " + theMaxVal + ".");
            }
            minValue = theMinVal;
            maxValue = theMaxVal;
        }

        public String getValidValue(String propertyName, String currValue) {

            if ((null == currValue) || (currValue.equals(""))) {
                LogHelper.warn(lg, 24000016, propertyName, this.getValue());
                return this.getValue();
            }

            long valueToCheck = 0;

            try {
                // Long.parseLong takes no spaces or decimals, so " 5" or "5.0" falls back to the
                // default.
                valueToCheck = Long.parseLong(currValue);
            } catch (NumberFormatException e) {
                LogHelper.warn(lg, 24000017, propertyName, this.getValue());
                return this.getValue();
            }

            if (!isValueBounded()) {
                // The original text is returned, not the parsed number, so "+5" stays "+5".
                return currValue;
            } else {
                // Out-of-range values are clamped to the nearest bound rather than replaced by the
                // default; with 1..100, 0 gives "1".
                if (valueToCheck < getMinValue()) {
                    LogHelper.warn(lg, 24000018, propertyName, this.getMinValue());
                    // clamp to minValue
                    return String.valueOf(this.getMinValue());
                }
                if (valueToCheck > getMaxValue()) {
                    LogHelper.warn(lg, 24000019, propertyName, this.getMaxValue());
                    // clamp to maxValue
                    return String.valueOf(this.getMaxValue());
                }
            }

            return currValue;
        }

        public boolean isValueBounded() {
            return isBounded;
        }

        public long getMinValue() {
            return minValue;
        }

        public long getMaxValue() {
            return maxValue;
        }

    }

}
