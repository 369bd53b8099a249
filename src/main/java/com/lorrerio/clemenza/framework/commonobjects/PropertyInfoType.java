/*
 * Kinds of value a PropertyInfo can hold, fifteen constants; as a Java enum, each constant is
 * serialized by its name.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public enum PropertyInfoType
{
	FOLDER, INTEGER, ENUMERATED, IP_ADDRESS, PASSWORD, BOOLEAN, CDATA, STRING, MULTIVALUE, PORT, DATABASE_DETAILS, LDAP, NESTED, AUTHENTICATION, MAIL_SERVER;
}
