package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.UserException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used for generating the TSV file of the input information
 * 
 **/
public class TSVWriter {
	
	private boolean append;
	private BufferedWriter writer;
	private int srCount;
	private String filePath;
	public static final String SINGLE_DOUBLE_QUOTE = "\"";
	public static final String DOUBLE_DOUBLE_QOUTE = "\"\""; 
	
	
	/**
	 * This method just calls the {@link #createTSVFile(String, boolean)} over writing always the file
	 * @param filePath
	 * @throws UserException
	 */
	public void createTSVFile(String filePath) throws UserException {
		this.append = false;
		this.filePath = filePath;
		createTSVFile(filePath,this.append);
	}

	/**
	 * The method creates the file object which will be used for writing the details
	 * @param filePath
	 * @param append
	 * @throws UserException 
	 */
	@SuppressWarnings("resource")
	public void createTSVFile(String filePath, boolean append) throws UserException {
		File file = null;
		// The directory part is taken from the absolute path, whatever separator is used.
		String dir_path =  new File(filePath).getAbsoluteFile().getParent();
		if(!FileUtil.validReadWriteExistance(dir_path)) {
			throw (new UserException(62000062,new Object[]{dir_path}));
		}
		file = FileUtil.createFileObjectFromFileName(filePath);
		writer = null;
		  try {
			    writer = new BufferedWriter(new FileWriter(file, append));
			} catch(IOException e) {
				throw(new UserException(62000063,new Object[]{filePath}));
			} 
	}

	/**
	 * This method will write the TSV 
	 * @param infolist
	 * @throws UserException
	 */
	public void writeTSV(List<? extends Object> infolist) throws UserException
	{
		int noOfFileds,rowCount,count;
		
		String[] fieldNames;
		try {
			// Column names come from the first element's declared fields, so the list must be
			// non-empty and every element of the same class.
			fieldNames = getAllThePropertiesOfObject(infolist.get(0));
		} catch (IllegalArgumentException e) {
			throw new UserException (62000067);
		} catch (IllegalAccessException e) {
			throw new UserException (62000067);
		}
		
		noOfFileds = fieldNames.length;
		count = 0;
		// In append mode nothing is written, neither header nor rows, and the file stays open.
		if(!append)
		{
			for(String field : fieldNames)
			{
				try
				{
					count++;
					if(!field.equalsIgnoreCase("hashCode"))
					{
						
						writer.append(field);
						// The separator is omitted only after the last declared field; if that
						// field is named hashCode and skipped, the line ends with a trailing tab.
						if (count != noOfFileds ) {
							writer.append("\t");
						}
					}
				}
				catch (IOException e)
				{
					throw new UserException(62000066,new Object[]{filePath});
				}
			}
		
			try
			{
				writer.newLine();
			}
			catch (IOException e)
			{
				throw new UserException(62000066,new Object[]{filePath});
			}
			
			rowCount = 0;
			Map<String, Object> nameValueOfPropertyOfObject = null;  
			for(Object object : infolist)
			{
				
				try {
					nameValueOfPropertyOfObject = getObjectEntireProperty(object);
				} catch (IllegalArgumentException e) {
					throw new UserException(62000067);
				} catch (IllegalAccessException e) {
					throw new UserException(62000067);
				}
				count  = 0;
				for (String field : fieldNames) 
				{ 
			    try
				{
			    	count++;
			    	if(!field.equalsIgnoreCase("hashCode"))
					{
						Object value = nameValueOfPropertyOfObject.get(field);
						// Values are quoted with embedded quotes doubled; null is written as an
						// empty quoted field.
						writer.append((null != value ? (SINGLE_DOUBLE_QUOTE + value.toString().replaceAll("\"", DOUBLE_DOUBLE_QOUTE) + SINGLE_DOUBLE_QUOTE) : DOUBLE_DOUBLE_QOUTE));
						if (count != noOfFileds ) {
							writer.append("\t");
						}
					}
			    }
			    catch (IOException e)
			    {
			    	throw new UserException(62000066,new Object[]{filePath});
			    }
			 }
				try
				{
					writer.newLine();
				}
				catch (IOException e)
				{
					throw new UserException(62000066,new Object[]{filePath});
				}
				rowCount ++;
			}
			// The writer is closed here, so writeTSV can be called only once per createTSVFile.
			closeFile();
		}
	}

