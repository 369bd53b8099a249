package com.lorrerio.services.common;

import ObjSize.TestObjectSize;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.blo.spi.ScriptServiceProviderIntf;
import com.lorrerio.framework.dataobjects.ScriptableMap;
import com.lorrerio.framework.exceptions.UserException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.ExecutionContext;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/*
 * Class which supports JavaScript evaluation
 */
public class ScriptInterpreter implements ScriptServiceProviderIntf {
	private static final String defaultLibraryPath = "lorrerioJSLibs";
	private String jsLibSearchPth;

	private ContextFactory cf = new ContextFactory();

	private static Scriptable scope;

	private long lastRefreshTime;
	private long lastModifiedTime;
	private String fullJSLibPath;
	int javascriptRefreshInterval;
	// -1 error, 0 success, 1 failed, 2 partial, 3 no files found
	int refreshStatus = -1;
	
	private static final Logger lg = LogHelper
			.getLogger(ScriptInterpreter.class.getName());
	String LorrerioJSLibspathForDebug=System.getProperty("user.home") + File.separator + "LorrerioTemp"+ File.separator+"LorrerioJSLibs" + File.separator + "combinedJSLibs.js";
	
	/*
	 * Public constructor; instantiates class, using the default library source
	 * path of "lorrerioJSLibs"
	 */
	public ScriptInterpreter() {
		this(defaultLibraryPath);
	}
	
	/*
	 * Public constructor; instantiates class and creates global scope
	 */
	public ScriptInterpreter(String jsLibSearchPath) {
		this.jsLibSearchPth = jsLibSearchPath;
		// The scope field is static, so every instance shares, and replaces, the same global
		// scope.
		this.scope = createJSManager(jsLibSearchPth, null);
		lastModifiedTime = System.currentTimeMillis();
		String javascriptRefreshIntervalStr = "";
		try {
			javascriptRefreshIntervalStr = PropertyReader
					.getPropertyForService("WorkflowEntity",
							"JAVASCRIPT_LIBS_REFRESH_INTERVAL");
		} catch (UserException ex) {
			LogHelper.printErrorTrace(lg, ex);
		}
		// An empty or missing property gives an interval of 0, which turns off timed reloads. A
		// value that is not numeric throws NumberFormatException from the constructor.
		if(javascriptRefreshIntervalStr == null || javascriptRefreshIntervalStr.equals(""))
			javascriptRefreshInterval = 0;
		else
			javascriptRefreshInterval = Integer.parseInt(javascriptRefreshIntervalStr);
	}
	
	@Override
	public void refreshJSLibs() {
		this.scope = createJSManager(jsLibSearchPth, null);
	}
	
	/**
	 * Builds a fresh top-level scope. Scripts in jars are evaluated first and scripts in folders
	 * second, so a folder script can override a jar definition of the same name. The scope is
	 * returned only once loading is complete, and callers then swap it in, so evaluations already
	 * running keep the old scope. When filesName is non-empty, the folders are still loaded in full,
	 * and the refresh status reports on those files alone.
	 */
	private Scriptable createJSManager(String path, List<String> filesName){
		List<JarFile> jarsOnPath =  new ArrayList<JarFile>();
		List<File> foldersOnPath = new ArrayList<File>();
		
		fetchEntriesWithPath(path, jarsOnPath, foldersOnPath);
		
		
		try {
			Context ctx = cf.enterContext();
			
			Scriptable tmpScope = new ImporterTopLevel(ctx);
			printScopeDetails(tmpScope, "BeforeLoadingLibraryScripts");
			
			
			// Empties the combined debug file before loading, because each loaded script is
			// appended to it. Without this, every refresh would add duplicate copies of the
			// libraries.
			try{
				String dirPath = LorrerioJSLibspathForDebug.substring(0, LorrerioJSLibspathForDebug.lastIndexOf(File.separator));
				File theDir = new File(dirPath);
				if (!theDir.exists()) {
					theDir.mkdirs();
				}
				
				File file = new File(LorrerioJSLibspathForDebug);
				
				BufferedWriter out = new BufferedWriter(new FileWriter(file));
				out.write("");
				out.close();
			}catch(IOException ex){
				ex.printStackTrace();
			}
			

			for (JarFile jarFile : jarsOnPath) {
				loadLibrariesFromJar(jarFile, tmpScope, ctx);
			}
			
			printScopeDetails(tmpScope, "AfterLoadingLibraryJars");

			for (File folder : foldersOnPath) {
				loadLibrariesFromFolder(folder, tmpScope, ctx, filesName);
			}

			printScopeDetails(tmpScope, "AfterLoadingAllLibraries");
			lastRefreshTime = System.currentTimeMillis();
			return tmpScope;
		} finally {
			// Each enterContext must be paired with exactly one Context.exit on the same thread.
			// The finally block keeps that pairing even when loading throws.
			Context.exit();
		}
	}
	
