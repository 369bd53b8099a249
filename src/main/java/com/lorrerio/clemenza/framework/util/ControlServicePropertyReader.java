/*
 * Reads configuration from a control service and turns it into plain Java maps and Properties for
 * mail, database, connection-pool, user-connection and authentication settings. Most readers fetch
 * a ConfigNode for an implementation instance and convert its ConfigProperty array into
 * PropertyInfo trees through getPropertyInfoListFromCORBA. They then scan the top level for an
 * entry of a given PropertyInfoType or name and read element 0 of each child's saved values.
 * Connection-pool readers layer their settings: hard-coded defaults first, then instance-level
 * DBConnectionPoolConfig, then Solution_DBConnectionPoolConfig or container-level entries, with
 * each later put replacing an earlier key. Single property lookups and the container list go
 * straight to the control service without that conversion, and one shared instance is handed out
 * by getInstance.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.Framework.Control.ConfigNode;
import com.lorrerio.Framework.Control.ConfigProperty;
import com.lorrerio.Framework.LocationIdSeqHolder;
import com.lorrerio.clemenza.framework.commonobjects.PropertyInfo;
import com.lorrerio.clemenza.framework.commonobjects.PropertyInfoType;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.framework.crypto.RSAHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Holds no per-call state; the static singleton field is its only field, so every method works
 * only from its arguments and what the control service returns.
 */
