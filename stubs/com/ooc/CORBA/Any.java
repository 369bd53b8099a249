/*
 * Stand-in for com.ooc.CORBA.Any, the Any class of the ORBacus ORB (not served by Maven Central).
 * LorrerioServiceUQCConnector and UQubeManager load it by name for every ORBType but IBMORB and
 * fill it with a string for a UQC script parameter; the project runs on JacORB, so this Any holds
 * its value in an Any of the ORB singleton (JacORB's) and hands every call on to it.
 */
package com.ooc.CORBA;

import org.omg.CORBA.ORB;

public class Any extends org.omg.CORBA.Any {

    private final org.omg.CORBA.Any delegate = ORB.init().create_any();

    @Override
    public boolean equal(org.omg.CORBA.Any a0) {
        return delegate.equal(a0);
    }

    @Override
    public org.omg.CORBA.TypeCode type() {
        return delegate.type();
    }

    @Override
    public void type(org.omg.CORBA.TypeCode a0) {
        delegate.type(a0);
    }

    @Override
    public void read_value(org.omg.CORBA.portable.InputStream a0, org.omg.CORBA.TypeCode a1) {
        delegate.read_value(a0, a1);
    }

    @Override
    public void write_value(org.omg.CORBA.portable.OutputStream a0) {
        delegate.write_value(a0);
    }

    @Override
    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        return delegate.create_output_stream();
    }

    @Override
    public org.omg.CORBA.portable.InputStream create_input_stream() {
        return delegate.create_input_stream();
    }

    @Override
    public short extract_short() {
        return delegate.extract_short();
    }

    @Override
    public void insert_short(short a0) {
        delegate.insert_short(a0);
    }

    @Override
    public int extract_long() {
        return delegate.extract_long();
    }

    @Override
    public void insert_long(int a0) {
        delegate.insert_long(a0);
    }

    @Override
    public long extract_longlong() {
        return delegate.extract_longlong();
    }

    @Override
    public void insert_longlong(long a0) {
        delegate.insert_longlong(a0);
    }

    @Override
    public short extract_ushort() {
        return delegate.extract_ushort();
    }

    @Override
    public void insert_ushort(short a0) {
        delegate.insert_ushort(a0);
    }

    @Override
    public int extract_ulong() {
        return delegate.extract_ulong();
    }

    @Override
    public void insert_ulong(int a0) {
        delegate.insert_ulong(a0);
    }

    @Override
    public long extract_ulonglong() {
        return delegate.extract_ulonglong();
    }

    @Override
    public void insert_ulonglong(long a0) {
        delegate.insert_ulonglong(a0);
    }

    @Override
    public float extract_float() {
        return delegate.extract_float();
    }

    @Override
    public void insert_float(float a0) {
        delegate.insert_float(a0);
    }

    @Override
    public double extract_double() {
        return delegate.extract_double();
    }

    @Override
    public void insert_double(double a0) {
        delegate.insert_double(a0);
    }

    @Override
    public boolean extract_boolean() {
        return delegate.extract_boolean();
    }

    @Override
    public void insert_boolean(boolean a0) {
        delegate.insert_boolean(a0);
    }

    @Override
    public char extract_char() {
        return delegate.extract_char();
    }

    @Override
    public void insert_char(char a0) {
        delegate.insert_char(a0);
    }

    @Override
    public char extract_wchar() {
        return delegate.extract_wchar();
    }

    @Override
    public void insert_wchar(char a0) {
        delegate.insert_wchar(a0);
    }

    @Override
    public byte extract_octet() {
        return delegate.extract_octet();
    }

    @Override
    public void insert_octet(byte a0) {
        delegate.insert_octet(a0);
    }

    @Override
    public org.omg.CORBA.Any extract_any() {
        return delegate.extract_any();
    }

    @Override
    public void insert_any(org.omg.CORBA.Any a0) {
        delegate.insert_any(a0);
    }

    @Override
    public org.omg.CORBA.Object extract_Object() {
        return delegate.extract_Object();
    }

    @Override
    public void insert_Object(org.omg.CORBA.Object a0) {
        delegate.insert_Object(a0);
    }

    @Override
    public java.io.Serializable extract_Value() {
        return delegate.extract_Value();
    }

    @Override
    public void insert_Value(java.io.Serializable a0) {
        delegate.insert_Value(a0);
    }

    @Override
    public void insert_Value(java.io.Serializable a0, org.omg.CORBA.TypeCode a1) {
        delegate.insert_Value(a0, a1);
    }

    @Override
    public void insert_Object(org.omg.CORBA.Object a0, org.omg.CORBA.TypeCode a1) {
        delegate.insert_Object(a0, a1);
    }

    @Override
    public String extract_string() {
        return delegate.extract_string();
    }

    @Override
    public void insert_string(String a0) {
        delegate.insert_string(a0);
    }

    @Override
    public String extract_wstring() {
        return delegate.extract_wstring();
    }

    @Override
    public void insert_wstring(String a0) {
        delegate.insert_wstring(a0);
    }

    @Override
    public org.omg.CORBA.TypeCode extract_TypeCode() {
        return delegate.extract_TypeCode();
    }

    @Override
    public void insert_TypeCode(org.omg.CORBA.TypeCode a0) {
        delegate.insert_TypeCode(a0);
    }
}
