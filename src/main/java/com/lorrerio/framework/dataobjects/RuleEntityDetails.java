/*
 * A plain mutable pair holding a rule entity's name and code. Neither value is checked, so either
 * may be null or changed at any time.
 */
package com.lorrerio.framework.dataobjects;

public class RuleEntityDetails  {

	private String ruleEntityName;
	private String ruleEntityCode; 
	
	public RuleEntityDetails(String ruleEntityName, String ruleEntityCode) {
		super();
		this.ruleEntityName = ruleEntityName;
		this.ruleEntityCode = ruleEntityCode;
	}

	public String getRuleEntityName()
	{
		return this.ruleEntityName;
	}

	public void setRuleEntityName(String ruleEntityName)
	{
		this.ruleEntityName = ruleEntityName;
	}

	public String getRuleEntityCode()
	{
		return this.ruleEntityCode;
	}

	public void setRuleEntityCode(String ruleEntityCode)
	{
		this.ruleEntityCode = ruleEntityCode;
	}
}
