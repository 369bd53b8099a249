/*
 * Carries a set of RSA key values as independent BigInteger fields, each with its own setter and
 * getter. Nothing here derives, checks or combines these values.
 */
package com.lorrerio.services.common.dataobjects;

import java.math.BigInteger;

public class PrivateKey {
	/**
	 * Every field starts as null, and no getter computes a missing value from the others, so a
	 * caller must set each value it later reads.
	 */
	private BigInteger RSA_N;
    private BigInteger RSA_E;
    private BigInteger RSA_D;
    private BigInteger RSA_P;
    private BigInteger RSA_Q;
    private BigInteger RSA_DP;
    private BigInteger RSA_DQ;
    private BigInteger RSA_QP;
    
	/**
	 * Like the other setters, this accepts any value, including null, without checking it against
	 * the other fields.
	 */
	public void setRSA_D(BigInteger rSA_D) {
		RSA_D = rSA_D;
	}
	public void setRSA_DP(BigInteger rSA_DP) {
		RSA_DP = rSA_DP;
	}
	public void setRSA_DQ(BigInteger rSA_DQ) {
		RSA_DQ = rSA_DQ;
	}
	public void setRSA_E(BigInteger rSA_E) {
		RSA_E = rSA_E;
	}
	public void setRSA_N(BigInteger rSA_N) {
		RSA_N = rSA_N;
	}
	public void setRSA_P(BigInteger rSA_P) {
		RSA_P = rSA_P;
	}
	public void setRSA_Q(BigInteger rSA_Q) {
		RSA_Q = rSA_Q;
	}
	public void setRSA_QP(BigInteger rSA_QP) {
		RSA_QP = rSA_QP;
	}
	public BigInteger getRSA_D() {
		return RSA_D;
	}
	public BigInteger getRSA_DP() {
		return RSA_DP;
	}
	public BigInteger getRSA_DQ() {
		return RSA_DQ;
	}
	public BigInteger getRSA_E() {
		return RSA_E;
	}
	public BigInteger getRSA_N() {
		return RSA_N;
	}
	public BigInteger getRSA_P() {
		return RSA_P;
	}
	public BigInteger getRSA_Q() {
		return RSA_Q;
	}
	public BigInteger getRSA_QP() {
		return RSA_QP;
	}   
}
