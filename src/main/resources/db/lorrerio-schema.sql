-- Tables the database tools read (MariaDB / MySQL). Run it with ExecuteSqlScriptFile.
-- Container properties (DBPropertyReader)
CREATE TABLE IF NOT EXISTS CC_Container (c_id BIGINT PRIMARY KEY, containername VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE IF NOT EXISTS CC_Container_Property (c_id BIGINT NOT NULL, property_names VARCHAR(255) NOT NULL, property_values TEXT);
CREATE TABLE IF NOT EXISTS CC_Container_Service_Mapping (c_id BIGINT NOT NULL, s_id BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS CC_Service_Property (s_id BIGINT NOT NULL, property_names VARCHAR(255) NOT NULL, property_values TEXT);
-- Users and roles (hibernate.cfg.ums.xml, ums.hbm.xml)
CREATE TABLE IF NOT EXISTS UMS_Role (role_id BIGINT PRIMARY KEY, role_name VARCHAR(255) NOT NULL, parent_role_id BIGINT NOT NULL DEFAULT 0, role_type BIGINT NOT NULL DEFAULT 0, role_desc VARCHAR(255));
CREATE TABLE IF NOT EXISTS UMS_User (user_id BIGINT PRIMARY KEY, ou_id VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS UMS_Role_User_Map (role_id BIGINT NOT NULL, user_id BIGINT NOT NULL, PRIMARY KEY (role_id, user_id));
-- Records of the HibernateHelper checks
CREATE TABLE IF NOT EXISTS EVENTS (EVENT_ID BIGINT PRIMARY KEY, EVENT_DATE DATETIME(3), title VARCHAR(255));