    /**
     * Getting all the property of the object
     * @param obj
     * @return
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */ 
   public static String[] getAllThePropertiesOfObject(Object obj) throws IllegalArgumentException, IllegalAccessException {
       // Field order follows getDeclaredFields, which the JVM does not guarantee; inherited fields
       // are not included.
       final Field[] fields = obj.getClass().getDeclaredFields(); 
       final String[] fieldNames = new String[fields.length];
       int index =0;
       for(final Field individualField : fields) 
    	{
 		  individualField.setAccessible(true);
 		  fieldNames[index++] = individualField.getName();
       }
       return fieldNames;
    }
   
   /**
    * This method is used for getting the Entire property of the object
    * @param obj
    * @return
    * @throws IllegalArgumentException
    * @throws IllegalAccessException
    */
   public static Map<String, Object> getObjectEntireProperty(Object obj) throws IllegalArgumentException, IllegalAccessException {
       final Map<String, Object> propertyNameValueMap = new HashMap<String, Object>();
       final Field[] databseDetailsFeild = obj.getClass().getDeclaredFields(); 
       for(final Field individualField : databseDetailsFeild) 
   		{
		  individualField.setAccessible(true);	    
          propertyNameValueMap.put(individualField.getName() ,(individualField.get(obj)));
       }
       return propertyNameValueMap;
   }
	
   /**
	 * This method will write a numbered TSV line with the given details
	 * @param arr_details
	 * @throws UserException
	 */
	public void writeTSVLine(String[] arr_details) throws UserException
	{
		// Each line starts with a newline, not ends with one, so the first row follows the header
		// on its own line.
		srCount ++;
		int count = 0;
		try
		{
			writer.append("\n");		
		}
		catch (IOException e)
		{
			throw new UserException(62000066,new Object[]{filePath});
		}
		try
		{
			String sr_no = Integer.toString(srCount);
			writer.append((null != sr_no ? (SINGLE_DOUBLE_QUOTE + sr_no.toString().replaceAll("\"", DOUBLE_DOUBLE_QOUTE) + SINGLE_DOUBLE_QUOTE) : DOUBLE_DOUBLE_QOUTE));
			writer.append("\t");
		} catch (IOException e)
		{
			throw new UserException(62000066,new Object[]{filePath});
		}
		for(String field : arr_details) 
		{
			try
			{
				count++; 
				// A null element is written as an empty quoted field.
				if(!"hashCode".equalsIgnoreCase(field))
				{
					// Tabs inside a value become spaces so that they cannot split the column.
					if (null != field && field.contains("\t")) {
						field = field.replace("\t", " ");
					}
					writer.append((null != field ? (SINGLE_DOUBLE_QUOTE + field.toString().replaceAll("\"",  DOUBLE_DOUBLE_QOUTE) +  SINGLE_DOUBLE_QUOTE) : DOUBLE_DOUBLE_QOUTE));					
					if (count != arr_details.length) {  
						writer.append("\t");
					}
					
				}
			}
			catch (IOException e)
		    {
		    	throw new UserException(62000066,new Object[]{filePath});
		    }
		}
	}
	
	/**
	 * This method will flush the writer and close the file
	 * @throws UserException 
	 */
	public void closeFile() throws UserException
	{
		try
		{
			writer.flush();
    		writer.close();
		}catch (IOException e)
		{
			throw new UserException(62000065,new Object[]{filePath});
		}
	}
	
	/**
	 * This method is used for writing a header column to the TSV File
	 * @throws UserException 
	 */
	public void writeHeader(String col_name) throws UserException
	{
	    try {           
			// Each header cell is followed by a tab, including the last one.
			writer.append((null != col_name ? (SINGLE_DOUBLE_QUOTE + col_name.toString().replaceAll("\"", DOUBLE_DOUBLE_QOUTE) + SINGLE_DOUBLE_QUOTE) : DOUBLE_DOUBLE_QOUTE));
			writer.append("\t");
		}  catch (IOException e) {
			throw new UserException(e,62000066,new Object[]{filePath});
		}
	}

}