	private void loadLibrariesFromFolder(File file, Scriptable scope, Context ctx, List<String> filesName){
		try {
			File[] allJsLibFiles  = retrieveJSFiles(file);
			List<File> jsLibFiles = new ArrayList<File>();
			jsLibFiles.addAll(Arrays.asList(allJsLibFiles));
			int refreshedCount = 0;
			// A non-empty name list picks the files the status reports on; every file of the folder
			// is still loaded. Names are matched exactly against file names, so a name with no
			// match is skipped without an error. If nothing matches, the status becomes 3.
			if(filesName != null && !filesName.isEmpty()) {
				jsLibFiles.removeAll(jsLibFiles);
				try {
					for(String fileDetail : filesName){
						for(File fileInfo : allJsLibFiles) {
							if(fileInfo.getName().equals(fileDetail)) {
								jsLibFiles.add(fileInfo);
								break;
							}
						}
					}
				}catch(Exception ex) {
					LogHelper.printErrorTrace(lg, ex);
				}
				if(jsLibFiles.isEmpty())  {
					refreshStatus = 3;
					LogHelper.info(lg, 24000098);
				}
			}
			if(allJsLibFiles.length > 0){
				for(File jsLibFile:allJsLibFiles){
					FileReader reader = null;
					try {
						reader = new FileReader(jsLibFile);
						// The reader is closed and reopened after evaluation because the first
						// stream is already used up. The second pass copies the same text into the
						// combined debug file.
						ctx.evaluateReader(scope, reader,
								jsLibFile.getName(), 0, null);
						if(jsLibFiles.contains(jsLibFile)) refreshedCount ++;
						reader.close();
						reader = new FileReader(jsLibFile);
						try {
							Reader in = new BufferedReader(reader);
							writeFile(in);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (Throwable ex) {
						LogHelper.printErrorTrace(lg, ex);
					} finally {
						try {
							if (reader != null)
								reader.close();
						} catch (IOException ex) {
							LogHelper.printErrorTrace(lg, ex);
						}
					}
				}
				// The status is set only for a targeted refresh: 1 when none loaded, 0 when all
				// loaded, and 2 otherwise. For example, 2 of 3 requested files loading gives 2.
				if (filesName != null && !jsLibFiles.isEmpty()) {
					if (refreshedCount == 0) {
						refreshStatus = 1;
						LogHelper.info(lg, 24000096);
					} else if (refreshedCount == jsLibFiles.size()) {
						refreshStatus = 0;
						LogHelper.info(lg, 24000095);
					} else {
						refreshStatus = 2;
						LogHelper.info(lg, 24000097);
					}
				}
			}
		} catch (Exception ex) {
			LogHelper.printErrorTrace(lg, ex);
		} 
	}
	
	private void loadLibrariesFromJar(JarFile jarFile, Scriptable scope, Context ctx){
		Enumeration<JarEntry> entries = jarFile.entries();
		while(entries.hasMoreElements()){
			JarEntry entry = entries.nextElement();
			// Only entries ending in .js are evaluated, in the order the jar lists them, not
			// sorted.
			if(entry.getName().endsWith(".js")){
				InputStreamReader reader = null;
				try {
					reader = new InputStreamReader(jarFile.getInputStream(entry));
					ctx.evaluateReader(scope, reader,
							entry.getName(), 0, null);
					reader.close();
					reader = new InputStreamReader(jarFile.getInputStream(entry));
					try {
						Reader in = new BufferedReader(reader);
						writeFile(in);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} catch (Throwable ex) {
					LogHelper.printErrorTrace(lg, ex);
				} finally {
					try {
						if (reader != null)
							reader.close();
					} catch (IOException ex) {
					}
				}
			}
		}
	}
	
	public void fetchEntriesWithPath(String filePath, List<JarFile> jarsWithPath, List<File> foldersWithPath){
		try {
			Enumeration<URL> urls = ScriptInterpreter.class
					.getClassLoader().getResources(filePath);

			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();

				URLConnection urlConn = url.openConnection();
				urlConn.setUseCaches(false);
				
				// Jar resources are kept open as JarFile objects. Any other URL is treated as a
				// directory path after its percent-escapes are decoded, so spaces written as %20
				// become real paths.
				if (urlConn instanceof JarURLConnection) {
					JarURLConnection juc = (JarURLConnection) urlConn;
					JarFile jf = juc.getJarFile();
					jarsWithPath.add(jf);
					
				} else {
					String p = URLDecoder.decode(url.getPath(), "UTF-8");
					URLEncoder.encode(p);

					File f = new File(p);
					if (f.exists() && f.isDirectory()) {
						foldersWithPath.add(f);
					}
					fullJSLibPath = p;
					
				}
			}
		} catch (IOException ex) {
			LogHelper.printErrorTrace(lg, ex);
		}
	}

	/*
	 * Public method which allows evaluation of script text. Script-local
	 * variables are set from parameters
	 * 
	 * @param String - script expression @param Map<String, Object> - parameter
	 * map, for script-local variables @return Object - evaluated expression
	 */
	@Override
	public Object evalScript(String jScript, Map<String, Object> fParams)
			throws UserException {

		return evalScript(jScript, "Local Script", fParams);
	}

	/*
	 * Public method which allows evaluation of script text. Script-local
	 * variables are set from parameters
	 * 
	 * @param String - script expression @param String - script source (as name)
	 * @param Map<String, Object> - parameter map, for script-local variables
	 * @return Object - evaluated expression
	 */
	@Override
	public Object evalScript(String jScript, String fileName,
			Map<String, Object> fParams) throws UserException {

		Context ctx = null;
		Scriptable localScope = null;
		Object strOutput;
		ContextFactory cfac = null;
		UserDebugger userDebugger = null;
		String scriptPath = "";
		String scriptName = "";
		try {
			userDebugger = getUserDebugger(fParams);
			
			// A debugger is registered for the current user and role. In that case the script is
			// run in its own ContextFactory with the debugger listener attached, and the combined
			// library text is put before the script so that the debugger sees one file.
			if (userDebugger != null) {
				scriptPath = createDirectoryStructure(fParams);
				
				//Read combinedJSLibs.js
				File combinedFile = new File(LorrerioJSLibspathForDebug);
				// Debugging depends on the combined library file that is written during loading;
				// without it the call fails with a UserException.
				if(!combinedFile.exists()){
					throw new UserException(23000246);
				}
				
				StringBuffer combinedJSLibsbuffer = readFile(LorrerioJSLibspathForDebug);
				
				File file = new File(scriptPath);
				
				scriptName = scriptPath.substring(scriptPath.lastIndexOf(File.separator)+1,scriptPath.length());

				String scriptsSeparator = "=====================";
				jScript = combinedJSLibsbuffer.toString()+ "\n" + "//" + scriptsSeparator + scriptName + scriptsSeparator + "\n" + jScript;
				// The debug script file is written only the first time. Later calls with the same
				// path leave the existing file unchanged, although the evaluated text is the
				// current one.
				if(!(file.exists())){
					BufferedWriter out = new BufferedWriter(new FileWriter(file));
					out.write(jScript);
					out.close();
				}
				fileName =  scriptPath;
				
				cfac = new ContextFactory();
				cfac.addListener(userDebugger.getDebugger());
				ctx = cfac.enterContext();
				if(!userDebugger.isContextCreated()) {
					userDebugger.contextCreated(ctx);
				}
				localScope = createLocalScope(ctx, fParams);
				// Line numbering starts at 1 here so that positions match the written debug file.
				strOutput = ctx.evaluateString(localScope, jScript, fileName, 1, null);
			}
			else {
				ctx = cf.enterContext();
				localScope = createLocalScope(ctx, fParams);
				
				printScopeDetails(scope, "GlobalScopeBeforeScriptExecute");
				printScopeDetails(localScope, "LocalScopeBeforeScriptExecute");
				strOutput = ctx.evaluateString(localScope, jScript, fileName, 0, null);
				printScopeDetails(scope, "GlobalScopeAfterScriptExecute");
				printScopeDetails(localScope, "LocalScopeAfterScriptExecute");	
			}

			// Wrapped Java objects are unwrapped to the Java instance. Strings and other Rhino
			// values are returned as they are.
			if (strOutput instanceof String) {
				return strOutput;
			} else if (strOutput instanceof NativeJavaObject) {
				return ((NativeJavaObject) strOutput).unwrap();
			}

			return strOutput;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			if(userDebugger != null) {
				// The listener is removed and the context is released before exit, so a later call
				// can reuse the per-user debugger.
				cfac.removeListener(userDebugger.getDebugger());
				userDebugger.contextReleased(ctx);
			}
			Context.exit();
		}
		
		
	}

	/*
	 * Public method which allows evaluation of script text passed in as a text
	 * stream. Script-local variables are set from parameters
	 * 
	 * @param InputStream - stream with script expression @param Map<String,
	 * Object> - parameter map, for script-local variables @return Object -
	 * evaluated expression
	 */
	@Override
	public Object evalScript(InputStream jScriptStream,
			Map<String, Object> fParams) throws UserException {

		return evalScript(jScriptStream, "Local Script", fParams);
	}

	/*
	 * Public method which allows evaluation of script text passed in as a text
	 * stream. Script-local variables are set from parameters
	 * 
	 * @param InputStream - stream with script expression @param String -
	 * script source (as a name) @param Map<String, Object> - parameter map, for
	 * script-local variables @return Object - evaluated expression
	 */
	@Override
	public Object evalScript(InputStream jScriptStream, String fileName,
			Map<String, Object> fParams) throws UserException {

		try {
			Context ctx = cf.enterContext();

			Scriptable localScope = createLocalScope(ctx, fParams);
			// Wrapped Java objects are unwrapped to the Java instance. Strings and other Rhino
			// values are returned as they are.
			Object strOutput = ctx.evaluateReader(
					localScope, new InputStreamReader(jScriptStream),
					fileName, 0, null);
			if (strOutput instanceof NativeJavaObject) {
				strOutput = ((NativeJavaObject) strOutput).unwrap();
			}

			return strOutput;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			Context.exit();
		}
	}

	/*
	 * Private method which creates localized script scope, based on the
	 * global scope, and adds properties passed
	 * 
	 * @param Context - script context @param Map<String, Object> - parameter
	 * map, for script-local variables
	 * 
	 * @return Scriptable - local script scope
	 */
	private Scriptable createLocalScope(Context ctx, Map<String, Object> fParams) {
		
		refreshJSLibsOnDemand();
		
		// The global scope may define COPY_GLOBAL_SCOPE as a boolean true to give each evaluation
		// its own copy of the library objects. Otherwise the local scope is a new object whose
		// prototype chain leads to the shared global scope, so library objects are shared across
		// calls.
		Object copyGlobalObjects = scope.get("COPY_GLOBAL_SCOPE", scope);
		Scriptable localScope = null;
		
		if (copyGlobalObjects instanceof Boolean
				&& (boolean)(Boolean) copyGlobalObjects) {
			long preCopyTime = System.currentTimeMillis();
			localScope = copyScope(ctx, scope);
			long postCopyTime = System.currentTimeMillis();
			System.out.println("DEVDEBUG: Time taken to copy global scope (in millseconds): " + (postCopyTime-preCopyTime));
		} else {
			localScope = ctx.newObject((org.mozilla.javascript.ScriptableObject) scope);
		}

		if (fParams != null && !fParams.isEmpty()) {
			Iterator<String> keyIterator = fParams.keySet().iterator();
			while (keyIterator.hasNext()) {
				String currKey = keyIterator.next();
				// Parameters become properties of the local scope only, so they shadow library
				// globals of the same name without changing the shared scope.
				localScope.put(currKey, localScope, fParams.get(currKey));
			}
		}

		return localScope;
	}
	
	
	//Methods for automatic javascript reload
	
	@Override
	public boolean hasModifiedFiles() {
		return isFolderContentModified();
	}

	
	/**
	 * Looks only at the last directory found on the search path, because fullJSLibPath keeps the
	 * last non-jar entry. Jar contents are never checked. A newer file updates lastModifiedTime
	 * here, so a second call without further edits returns false.
	 */
	private boolean isFolderContentModified() {
		
		if (fullJSLibPath == null) return false;
		File filename  = new File(fullJSLibPath);
		File[] files = retrieveJSFiles(filename);
		// Long.MIN_VALUE keeps an empty folder from ever counting as modified.
		long latestModifiedTime = Long.MIN_VALUE;
		
		for (File file : files) {
			if (file.lastModified() > latestModifiedTime) {
				latestModifiedTime = file.lastModified();
			}
		}
		if(latestModifiedTime > lastModifiedTime) {
			lastModifiedTime = latestModifiedTime;
			return true;
		}
		
		return false;
	}
	
	private static Comparator<File> fileNameComparator = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return f1.getName().compareTo(f2.getName());
		}
	};
	