public class ControlServicePropertyReader implements PropertyReaderInterface
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static ControlServicePropertyReader controlServicePropertyReader = new ControlServicePropertyReader();

	public static ControlServicePropertyReader getInstance()
	{
		return controlServicePropertyReader;
	}

	/**
	 * Private so that the instance in the static field is the only one.
	 */
	private ControlServicePropertyReader()
	{		
	}

	/**
	 * Gets the mail server properties
	 */
	public HashMap<String, String> getMailServerProperties(String implementationInstance) throws UserException
	{
		// Stays empty if no MAIL_SERVER entry exists, and that empty map is what is returned at
		// the end.
		HashMap<String, String> mailServerPropMap = new HashMap<String, String>();
		try
		{
			// Empty strings for the three middle arguments and false for the last fetch the
			// instance-level node; the other instance-level readers use the same call shape.
			ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "", "", "", false);
			ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
			// The converter always expands type-15 entries, which map to MAIL_SERVER, so the
			// children read below are present after conversion.
			List<PropertyInfo> propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
			int propInfoListSize = propertyInfoList.size();
			for (int i = 0; i < propInfoListSize; i++)
			{
				PropertyInfoType propertyType = propertyInfoList.get(i).getType();
				// Only the first MAIL_SERVER entry in list order is read, because the return
				// inside this branch ends the scan; later MAIL_SERVER entries are ignored.
				if (PropertyInfoType.MAIL_SERVER == propertyType)
				{
					List<PropertyInfo> mailServerPropList = propertyInfoList.get(i).getPropertyInfos();
					if (mailServerPropList != null)
					{
						int mailServerPropListSize = mailServerPropList.size();
						for (int j = 0; j < mailServerPropListSize; j++)
						{
							PropertyInfo mailServerProp = mailServerPropList.get(j);
							if (mailServerProp != null)
							{
								String mailServerPropName = mailServerProp.getName();
								// Element 0 of the saved values is taken; an empty array throws
								// ArrayIndexOutOfBoundsException, which the catch below turns into
								// a UserException.
								String mailServerPropValue = mailServerProp.getOldSavedValue()[0];
								// PASSWORD children have the bytes of their stored string passed
								// through RSAHelper before being put in the map; children of other
								// types are stored as read.
								if (PropertyInfoType.PASSWORD == mailServerProp.getType())
								{
									KeyPair keyPair = RSAHelper.generateRSAKeyPair();
									mailServerPropValue = RSAHelper.getControlServiceDecryptedData(mailServerPropValue.getBytes(),
											                                                       keyPair.getPrivate(), keyPair.getPublic());
								}
								// Children with duplicate names overwrite each other, so the later
								// child's value wins.
								mailServerPropMap.put(mailServerPropName, mailServerPropValue);
							}
						}
					}
					return mailServerPropMap;
				}
			}
			
		}
		catch (Exception ex)
		{
			// Any failure, including a conversion or decryption error, is wrapped with an empty
			// message parameter array.
			throw new UserException(ex, 23000228, new Object[0]);
		}
		return mailServerPropMap;
	}

	/**
	 * Get db properties
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getDBProperties(String implementationInstance) throws ResourceNotAvailableException
	{
		Map<String, String> dbPropMap = new HashMap<String, String>();

		try
		{
			ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "", "", "", false);
			ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
			List<PropertyInfo> propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
			int propInfoListSize = propertyInfoList.size();
			for (int i = 0; i < propInfoListSize; i++)
			{
				PropertyInfoType propertyType = propertyInfoList.get(i).getType();
				// Unlike the mail reader, this scan does not stop at the first match: every
				// DATABASE_DETAILS group is read, and a key found in a later group replaces the
				// earlier value.
				if (propertyType == PropertyInfoType.DATABASE_DETAILS)
				{
					List<PropertyInfo> dbPropList = propertyInfoList.get(i).getPropertyInfos();
					PropertyInfo dbProp = null;
					if (dbPropList != null)
					{
						for (int j = 0; j < dbPropList.size(); j++)
						{
                            dbProp = dbPropList.get(j);
							// Names are matched case-insensitively but stored under fixed keys, so
							// a child named dburl lands under DBUrl; children with any other name
							// are dropped.
							if ("DBDriverName".equalsIgnoreCase(dbProp.getName()))
								dbPropMap.put("DBDriverName", (dbProp.getOldSavedValue())[0]);
							if ("DBUrl".equalsIgnoreCase(dbProp.getName()))
								dbPropMap.put("DBUrl", (dbProp.getOldSavedValue())[0]);
							if ("DBUser".equalsIgnoreCase(dbProp.getName()))
								dbPropMap.put("DBUser", (dbProp.getOldSavedValue())[0]);
							if ("DBPassword".equalsIgnoreCase(dbProp.getName())) 
							{
								// The stored string is turned into bytes with the platform default
								// charset before decryption.
								byte[] encryptedPwd = dbProp.getOldSavedValue()[0].getBytes();
								KeyPair keyPair = RSAHelper.generateRSAKeyPair();
								String decryptedPassword = RSAHelper.getControlServiceDecryptedData(encryptedPwd,
										                                                            keyPair.getPrivate(), keyPair.getPublic());
								dbPropMap.put("DBPassword", decryptedPassword);
							}
							
							if ("DBType".equalsIgnoreCase(dbProp.getName()))
								dbPropMap.put("DBType", (dbProp.getOldSavedValue())[0]);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Callers see a ResourceNotAvailableException for any failure here, including a child
			// with no saved value.
			throw new ResourceNotAvailableException("Error getting database properties from ControlService.", ex, 23000093, new Object[0]);
		}
		return dbPropMap;
	}

	/**
	 * Gets all the configured user connection info properties for the mentioned container/service
	 * 
	 * @param	implementationInstance
	 * @return	Map<String, String>	key - User connection Info property
	 *                              value - values of that property
	 *                              
	 * @throws	ResourceNotAvailableException
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getConfiguredUserConnectionInfoProperty(String implementationInstance)
			                                                                                            throws ResourceNotAvailableException
	{
		Map<String, String> userConnectionInfoMap = new HashMap<String, String>();
        // Declared outside the try so the scan can run after it. Only the fetch and conversion are
        // wrapped, so a runtime exception raised during the scan propagates unwrapped.
        List<PropertyInfo> propertyInfoList;
        
        try
        {
            ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "",
                                                                                             "", "", false);
            ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
            
            //  Convert ConfigProperty CORBA to PropertyInfo Java
            propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
        }
        catch(Exception ex)
        {
            throw new ResourceNotAvailableException(ex, 23000252, new Object[0]);
        }
        
        if (propertyInfoList != null)
        {   
            int propInfoListSize = propertyInfoList.size();
            for (int i = 0; i < propInfoListSize; i++)
            {
                PropertyInfoType propertyType = propertyInfoList.get(i).getType();
                String propertyName = propertyInfoList.get(i).getName();
                // Both the type and the exact, case-sensitive name must match. The converter keeps
                // children for a type-13 entry with this name, and type 13 maps to NESTED.
                if (propertyType == PropertyInfoType.NESTED && "USERCONN_INFO_PARAMS".equals(propertyName))
                {
                    List<PropertyInfo> userConnInfoPropList = propertyInfoList.get(i).getPropertyInfos();
                    PropertyInfo userConnInfoProp = null;
                    if (userConnInfoPropList != null)
                    {
                        for (int j = 0; j < userConnInfoPropList.size(); j++)
                        {
                            userConnInfoProp = userConnInfoPropList.get(j);
                            // Children with no saved values are skipped rather than failing on
                            // element 0, so they simply leave no key.
                            if (userConnInfoProp.getOldSavedValue().length > 0)
                            {
                                // Names are matched case-insensitively and stored under upper-case
                                // keys; children with any other name are ignored.
                                if ("OVERRIDE_USERCONN_INFO".equalsIgnoreCase(userConnInfoProp.getName()))
                                    userConnectionInfoMap.put("OVERRIDE_USERCONN_INFO", (userConnInfoProp.getOldSavedValue())[0]);
                                if ("USERID".equalsIgnoreCase(userConnInfoProp.getName()))
                                    userConnectionInfoMap.put("USERID", (userConnInfoProp.getOldSavedValue())[0]);
                                if ("ROLEID".equalsIgnoreCase(userConnInfoProp.getName()))
                                    userConnectionInfoMap.put("ROLEID", (userConnInfoProp.getOldSavedValue())[0]);
                                if ("USERNAME".equalsIgnoreCase(userConnInfoProp.getName()))
                                    userConnectionInfoMap.put("USERNAME", (userConnInfoProp.getOldSavedValue())[0]);
                                if ("ROLENAME".equalsIgnoreCase(userConnInfoProp.getName()))
                                    userConnectionInfoMap.put("ROLENAME", (userConnInfoProp.getOldSavedValue())[0]);
                            }
                        }
                    }
                }
            }
        }
        // OVERRIDE_USERCONN_INFO is always present on return. A missing key, or a value that is
        // empty after trim, becomes DEFAULT; for example, a stored value of three spaces is
        // replaced, while a non-blank value is kept.
        if (!userConnectionInfoMap.containsKey("OVERRIDE_USERCONN_INFO")
            || "".equals(userConnectionInfoMap.get("OVERRIDE_USERCONN_INFO").trim()))
        {
            userConnectionInfoMap.put("OVERRIDE_USERCONN_INFO", "DEFAULT");
        }
        return userConnectionInfoMap;
	}

	/**
	 * Method to get all properties of category DBConnectionPool in ControlService.
	 * @param implementationInstance
	 */
	private Properties getDBConnectionPoolProperties(String implementationInstance) throws ResourceNotAvailableException
	{
		// Properties is a Hashtable, so a null key or value passed to put throws
		// NullPointerException, which the catch below wraps.
		Properties C3P0Properties = new Properties();

		try
		{
			// Defaults are written first so a configured entry with the same name replaces them;
			// names that are not configured keep these values.
			C3P0Properties.put("acquireRetryAttempts", "3");
			C3P0Properties.put("acquireRetryDelay", "6000");
			C3P0Properties.put("checkoutTimeout", "30000");
			C3P0Properties.put("idleConnectionTestPeriod", "1800");
			C3P0Properties.put("maxIdleTimeExcessConnections", "1800");
			C3P0Properties.put("testConnectionOnCheckout", "true");
			C3P0Properties.put("minPoolSize", "2");
			C3P0Properties.put("maxPoolSize", "10");
			C3P0Properties.put("initialPoolSize", "3");
			C3P0Properties.put("maxIdleTime", "1000");
			C3P0Properties.put("maxStatements", "50");

			ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "", "", "", false);
			ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
			List<PropertyInfo> propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
			int propInfoListSize = propertyInfoList.size();
			// Compared exactly and case-sensitively with the top-level entry name; the converter
			// keeps children for a type-13 entry with this name.
			String C3P0Config = "DBConnectionPoolConfig";
			for (int i = 0; i < propInfoListSize; i++)
			{
				PropertyInfoType propertyType = propertyInfoList.get(i).getType();
				String PropertyName = propertyInfoList.get(i).getName();
				
				if (propertyType == PropertyInfoType.NESTED && PropertyName.equals(C3P0Config))
				{
					List<PropertyInfo> C3P0PropList = propertyInfoList.get(i).getPropertyInfos();
					// Declared outside the per-pair loop. A pair lacking a Name or Value child
					// reuses the previous pair's string, and a first pair lacking one leaves null,
					// which put rejects.
					String C3P0PropName = null, C3P0PropValue = null;
					if (C3P0PropList != null)
					{
						for (int j = 0; j < C3P0PropList.size(); j++)
						{
							// Each child of the group is one pair whose own children carry the key
							// under Name and the value under Value, both matched
							// case-insensitively. Example: children Name=maxPoolSize and Value=20
							// replace the default 10.
							List<PropertyInfo> C3P0Prop = C3P0PropList.get(j).getPropertyInfos();
							if (C3P0Prop != null)
							{
								PropertyInfo C3P0PropTemp = null;
								
								for (int k = 0; k < C3P0Prop.size(); k++)
								{
									C3P0PropTemp = C3P0Prop.get(k);
									if (C3P0PropTemp.getName().equalsIgnoreCase("Name"))
									{
										C3P0PropName = (C3P0PropTemp.getOldSavedValue())[0];
									}
									else if (C3P0PropTemp.getName().equalsIgnoreCase("Value"))
									{
										C3P0PropValue = (C3P0PropTemp.getOldSavedValue())[0];
									}
								}
								// Runs once per pair after its children are read, so a later pair
								// with the same name overwrites an earlier one.
								C3P0Properties.put(C3P0PropName, C3P0PropValue);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw new ResourceNotAvailableException("Error getting DBConnection Pool properties from ControlService.", ex, 23000225, new Object[0]);
		}
		return C3P0Properties;
	}
	
	/**
	 * Method to get all solution wise properties of category DBConnectionPool in ControlService.
	 * @param implementationInstance
	 */
	public Properties getSolutionDBConnectionPoolProperties(String implementationInstance) throws ResourceNotAvailableException
	{
		// Starts from the defaults plus the instance-level DBConnectionPoolConfig so that the
		// solution group below overrides those keys; as a result, the configuration is fetched
		// twice for one call.
		Properties C3P0Properties = getDBConnectionPoolProperties(implementationInstance);
		try
		{
			ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "", "", "", false);
			ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
			List<PropertyInfo> propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
			int propInfoListSize = propertyInfoList.size();
			// Only the Solution_ group is read here, because the plain group was already applied
			// by the call above.
			String solC3P0Config = "Solution_DBConnectionPoolConfig";

			for (int i = 0; i < propInfoListSize; i++)
			{
				PropertyInfoType propertyType = propertyInfoList.get(i).getType();
				String PropertyName = propertyInfoList.get(i).getName();
				
				if (propertyType == PropertyInfoType.NESTED && PropertyName.equals(solC3P0Config))
				{
					List<PropertyInfo> C3P0PropList = propertyInfoList.get(i).getPropertyInfos();
					String C3P0PropName = null, C3P0PropValue = null;
					if (C3P0PropList != null)
					{
						for (int j = 0; j < C3P0PropList.size(); j++)
						{
							List<PropertyInfo> C3P0Prop = C3P0PropList.get(j).getPropertyInfos();
							if (C3P0Prop != null)
							{
								PropertyInfo C3P0PropTemp = null;

								for (int k = 0; k < C3P0Prop.size(); k++)
								{
									C3P0PropTemp = C3P0Prop.get(k);
									if (C3P0PropTemp.getName().equalsIgnoreCase("Name"))
									{
										C3P0PropName = (C3P0PropTemp.getOldSavedValue())[0];
									}
									else if (C3P0PropTemp.getName().equalsIgnoreCase("Value"))
									{
										C3P0PropValue = (C3P0PropTemp.getOldSavedValue())[0];
									}
								}
								// Uses the same pair handling as the private reader, so a solution
								// value for maxPoolSize replaces both the default and the
								// instance-level value.
								C3P0Properties.put(C3P0PropName, C3P0PropValue);
							}
						}
					}
				}				
			}
		}
		catch (Exception ex)
		{
			throw new ResourceNotAvailableException("Error getting Solution DBConnection Pool properties from ControlService.", ex, 23000225,
			                                        new Object[0]);
		}
		return C3P0Properties;
	}

	/**
	 * Method to get solution wise properties of category DBConnectionPool in ControlService for a particular container.
	 * @param implementationInstance
	 * @param containerName
	 */
	public Map getSolutionDBConnectionPoolProperties(String implementationInstance, String containerName) throws ResourceNotAvailableException
	{
		// The instance-level result, with solution overrides already applied, is the base that the
		// container settings modify.
		Properties C3P0PropertiesContainer  = getSolutionDBConnectionPoolProperties(implementationInstance);
		try
		{
			// With a null container name, no container lookup is made and the instance-level
			// result is returned unchanged.
			if (containerName != null)
			{
				// Passing the container name as the third argument makes this node hold
				// container-level settings.
				ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "", containerName, "",
				                                                                                 false);
				ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
				List<PropertyInfo> propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
				int propInfoListSize = propertyInfoList.size();
				String C3P0Config = "DBConnectionPoolConfig";
				String solC3P0Config = "Solution_DBConnectionPoolConfig";
				
				// Two separate passes fix the order: the container's plain group is applied in
				// full before its Solution_ group. For a key set in both, the Solution_ value
				// therefore wins, whatever the entries' positions in the list.
				for (int i = 0; i < propInfoListSize; i++)
				{
					PropertyInfoType propertyType = propertyInfoList.get(i).getType();
					String PropertyName = propertyInfoList.get(i).getName();
					
					if (propertyType == PropertyInfoType.NESTED && PropertyName.equals(C3P0Config))
					{
						List<PropertyInfo> C3P0PropList = propertyInfoList.get(i).getPropertyInfos();
						String C3P0PropName = null, C3P0PropValue = null;
						if (C3P0PropList != null)
						{
							for (int j = 0; j < C3P0PropList.size(); j++)
							{
								List<PropertyInfo> C3P0Prop = C3P0PropList.get(j).getPropertyInfos();
								if (C3P0Prop != null)
								{
									PropertyInfo C3P0PropTemp = null;
									
									for (int k = 0; k < C3P0Prop.size(); k++)
									{
										C3P0PropTemp = C3P0Prop.get(k);
										if (C3P0PropTemp.getName().equalsIgnoreCase("Name"))
										{
											C3P0PropName = (C3P0PropTemp.getOldSavedValue())[0];
										}
										else if (C3P0PropTemp.getName().equalsIgnoreCase("Value"))
										{
											C3P0PropValue = (C3P0PropTemp.getOldSavedValue())[0];
										}
									}
									// Overrides the instance-level and solution value for the same
									// key.
									C3P0PropertiesContainer.put(C3P0PropName, C3P0PropValue);
								}
							}
						}
					}
				}
				
				for (int i = 0; i < propInfoListSize; i++)
				{
					PropertyInfoType propertyType = propertyInfoList.get(i).getType();
					String PropertyName = propertyInfoList.get(i).getName();
					
					if (propertyType == PropertyInfoType.NESTED && PropertyName.equals(solC3P0Config))
					{
						List<PropertyInfo> C3P0PropList = propertyInfoList.get(i).getPropertyInfos();
						String C3P0PropName = null, C3P0PropValue = null;
						if (C3P0PropList != null)
						{
							for (int j = 0; j < C3P0PropList.size(); j++)
							{
								List<PropertyInfo> C3P0Prop = C3P0PropList.get(j).getPropertyInfos();
								if (C3P0Prop != null)
								{
									PropertyInfo C3P0PropTemp = null;
									
									for (int k = 0; k < C3P0Prop.size(); k++)
									{
										C3P0PropTemp = C3P0Prop.get(k);
										if (C3P0PropTemp.getName().equalsIgnoreCase("Name"))
										{
											C3P0PropName = (C3P0PropTemp.getOldSavedValue())[0];
										}
										else if (C3P0PropTemp.getName().equalsIgnoreCase("Value"))
										{
											C3P0PropValue = (C3P0PropTemp.getOldSavedValue())[0];
										}
									}
									C3P0PropertiesContainer.put(C3P0PropName, C3P0PropValue);
								}
							}
						}
					}				
				}
			}
		}
		catch (Exception ex)
		{
			throw new ResourceNotAvailableException("Error getting Solution DBConnection Pool properties from ControlService.", ex, 23000225,
			                                        new Object[0]);
		}
		// Declared as a raw Map, but the object returned is the Properties built above.
		return C3P0PropertiesContainer;
	}

	/**
	 * Method to get all properties of category DBConnectionPool in ControlService for a particular container.
	 * @param implementationInstance
	 * @param containerName
	 */
	public Map getDBConnectionPoolProperties(String implementationInstance, String containerName) throws ResourceNotAvailableException
	{
		// Global result: defaults, then the instance-level plain group, without the Solution_
		// group.
		Properties C3P0PropertiesGlobal = getDBConnectionPoolProperties(implementationInstance);
		// Container pairs are collected separately and merged only after the scan.
		Properties C3P0PropertiesContainer = new Properties();

		try
		{
			// With a null container name, nothing is collected and the global result is returned
			// as is.
			if (containerName != null)
			{
				ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "", containerName, "",
				                                                                                 false);
				ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
				List<PropertyInfo> propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
				int propInfoListSize = propertyInfoList.size();
				String C3P0Config = "DBConnectionPoolConfig";

				for (int i = 0; i < propInfoListSize; i++)
				{
					PropertyInfoType propertyType = propertyInfoList.get(i).getType();
					String PropertyName = propertyInfoList.get(i).getName();
					
					if (propertyType == PropertyInfoType.NESTED && PropertyName.equals(C3P0Config))
					{
						List<PropertyInfo> C3P0PropList = propertyInfoList.get(i).getPropertyInfos();
						String C3P0PropName = null, C3P0PropValue = null;
						if (C3P0PropList != null)
						{
							for (int j = 0; j < C3P0PropList.size(); j++)
							{
								List<PropertyInfo> C3P0Prop = C3P0PropList.get(j).getPropertyInfos();
								if (C3P0Prop != null)
								{
									PropertyInfo C3P0PropTemp = null;
									
									for (int k = 0; k < C3P0Prop.size(); k++)
									{
										C3P0PropTemp = C3P0Prop.get(k);										
										if (C3P0PropTemp.getName().equalsIgnoreCase("Name"))
										{
											C3P0PropName = (C3P0PropTemp.getOldSavedValue())[0];
										}
										else if (C3P0PropTemp.getName().equalsIgnoreCase("Value"))
										{
											C3P0PropValue = (C3P0PropTemp.getOldSavedValue())[0];
										}
									}
									C3P0PropertiesContainer.put(C3P0PropName, C3P0PropValue);
								}
							}
						}
					}
				}
			}

			// Every container key replaces the global value, and keys present only in the global
			// set keep theirs. Example: a global maxPoolSize of 10 and a container maxPoolSize of
			// 25 give 25.
			if (!C3P0PropertiesContainer.isEmpty())
			{
				Set C3P0PropSet = C3P0PropertiesContainer.keySet();
				Iterator C3P0PropIterator = C3P0PropSet.iterator();
				String propName = "";
				int i = 0;
				while (C3P0PropIterator.hasNext())
				{
					propName = C3P0PropIterator.next().toString();
					C3P0PropertiesGlobal.put(propName, C3P0PropertiesContainer.get(propName));
					i++;
				}
			}
		}
		catch (Exception ex)
		{
			throw new ResourceNotAvailableException("Error getting DBConnection Pool properties from ControlService.", ex, 23000225,
														new Object[0]);
		}
		
		return C3P0PropertiesGlobal;
	}	

	/**
	 * 
	 * @param ConfigProperty[] configProperty
	 * @return List<PropertyInfo> uiPropertyInfoList
	 */
	private static List<PropertyInfo> getPropertyInfoListFromCORBA(ConfigProperty[] configProperty) throws UserException
	{
		// Builds one PropertyInfo per visible top-level entry, in array order; the mail reader
		// relies on this order when it stops at the first match.
		List<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo propInfo = null;
		for (int i = 0; i < configProperty.length; i++)
		{
			// Hidden entries and the entry named ALL_HOST_CONFIGURATION are left out entirely, so
			// no reader in this class can find them.
			if (!configProperty[i].isHidden && !configProperty[i].Name.equals("ALL_HOST_CONFIGURATION"))
			{
				propInfo = convertCORBAPropInfoToJavaPropInfo(configProperty[i]);
				// Children are converted only in these cases: types 11, 12 and 14
				// (DATABASE_DETAILS, LDAP, AUTHENTICATION) with a non-empty PropSeq; type 13
				// (NESTED) when the name is DBConnectionPoolConfig,
				// Solution_DBConnectionPoolConfig or USERCONN_INFO_PARAMS; and type 15
				// (MAIL_SERVER), with no PropSeq check. No children are set for other entries
				// here.
				if (((configProperty[i].PropSeq != null)
					&& (configProperty[i].PropSeq.length > 0)
					&& (configProperty[i].Type == 12 
					|| configProperty[i].Type == 11 
					|| configProperty[i].Type == 14)) 
					|| ((configProperty[i].Type == 13) 
					   && ((configProperty[i].Name.equals("DBConnectionPoolConfig")) 
					   || (configProperty[i].Name.equals("Solution_DBConnectionPoolConfig")) 
					   || ("USERCONN_INFO_PARAMS".equals(configProperty[i].Name)))) 
					|| (configProperty[i].Type == 15))
				{
					ConfigProperty[] configPropertyNew = configProperty[i].PropSeq;
					// Below the top level, every descendant is converted, with no hidden filter
					// and no type check.
					propInfo.setPropertyInfos(getJavaPropertyInfoFromConfigProp(configPropertyNew));
				}
				propertyInfoList.add(propInfo);
			}
		}
		return propertyInfoList;
	}

	private static PropertyInfo convertCORBAPropInfoToJavaPropInfo(ConfigProperty configProperty) throws UserException
	{
		// Name and current values go to the constructor, and the old value gets a separate copy of
		// the array.
		PropertyInfo propInfo = new PropertyInfo(configProperty.Name, configProperty.Values);
		// isCompalsary is inverted, so a compulsory property is one that does not allow blanks.
		propInfo.setBlankAllowed(!configProperty.isCompalsary);
		propInfo.setDescription(configProperty.Description);
		propInfo.setType(getUIPropertyType(configProperty.Type));
		propInfo.setSampleValues(configProperty.SampleValues);
		propInfo.setValuesMetaData(configProperty.ValuesMetadata);
		propInfo.setInHerited(configProperty.inherited);
		propInfo.setMultiValued(configProperty.isMultivalued);
		propInfo.setReadOnly(configProperty.isReadOnly);
		propInfo.setOldValue(getClonedStrArr(configProperty.Values));
		return propInfo;
	}

	/**
	 * 
	 * @param ConfigProperty[] configProperty
	 * @return List<PropertyInfo> uiPropertyInfoList
	 */
	private static List<PropertyInfo> getJavaPropertyInfoFromConfigProp(ConfigProperty[] configProperty)
	{
		// Recurses into each non-null PropSeq, so the result mirrors the whole subtree to any
		// depth; an empty array yields an empty list.
		List<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo propInfoBean = null;
		for (int j = 0; j < configProperty.length; j++)
		{
			propInfoBean = new PropertyInfo(configProperty[j].Name, configProperty[j].Values);
			propInfoBean.setBlankAllowed(!configProperty[j].isCompalsary);
			propInfoBean.setDescription(configProperty[j].Description);
			propInfoBean.setType(getUIPropertyType(configProperty[j].Type));
			propInfoBean.setSampleValues(configProperty[j].SampleValues);
			propInfoBean.setValuesMetaData(configProperty[j].ValuesMetadata);
			propInfoBean.setInHerited(configProperty[j].inherited);
			propInfoBean.setMultiValued(configProperty[j].isMultivalued);
			propInfoBean.setReadOnly(configProperty[j].isReadOnly);
			if (configProperty[j].PropSeq != null)
			{
				propInfoBean.setPropertyInfos(getJavaPropertyInfoFromConfigProp(configProperty[j].PropSeq));
			}
			propInfoBean.setOldValue(getClonedStrArr(configProperty[j].Values));
			propertyInfoList.add(propInfoBean);
		}
		return propertyInfoList;
	}

	/**
	 * Copies references element by element into a new array of equal length, so replacing an
	 * element in one array does not change the other; an empty input gives an empty array.
	 */
	private static String[] getClonedStrArr(String[] valuesArr)
	{
		String[] clonedValues = new String[valuesArr.length];
		if ((valuesArr != null) && (valuesArr.length > 0))
		{
			for (int i = 0; i < valuesArr.length; i++)
			{
				clonedValues[i] = valuesArr[i];
			}
		}
		return clonedValues;
	}

	/**
	 * Method to get the UI property type according to switch specified in control service
	 * 
	 * @param int configPropertyType
	 * @return PropertyInfoType
	 */
	private static PropertyInfoType getUIPropertyType(int configPropertyType)
	{
		// Maps control-service type codes to PropertyInfoType. Codes 5 and 7 both give STRING, and
		// any code not listed also falls back to STRING; for example, 99 gives STRING and 13 gives
		// NESTED.
		if (configPropertyType == 10)
			return PropertyInfoType.BOOLEAN;
		else if (configPropertyType == 11)
			return PropertyInfoType.DATABASE_DETAILS;
		else if (configPropertyType == 4)
			return PropertyInfoType.CDATA;
		else if (configPropertyType == 1)
			return PropertyInfoType.ENUMERATED;
		else if (configPropertyType == 2)
			return PropertyInfoType.FOLDER;
		else if (configPropertyType == 7)
			return PropertyInfoType.STRING;
		else if (configPropertyType == 6)
			return PropertyInfoType.IP_ADDRESS;
		else if (configPropertyType == 3)
			return PropertyInfoType.INTEGER;
		else if (configPropertyType == 12)
			return PropertyInfoType.LDAP;
		else if (configPropertyType == 9)
			return PropertyInfoType.PASSWORD;
		else if (configPropertyType == 8)
			return PropertyInfoType.PORT;
		else if (configPropertyType == 5)
			return PropertyInfoType.STRING;
		else if (configPropertyType == 13)
			return PropertyInfoType.NESTED;
		else if (configPropertyType == 14)
		{
			return PropertyInfoType.AUTHENTICATION;
		}
		else if (configPropertyType == 15)
		{
			return PropertyInfoType.MAIL_SERVER;
		}
		return PropertyInfoType.STRING;
	}

	/**
	 * Method to get a property
	 * 
	 * @param String locationId
	 * @param String strProperty
	 * @return String recievedProperty
	 * @throws UserException 
	 */
	public String getPropertyValue(String locationId, String strProperty) throws UserException
	{
		try
		{
			// Asks the control service directly by location id, without the ConfigNode conversion,
			// and returns its answer unchanged.
			String recievedProperty = ContainerHelper.getControlService().getPropertyValue(locationId, strProperty);
			return recievedProperty;
		}
		catch (Exception e)
		{
			// Any failure is wrapped, and the property name is passed as the single message
			// parameter.
			throw new UserException("Exception when getting property value:" + strProperty, e, 23000111, new Object[]
				                                                                                                   { strProperty });
		}
	}

	/**
	 * Method to get multivalued properties
	 * 
	 * @param String locationId
	 * @param String strProperty
	 * @return String[] recievedProperty
	 * @throws UserException 
	 */
	public String[] getPropertyValues(String locationId, String strProperty) throws UserException
	{
		try
		{
			// Multivalued counterpart of getPropertyValue, with the same wrapping and the same
			// error code.
			String[] recievedProperty = ContainerHelper.getControlService().getPropertyValues(locationId, strProperty);
			return recievedProperty;
		}
		catch (Exception e)
		{
			throw new UserException("Exception when getting property values :" + strProperty, e, 23000111, new Object[]
				                                                                                                   { strProperty });
		}
	}

	/**
	 * Not supported.
	 */
	@SuppressWarnings("unchecked")
	public void updateProperties(Map propertyNameValuePairs) throws UserException
	{
		// Throws the unchecked UnsupportedOperationException rather than the declared
		// UserException, so a caller that catches only UserException will not catch it.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Not supported.
	 */
	public Map<String, String> getAllProperties() throws UserException
	{
		// Fails the same way as updateProperties, with an unchecked exception.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Get the container list of a service
	 */
	public String[] getAllContainersByServiceId(String serviceId) throws ResourceNotAvailableException, UserException,
			                                                                                                       com.lorrerio.common.exceptions.UserException,
			                                                                                                       com.lorrerio.common.exceptions.ResourceNotAvailableException,
			                                                                                                       BadInputParamException
	{
		// The control service fills the holder as an out parameter, and its value array is
		// returned as is.
		LocationIdSeqHolder holder = new LocationIdSeqHolder();
		// Exceptions from this call are not wrapped; they propagate as declared.
		ContainerHelper.getControlService().getAllContainersByServiceId(serviceId, holder);
		String[] containerArray = holder.value;
		return containerArray;

	}
	
	/**
	 * Method to get the Authentication Property Value
	 * 
	 * @param String implementationInstance
	 * @param String propertyName
	 * @return String propertyValue
	 * @throws UserException 
	 */
    public String getAuthenticationPropertyValue(String implementationInstance, String propertyName) throws UserException 
    {
    	// Returned unchanged when no matching authentication child exists.
    	String propertyValue = "";
    	try
		{
			// Unlike the other readers, this fetch passes SecurityService as the second argument
			// and GlobalModel as the fourth.
			ConfigNode configNode = ContainerHelper.getControlServiceInfo().getConfiguration(implementationInstance, "SecurityService", "",
			                                                                                 "GlobalModel", false);
			ConfigProperty[] configProperties = (ConfigProperty[]) configNode.PropSeq;
			List<PropertyInfo> propertyInfoList = getPropertyInfoListFromCORBA(configProperties);
			int propInfoListSize = propertyInfoList.size();
			for (int i = 0; i < propInfoListSize; i++)
			{
				PropertyInfoType propertyType = propertyInfoList.get(i).getType();
				// Every AUTHENTICATION group is scanned, and each matching child overwrites the
				// value, so the last match in list order wins.
				if (propertyType == PropertyInfoType.AUTHENTICATION)
				{
					List<PropertyInfo> autenticationPropList = propertyInfoList.get(i).getPropertyInfos();
					PropertyInfo authenticationProp = null;
					if (autenticationPropList != null)
					{
						for (int j = 0; j < autenticationPropList.size(); j++)
						{
							authenticationProp = autenticationPropList.get(j);
							// Matches the requested name case-insensitively; a null propertyName
							// throws here and is wrapped below.
							if (propertyName.equalsIgnoreCase(authenticationProp.getName()))
							{
								propertyValue = (authenticationProp.getOldSavedValue())[0];
							}
						}
					}
				}
			}			
		}
		catch (Exception ex)
		{
			throw new UserException("Error getting authentication property value from ControlService.", ex, 23000093, new Object[0]);
		}
    	return propertyValue;
    }
}
