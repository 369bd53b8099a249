package com.lorrerio.clemenza.framework.util;

/**
 * 
 * SQLDefinitions is an interface which contains sql queries used by the
 * framework.
 */
public interface SQLDefinitions {

    /**
     * Each query binds the container name as its last parameter.
     */
    public static final String SELECT_ALL_SERVICE_QUERY = "SELECT property_names, property_values FROM "
            + "CC_Service_Property WHERE s_id IN (SELECT s_id FROM CC_Container_Service_Mapping WHERE c_id = "
            + "(SELECT c_id FROM CC_Container WHERE containername = ?))";

    public static final String UPDATE_SERVICE_PROPERTY_QUERY = "UPDATE CC_Service_Property SET property_values = ? WHERE "
            + "property_names = ? AND s_id IN (SELECT s_id FROM CC_Container_Service_Mapping WHERE c_id "
            + "= (SELECT c_id FROM CC_Container WHERE containername = ?))";

    public static final String SELECT_ALL_CONTAINER_QUERY = "SELECT property_names, property_values FROM "
            + "CC_Container_Property WHERE c_id = (SELECT c_id FROM CC_Container WHERE containername = ?)";

    public static final String UPDATE_CONTAINER_PROPERTY_QUERY = "UPDATE CC_Container_Property SET property_values = ? WHERE "
            + "property_names = ? AND c_id = (SELECT c_id FROM CC_Container WHERE containername = ?)";

    public static final String validationQueryOracle = "select 1 from dual";

    public static final String validationQueryOtherDBs = "select 1";


    /** Query and columns for the active system shutdown alert */
    public static final String GET_ACTIVE_SYSTEM_SHUTDOWN_ALERT = "select STARTTIME, ENDTIME, ALERT_COMMENT from Alerts_Table where STATUS = 1 and CATEGORY='System Shutdown'";
	public static final String COLUMN_STARTTIME = "STARTTIME";
	public static final String COLUMN_ENDTIME = "ENDTIME";
	public static final String COLUMN_ALERT_COMMENT = "ALERT_COMMENT";

	/**
	 * This query inserts an entry into the consolidated email details table.
	 */

	public static final String INSERT_CONSOLIDATED_EMAIL_DETAILS = "INSERT INTO EMAIL_DETAILS"
			+ " (MESSAGE_ID,SUBJECT,CONTENT,CREATED_TIME) VALUES (?,?,?,?)";

	/**
	 * This query inserts an entry into the consolidated email mapping table.
	 */

	public static final String INSERT_CONSOLIDATED_EMAIL_MAPPING = "INSERT INTO EMAILID_MAPPING"
			+ " (MESSAGE_ID,EMAILID,EMAIL_ID_TYPE) VALUES (?,?,?)";


	/**
	 * This query updates the lock information for unattended records in the
	 * consolidated email tables. The records are identified by looking for
	 * empty fields in the lock_info field.
	 */

	public static final String UPDATE_CONSOLIDATED_LOCK_INFORMATION = "update EMAILID_MAPPING set EMAILID_MAPPING.LOCK_INFO = ? where"
			+ " EMAILID_MAPPING.LOCK_INFO is null and MAIL_SENT=0";

	/**
	 * This query updates the flag of mail sent in email details table. The
	 * updation is done only for those messages which have sent mappings and
	 * no unsent mappings.
	 */

	public static final String UPDATE_CONSOLIDATED_EMAIL_DETAILS_SENT_FLAG = "update EMAIL_DETAILS set MAIL_SENT=1"
			+ " where MESSAGE_ID in "
			+ "(select distinct MESSAGE_ID from EMAILID_MAPPING where MAIL_SENT=1) "
			+ "and MESSAGE_ID not in "
			+ "(select distinct MESSAGE_ID from EMAILID_MAPPING where MAIL_SENT=0)";


	/**
	 * This query deletes successfully sent mails from the email details table.
	 */

	public static final String DELETE_CONSOLIDATED_EMAIL_DETAILS = "Delete from EMAIL_DETAILS"
			+ " where MAIL_SENT=1";


	/**
	 * The four parts are joined in order; a caller can insert columns after PART_1 and sort keys
	 * between PART_3 and PART_4, for example PART_3 + "SUBJECT," + PART_4.
	 */
	public static final String SELECT_CONSOLIDATE_EMAIL_QUERY_PART_1 = "Select T4.MESSAGE_ID,";

	/**
	 * Returns only unsent mappings that carry lock information, so rows must first be claimed with
	 * UPDATE_CONSOLIDATED_LOCK_INFORMATION.
	 */
	public static final String SELECT_CONSOLIDATE_EMAIL_QUERY_PART_2 = "EMAILID,Subject,CONTENT "
			+ "from (select T1.MESSAGE_ID,EMAILID,Subject,CONTENT from "
			+ "(select MESSAGE_ID,Subject,CONTENT from email_details) T1 join "
			+ "(select MESSAGE_ID,EMAILID from emailid_mapping where mail_sent =0 "
			+ "and lock_info is not null) T2 on T1.MESSAGE_ID=T2.MESSAGE_ID ) T4";

	public static final String SELECT_CONSOLIDATE_EMAIL_QUERY_PART_3 = " order by EMAILID,";

	public static final String SELECT_CONSOLIDATE_EMAIL_QUERY_PART_4 = " T4.MESSAGE_ID";


	/**
	 * This query sets the increment of the sequence Hibernate_sequence to 200.
	 */

	public static final String INCREMENT_HIBERNATE_SEQUENCE_1 = "ALTER SEQUENCE Hibernate_sequence INCREMENT BY 200";

	/**
	 * This query resets the increment of the sequence Hibernate_sequence to 1.
	 */

	public static final String INCREMENT_HIBERNATE_SEQUENCE_2 = "ALTER SEQUENCE Hibernate_sequence INCREMENT BY 1";

	/**
	 * This query gives the next value of Hibernate_Sequence.
	 */

	public static final String SELECT_NEXT_VAL_OF_HIBETNATE_SEQUENCE = "SELECT HIBERNATE_SEQUENCE.nextval from dual";


	public static final String CONSOLIDATED_EMAIL_REMOVE_LOCK_INFO = "UPDATE EMAILID_MAPPING set LOCK_INFO=null where LOCK_INFO like ?";

	public static final String SENT_MAIL_FIELS_UPDATE_QUERY = "update EMAILID_MAPPING set MAIL_SENT=1,SENT_TIME=? where emailid like ? and MESSAGE_ID like ?";

	/**
	 * Clearing the lock lets the next claim pick the mapping up again for another attempt.
	 */
	public static final String RETRY_ATTEMPT_FIELD_UPDATE_QUERY = "update EMAILID_MAPPING set RETRY_ATTEMPTS=RETRY_ATTEMPTS+1,LOCK_INFO=null where emailid like ? and MESSAGE_ID like ?";


}