	/**
	 * Files are sorted by name so that load order is deterministic. Later names can redefine
	 * globals from earlier ones; for example, b.js runs after a.js. listFiles returns null when
	 * the path is not a readable directory.
	 */
	private File[] retrieveJSFiles(File file) {
		File[] files = file.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".js");
			}
		});
		if (files == null) return new File[0];
		Arrays.sort(files, fileNameComparator);
		return files;
	}
	
	
	@Override
	public void refreshJSLibsOnDemand() {
		// Reloads only when the interval in seconds has elapsed since the last rebuild, or on
		// every call when the interval is -1; zero or any other negative value never reloads. With
		// an interval of 60 and 59999 ms elapsed, integer division gives 59, so nothing happens
		// until a full 60 seconds pass.
		if ((javascriptRefreshInterval > 0 && (((System.currentTimeMillis() - lastRefreshTime) / 1000) >= javascriptRefreshInterval))
				|| javascriptRefreshInterval == -1) {
			// Even after the interval has elapsed, the scope is rebuilt only if some .js file is
			// newer than the last recorded modification time, and that check also advances the
			// recorded time.
			if(isFolderContentModified()) {
				this.scope = createJSManager(jsLibSearchPth, null);
			}
		}
	}
	
	@Override
	public boolean isRefreshJSIntervalElapsed() {
		 if((javascriptRefreshInterval > 0 && (((System.currentTimeMillis() - lastRefreshTime) / 1000) >= javascriptRefreshInterval)) 
				 || javascriptRefreshInterval == -1) {
			 return true;				
		 }
		 return false;
	}
	
	
	
	
	//UserDebugger debugging methods
	
	  public String writeFile(Reader in){
	        String path  = LorrerioJSLibspathForDebug;
	        try{
	            File file = new File(path);
	            // Opens the file in append mode, adding a newline before each script so that files
	            // written one after another do not run together on one line. The caller's reader
	            // is closed here.
	            BufferedWriter out = new BufferedWriter(new FileWriter( file, true));
	            out.write("\n");
	            int ch;
	            while ((ch = in.read()) > -1) {
	                   out.write((char) ch);
	            }
	            in.close();
	            out.close();
	            return path;
	        }catch(IOException ex){
	        	throw new RuntimeException(ex);
	        }
	}

	public String createDirectoryStructure(Map<String, Object> fParams){
		String ServiceName = "";
		String path =  System.getProperty("user.home") + File.separator + "LorrerioTemp"+ File.separator;
		String debugRoot = path;
		String scriptName = "";
		if(fParams.containsKey("jbpmConfigs")){
			ServiceName = "WorkFlow";
		}else{
			ServiceName = "ES";
		}
		
		if(ServiceName.equals("WorkFlow")){
			ExecutionContext executionContext = (ExecutionContext)fParams.get("executionContext");
			String processDefinitionName = executionContext.getProcessDefinition().getName(); 
			int processDefinitionVersion = executionContext.getProcessDefinition().getVersion();
			String nodeName = executionContext.getNode().getName();
			String scriptNameOrig = executionContext.getAction().getName();
			// The script file name is the action name cut to 12 characters. Two actions that share
			// their first 12 characters therefore map to the same debug file.
			if(scriptNameOrig.length() >= 12){
				scriptName = executionContext.getAction().getName().substring(0,12);
			}else{
				scriptName = scriptNameOrig;
			}
			String timerName = "";
			if(executionContext.getTimer() != null ){
				timerName = executionContext.getTimer().getName();
				
				path += "WorkFlow"+ File.separator + processDefinitionName+ File.separator + processDefinitionVersion + File.separator + nodeName + File.separator + timerName;
			}
			else {
				path += "WorkFlow"+ File.separator + processDefinitionName+ File.separator+ processDefinitionVersion + File.separator + nodeName + File.separator;
			}
		}
		else{
			path += "ES";
			scriptName = (String)fParams.get("ScriptName");
		}
		
		 // Both the directory and the final file path must resolve canonically inside the debug
		 // root. Names containing "..", or any other path that escapes the root, throw
		 // IllegalArgumentException before anything is created or returned.
		 requireWithinFolder(debugRoot, path);
		 File theDir = new File(path);
		 // if the directory does not exist, create it
		 if (!theDir.exists()) {
		     theDir.mkdirs();
		 }
		path += File.separator;
		path += scriptName;
		path += ".js";
		requireWithinFolder(debugRoot, path);
		return path;
	}

	private static void requireWithinFolder(String baseFolder, String path) {
		try {
			String basePath = new File(baseFolder).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			// The separator is added before the prefix test so that a sibling such as LorrerioTempX
			// does not pass as being inside LorrerioTemp.
			if (!targetPath.equals(basePath)
					&& !targetPath.startsWith(basePath + File.separator)) {
				throw new IllegalArgumentException("Script path is outside of the debug folder: " + path);
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
	

	
	public StringBuffer readFile(String path){
		 StringBuffer buffer = new StringBuffer();
		try {
			InputStreamReader reader = new FileReader(new File(path));
			Reader in = new BufferedReader(reader);
			int ch;
			while ((ch = in.read()) > -1) {	
	        	buffer.append((char)ch);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return buffer;
	}
	  
	public UserDebugger getDebuggerForUser_Role(String UserName, String RoleName) {
		return RemoteJSDebugger.getDebuggerForUser_Role(UserName, RoleName);
	}
		
	private UserDebugger getUserDebugger(Map<String,Object> fParams) {
		UserConnectionInfo userConnectionInfo = null;
		String userName = "GlobalUser";
    	String roleName = "GlobalUser";
    	UserDebugger userDebugger = null;
		if(fParams != null && fParams.containsKey("jbpmConfigs")){
    		ExecutionContext executionContext = (ExecutionContext)fParams.get("executionContext");
    		userConnectionInfo = (UserConnectionInfo)executionContext.getContextInstance().getTransientVariable("UserConnectionInfo");
    		// When no live user information is present but DebugOn is set, the last stored user is
    		// used, and only when that user's name equals the DebugOn value. Otherwise the lookup
    		// uses GlobalUser for both user and role.
    		if(userConnectionInfo == null && executionContext.getContextInstance().hasVariable("DebugOn")) {
    			try {
    				ScriptableMap lastKnownUser = (ScriptableMap)executionContext.getContextInstance().getVariable("_UserConnectionInfo");
    				if(lastKnownUser != null) {
    					String lastKnownUserName = (String) ((ScriptableMap)lastKnownUser.get("UserConnectionInfo")).get("UserName");
    					String lastKnownRoleName = (String) ((ScriptableMap)lastKnownUser.get("UserConnectionInfo")).get("RoleName");
    					if(lastKnownUserName.equals(executionContext.getContextInstance().getVariable("DebugOn"))) {
    						userName = lastKnownUserName;
    						roleName = lastKnownRoleName;
    					}
    				}
    			}
    			catch(Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    	} else if (fParams != null) {
    		userConnectionInfo = (UserConnectionInfo)fParams.get("userConnInfo");
    	}
        
    	if(userConnectionInfo != null) {
    		userName = userConnectionInfo.getUserName();
    		roleName = userConnectionInfo.getRoleName();
    	}
    	
    	userDebugger = getDebuggerForUser_Role(userName, roleName);
    	
		return userDebugger;
	}
	
	
	
	@Override
	public int refreshJSLibs(List<String> fileNameWithPath) {
		try {
			ArrayList<String> filesName = new ArrayList<String>();
			String separator = System.getProperty("file.separator");
			if(fileNameWithPath != null && !fileNameWithPath.isEmpty()) {
				for(String fileName : fileNameWithPath) {
					// Entries without a .js ending are ignored, and only the base name after the
					// last separator is kept. If every entry is filtered out, the status is 3 and
					// the scope is not rebuilt. A null or empty list reloads everything.
					if(!fileName.endsWith(".js")) continue;
					if(fileName.contains(separator)) {
						filesName.add(fileName.substring(fileName.lastIndexOf(separator)+1, fileName.length()));
					} else {
						filesName.add(fileName);
					}
				}
				if(!filesName.isEmpty()){
					this.scope = createJSManager(jsLibSearchPth, filesName);
				} else {
					refreshStatus = 3;
				}
			} else {
				this.scope = createJSManager(jsLibSearchPth, null);
			}
		} catch(Exception ex) {
			refreshStatus = -1;
			LogHelper.printErrorTrace(lg, ex);
		}
		// Returns the status left by the last folder load. For a full reload this stays at
		// whatever value it already had, because only targeted loads set it.
		return refreshStatus;
	}
	
	
	private void printScopeDetails(Scriptable tmpScope, String scopeIdentifier) {
		
		// Output appears only in the workflow entity server component. Individual property names
		// are printed only when the scope defines PRINT_OBJECT_NAMES as true. The method recurses
		// through the prototype chain and stops at null.
		if("WORKFLOW_ENTITY_SERVER".equals(ConfigDefaults.COMPONENT_IN_USE)) {
			boolean printObjectDetails = false;
			if(tmpScope != null) {
				Object printObjectNames = tmpScope.get("PRINT_OBJECT_NAMES", tmpScope);
				if (printObjectNames instanceof Boolean && (Boolean)printObjectNames) {
					printObjectDetails = true;
				}
			}
			if(tmpScope == null) {
				return;
			}
			
			Object[] properties = tmpScope.getIds();
			Date currentTime = new Date();
			long objSize = 0;
			int nativeJavaObjectSize = 0, nativeJavascriptObjectSize = 0, javaObjectSize = 0, nativeJavaClassSize = 0, productFuntions = 0;
			int i=1;
			for(Object property : properties) {
				if(printObjectDetails) System.out.println(i++ + ": " + property);
				Object obj = tmpScope.get((String)property, tmpScope);
				String className = null;
				if(obj != null) {
					objSize = objSize + TestObjectSize.getObjectSize(obj);
					className = obj.getClass().getName();
				}
				if(obj instanceof NativeJavaClass) {
					nativeJavaClassSize++;
				} else if (obj instanceof NativeJavaObject) {
					nativeJavaObjectSize++;
				} else if(obj instanceof NativeObject) {
					nativeJavascriptObjectSize++;
				} else if (className != null && className.startsWith("java.lang.")) {
					javaObjectSize++;
				} else if (className != null && className.startsWith("org.mozilla.javascript.gen")) {
					productFuntions++;
				}
			}
			System.out.println("DEVDEBUG: " + currentTime + " Scope:" + scopeIdentifier +  " Thread: " + Thread.currentThread().getId() + " Length: "+ properties.length  + " Size: " + objSize + " NativeJavaObject: " + nativeJavaObjectSize + " NativeJavaClassObject: " + nativeJavaClassSize +" NativeJavaScriptObject: " +  nativeJavascriptObjectSize + " JavaStandardObject: " + javaObjectSize + " LibraryFunctions: " + productFuntions);
			Scriptable prototypeScope = tmpScope.getPrototype();
			printScopeDetails(prototypeScope, "PROTO_" + scopeIdentifier);
		}
	}
	
	/**
	 * Copies own properties level by level and rebuilds the prototype chain recursively, ending
	 * when a prototype is null. The values themselves are not cloned, so a copied object is still
	 * the same instance as in the source scope.
	 */
	private Scriptable copyScope(Context ctx, Scriptable tmpScope) {
		ScriptableObject newScope = (ScriptableObject)ctx.newObject(new ImporterTopLevel(ctx));
		
		Object[] properties = tmpScope.getIds();
		for(Object property : properties) {
			Object obj = tmpScope.get((String)property, tmpScope);
			newScope.put((String)property, newScope, obj);
		}
		
		Scriptable prototypeScope = tmpScope.getPrototype();
		if(prototypeScope == null) return newScope;
		newScope.setPrototype(copyScope(ctx, prototypeScope));
		return 	newScope;
	}
	
}
