// The checks that HibernateHelper's main runs: through the UMS configuration
// (hibernate.cfg.ums.xml) they write, read and delete the record of the EVENTS table that
// HibernateHelper's own test() writes.
var HibernateHelper = Packages.com.lorrerio.framework.util.HibernateHelper;
var UMS_CONFIG_NAME = "UMS";
var TEST_EVENT_TITLE = "Insert By Util";

function runInUMSSession(work) {
    if (!HibernateHelper.isRegistered(UMS_CONFIG_NAME)) {
        HibernateHelper.registerSessionFactory("/hibernate.cfg.ums.xml", UMS_CONFIG_NAME, true);
    }
    var session = HibernateHelper.createSession(UMS_CONFIG_NAME);
    var success = false;
    try {
        var result = work(session);
        success = true;
        return result;
    } finally {
        HibernateHelper.closeSession(session, success);
    }
}

function testRecordInsert() {
    var t = new java.sql.Timestamp(java.lang.System.currentTimeMillis());
    var count = runInUMSSession(function (session) {
        return HibernateHelper.evaluateSQLUpdate(session, "insert into EVENTS (EVENT_ID,EVENT_DATE,title) values (?,?,?)",
                java.lang.Long.valueOf(t.getTime()), t, TEST_EVENT_TITLE);
    });
    java.lang.System.out.println("Inserted into EVENTS: " + count);
}

function testRecordReading() {
    var rows = runInUMSSession(function (session) {
        return HibernateHelper.evaluateSQLQuery(session, "select EVENT_ID,EVENT_DATE,title from EVENTS ");
    });
    java.lang.System.out.println("Read from EVENTS: " + rows.size());
    for (var i = 0; i < rows.size(); i++) {
        java.lang.System.out.println(java.util.Arrays.toString(rows.get(i)));
    }
}

function testDeleteRecord() {
    var count = runInUMSSession(function (session) {
        return HibernateHelper.evaluateSQLUpdate(session, "delete from EVENTS where title = ?", TEST_EVENT_TITLE);
    });
    java.lang.System.out.println("Deleted from EVENTS: " + count);
}
